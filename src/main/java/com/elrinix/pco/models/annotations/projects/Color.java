/*
 * Represents a named colour, storing alpha as a fraction from 0 to 1 and red, green and blue as
 * channel values from 0 to 255 held in floats. createColor records the name and resolves it to
 * channel values through a fixed table of names. setColorValues does the same from a packed
 * Android colour int, and getColorValue packs the channels back into one. The same five fields
 * travel through Gson under their JSON keys and through a Parcel in a fixed order.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Color implements Parcelable
{
    @SerializedName("name")
    private String name;

    @SerializedName("alpha")
    private float alpha;

    @SerializedName("red")
    private float red;

    @SerializedName("green")
    private float green;

    @SerializedName("blue")
    private float blue;

    public Color() {
        super();
    }

    private Color(Parcel in)
    {
        this();
        name = in.readString();
        alpha = in.readFloat();
        red = in.readFloat();
        green = in.readFloat();
        blue = in.readFloat();
    }

    public static Color createColor(String color) {
        Color colorObj = new Color();
        colorObj.setName(color);
        colorObj.setColorValuesFromColorName(color);

        return colorObj;
    }

    /**
     * Scales alpha back to 0–255 and truncates each channel to int. For example, alpha 1.0, red
     * 255, green 128 and blue 0 give argb(255, 255, 128, 0).
     */
    public int getColorValue() {
        return android.graphics.Color.argb((int) (alpha*255), (int) red, (int) green, (int) blue);
    }

    public String getName()
    {
        return name;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBlue(float blue) {
        this.blue = blue;
    }

    public void setColorValues(int colorInt) {
        // Alpha is divided by 255 to keep the 0–1 fraction that getColorValue multiplies back,
        // while the colour channels stay in 0–255.
        setAlpha(android.graphics.Color.alpha(colorInt)/255f);
        setRed(android.graphics.Color.red(colorInt));
        setGreen(android.graphics.Color.green(colorInt));
        setBlue(android.graphics.Color.blue(colorInt));
    }

    public void setColorValuesFromColorName(String colorName) {
        // Black is the result for any name the switch does not list. colorName must not be null,
        // since switching on a null String throws NullPointerException.
        int colorInt = android.graphics.Color.BLACK;

        switch(colorName) {
            case "blue":
                colorInt = android.graphics.Color.BLUE;
                break;
            case "green":
                colorInt = android.graphics.Color.GREEN;
                break;
            case "clear":
                colorInt = android.graphics.Color.WHITE;
                break;
            case "aqua":
                colorInt = android.graphics.Color.CYAN;
                break;
            case "fuchsia":
                colorInt = android.graphics.Color.MAGENTA;
                break;
            case "lime":
                // Lime and green resolve to the same value, so both names produce identical
                // channels.
                colorInt = android.graphics.Color.GREEN;
                break;
            case "orange":
                // Orange is fully opaque with red 255, green 128 and blue 0, which the steps below
                // store as alpha 1.0, red 255, green 128 and blue 0.
                colorInt = 0xFFFF8000;
                break;
            case "purple":
                colorInt = 0xFF800080;
                break;
            case "red":
                colorInt = android.graphics.Color.RED;
                break;
            case "white":
                colorInt = android.graphics.Color.WHITE;
                break;
            case "yellow":
                colorInt = android.graphics.Color.YELLOW;
                break;
        }

        // Same conversion as setColorValues, so a name and its int value give identical fields.
        setAlpha(android.graphics.Color.alpha(colorInt)/255f);
        setRed(android.graphics.Color.red(colorInt));
        setGreen(android.graphics.Color.green(colorInt));
        setBlue(android.graphics.Color.blue(colorInt));
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRed(float red) {
        this.red = red;
    }

    @Override
    public String toString()
    {
        return "Color{" +
                "name='" + name + '\'' +
                ", alpha=" + alpha +
                ", red=" + red +
                ", green=" + green +
                ", blue=" + blue +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Color> CREATOR
            = new Parcelable.Creator<Color>() {
        public Color createFromParcel(Parcel in) {
            return new Color(in);
        }

        public Color[] newArray(int size) {
            return new Color[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order name, alpha, red, green, blue must match the Parcel constructor.
        dest.writeString(name);
        dest.writeFloat(alpha);
        dest.writeFloat(red);
        dest.writeFloat(green);
        dest.writeFloat(blue);
    }
}
