package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A saved zoom of an attachment for one display aspect ratio: offsets and zoom level. Its id is a
 * string and stays empty until the server has created the zoom. An attachment's zooms are stored
 * as JSON text in its zooms column.
 */
public class Zoom extends BaseModel implements Parcelable {

    /**
     * Only the @Expose fields go into the zooms column, so BaseModel's own fields stay out of it.
     */
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static final Type zoomListType = new TypeToken<ArrayList<Zoom>>() {}.getType();

    @Expose
    @SerializedName("id")
    private String id;

    private String type;

    @Expose
    @SerializedName("aspect_ratio")
    private float aspectRatio;

    @Expose
    @SerializedName("x_offset")
    private float offsetX;

    @Expose
    @SerializedName("y_offset")
    private float offsetY;

    @Expose
    @SerializedName("zoom_level")
    private float zoom;

    public Zoom() {
    }

    public static String toJsonString(List<Zoom> zooms) {
        return gson.toJson(zooms, zoomListType);
    }

    /**
     * Reads a zooms column back. Each id goes through setId so BaseModel has it too. Null or empty
     * text gives an empty list.
     */
    public static List<Zoom> fromJsonString(String json) {
        List<Zoom> zooms = gson.fromJson(json, zoomListType);
        if (zooms == null) {
            zooms = new ArrayList<>();
        }
        for (Zoom zoom : zooms) {
            zoom.setId(zoom.getId());
        }
        return zooms;
    }

    /**
     * Copies every field from the other zoom. The id goes through setId so BaseModel stays in step.
     */
    public void copyFrom(Zoom other) {
        setId(other.getId());
        type = other.getType();
        aspectRatio = other.getAspectRatio();
        offsetX = other.getOffsetX();
        offsetY = other.getOffsetY();
        zoom = other.getZoom();
    }

    public String getId() {
        return id;
    }

    /**
     * The id is a string, so setId(String) is used.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Keeps the local id and BaseModel's copy in step.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "Zoom{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", aspectRatio=" + aspectRatio +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", zoom=" + zoom +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Zoom> CREATOR
            = new Parcelable.Creator<Zoom>() {
        public Zoom createFromParcel(Parcel in) {
            return new Zoom(in);
        }

        public Zoom[] newArray(int size) {
            return new Zoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Zoom(Parcel) reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeFloat(aspectRatio);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeFloat(zoom);
    }

    private Zoom(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        aspectRatio = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        zoom = in.readFloat();
    }
}
