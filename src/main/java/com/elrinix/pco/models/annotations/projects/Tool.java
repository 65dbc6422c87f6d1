/*
 * Describes the drawing tool used for a stroke: its name, line width, force sensitivity and
 * version. createTool fixes force sensitivity and version at 1 and takes the name and width from
 * the caller. Drawing.createDrawing builds its tool this way. All four fields map to JSON keys
 * through Gson and pass through a Parcel in one fixed order.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tool implements Parcelable
{
    @SerializedName("forceSensitivity")
    private double forceSensitivity;

    @SerializedName("name")
    private String name;

    @SerializedName("version")
    private int version;

    @SerializedName("lineWidth")
    private double lineWidth;

    public Tool() {
        super();
    }

    private Tool(Parcel in)
    {
        this();
        forceSensitivity = in.readDouble();
        name = in.readString();
        version = in.readInt();
        lineWidth = in.readDouble();
    }

    /**
     * Name and width are stored as given. For example, createTool("pen", 2.5) gives a tool named
     * pen with width 2.5, force sensitivity 1 and version 1.
     */
    public static Tool createTool(String name, double lineWidth) {
        Tool tool = new Tool();
        tool.setForceSensitivity(1);
        tool.setVersion(1);
        tool.setName(name);
        tool.setLineWidth(lineWidth);
        return tool;
    }

    public double getLineWidth()
    {
        return lineWidth;
    }

    public String getName()
    {
        return name;
    }

    public void setForceSensitivity(double forceSensitivity) {
        this.forceSensitivity = forceSensitivity;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString()
    {
        return "Tool{" +
                "forceSensitivity=" + forceSensitivity +
                ", name='" + name + '\'' +
                ", version=" + version +
                ", lineWidth=" + lineWidth +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Tool> CREATOR
            = new Parcelable.Creator<Tool>() {
        public Tool createFromParcel(Parcel in) {
            return new Tool(in);
        }

        public Tool[] newArray(int size) {
            return new Tool[size];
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
        // The order forceSensitivity, name, version, lineWidth must match the Parcel constructor,
        // or doubles and ints would be read from the wrong positions.
        dest.writeDouble(forceSensitivity);
        dest.writeString(name);
        dest.writeInt(version);
        dest.writeDouble(lineWidth);
    }
}
