/*
 * Describes one text item placed on a canvas: its string value, position, font name and size,
 * colour, version and ID. createText builds a new item with a colour resolved from a colour name,
 * version 1 and a random UUID. Gson maps every field except newText, which is transient. The
 * Parcel constructor and writeToParcel carry all eight fields, newText included, in the same
 * order.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Text implements Parcelable
{
    /**
     * When the item is built through createText, Color.createColor resolves this from a name.
     */
    @SerializedName("color")
    private Color color;

    @SerializedName("fontName")
    private String fontName;

    @SerializedName("location")
    private Location location;

    @SerializedName("value")
    private String value;

    @SerializedName("fontSize")
    private double fontSize;

    @SerializedName("version")
    private int version;

    @SerializedName("textID")
    private String textId;

    /**
     * Transient, so Gson neither reads nor writes it; only a Parcel carries it between components.
     */
    private transient boolean newText;

    public Text() {
        super();
    }

    private Text(Parcel in)
    {
        this();
        // Read order must mirror writeToParcel: colour, font name, location, value, font size,
        // version, ID, then the new-text flag as one byte.
        color = in.readParcelable(Color.class.getClassLoader());
        fontName = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        value = in.readString();
        fontSize = in.readDouble();
        version = in.readInt();
        textId = in.readString();
        newText = in.readByte() == 1;
    }

    public static Text createText(double x, double y, String fontName, double fontSize, String color, String value) {
        Text text = new Text();
        // The colour name must not be null, and names the table does not list resolve to black
        // through Color.setColorValuesFromColorName.
        text.setColor(Color.createColor(color));
        text.setFontName(fontName);
        // Builds a new Location from the given coordinates rather than taking one from the caller.
        text.setLocation(new Location(x,y));
        text.setValue(value);
        text.setFontSize(fontSize);
        text.setVersion(1);
        // Each created item gets a fresh random UUID string as its ID.
        text.setTextId(UUID.randomUUID().toString());
        return text;
    }

    public Color getColor()
    {
        return color;
    }

    public String getFontName()
    {
        return fontName;
    }

    public double getFontSize() {
        return fontSize;
    }

    public Location getLocation()
    {
        return location;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isNewText() {
        return newText;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setNewText(boolean newText) {
        this.newText = newText;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString()
    {
        return "Text{" +
                "color=" + color +
                ", fontName='" + fontName + '\'' +
                ", location=" + location +
                ", value='" + value + '\'' +
                ", fontSize=" + fontSize +
                ", version=" + version +
                ", textId='" + textId + '\'' +
                ", newText=" + newText +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Text> CREATOR
            = new Parcelable.Creator<Text>() {
        public Text createFromParcel(Parcel in) {
            return new Text(in);
        }

        public Text[] newArray(int size) {
            return new Text[size];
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
        dest.writeParcelable(color, flags);
        dest.writeString(fontName);
        dest.writeParcelable(location, flags);
        dest.writeString(value);
        dest.writeDouble(fontSize);
        dest.writeInt(version);
        dest.writeString(textId);
        // Stored as 1 for true and 0 for false; the Parcel constructor treats only 1 as true.
        dest.writeByte((byte) (newText ? 1 : 0));
    }
}
