/*
 * Holds an app's int id, name, url and type and implements Parcelable so it can travel in a
 * Parcel. The id lives in two places, this field and BaseModel's text copy; setId is the one path
 * that writes both, and the copy, parcel and parse paths all use it. The parcel layout is an int
 * followed by three strings.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * An app a person has access to, with its name and url.
 */
public class App extends BaseModel implements Parcelable {
    private int id;

    private String name;
    private String url;
    private String type;

    /**
     * Copies every field from the other app. The id goes through setId so BaseModel stays in step.
     */
    public void copyFrom(App app) {
        // A null app throws NullPointerException here before any field changes.
        setId(app.getId());
        this.name = app.getName();
        this.url = app.getUrl();
        type = app.getType();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ignores meta.parent.
     */
    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "App{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * App(Parcel) reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(type);
    }

    public App() {
    }

    private App(Parcel in){
        this();
        // An id of 0 in the parcel still becomes "0" in BaseModel, since setId always writes it.
        setId(in.readInt());
        this.name = in.readString();
        this.url = in.readString();
        this.type = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild App objects and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        @Override
        public App createFromParcel(Parcel parcel) {
            return new App(parcel);
        }

        @Override
        public App[] newArray(int i) {
            return new App[i];
        }
    };
}
