/*
 * Holds one indexed page of annotation content: a list of text items and a list of freehand
 * drawings. Gson maps the fields to JSON keys, and the class is also passed between Android
 * components as a Parcelable. The no-arg constructor starts both lists empty, and createCanvas
 * then sets the index. The Parcel constructor refills the fields in the same order writeToParcel
 * emits them: text, drawings, then index.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Canvas implements Parcelable
{

    /**
     * Annotation content
     */
    @SerializedName("text")
    private List<Text> text;

    @SerializedName("drawings")
    private List<Drawing> drawings;

    /**
     * Canvas index
     */
    @SerializedName("index")
    private int index;

    public Canvas() {
        super();
        text = new ArrayList<Text>();
        drawings = new ArrayList<Drawing>();
    }

    public static Canvas createCanvas(int index) {
        Canvas canvas = new Canvas();
        canvas.setIndex(index);
        return canvas;
    }

    private Canvas(Parcel in)
    {
        // Must run first so both lists exist, because readTypedList fills the list it is given
        // rather than creating one.
        this();
        in.readTypedList(text, Text.CREATOR);
        in.readTypedList(drawings, Drawing.CREATOR);
        index = in.readInt();
    }

    public List<Drawing> getDrawings()
    {
        return drawings;
    }

    public int getIndex() {
        return index;
    }

    public List<Text> getText()
    {
        return text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "Canvas{" +
                "text=" + text +
                ", drawings=" + drawings +
                ", index=" + index +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Canvas> CREATOR
            = new Parcelable.Creator<Canvas>() {
        public Canvas createFromParcel(Parcel in) {
            return new Canvas(in);
        }

        public Canvas[] newArray(int size) {
            return new Canvas[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Field order here must match the Parcel constructor exactly, or each read would land on
        // the wrong value.
        dest.writeTypedList(text);
        dest.writeTypedList(drawings);
        dest.writeInt(index);
    }
}
