/*
 * Models one freehand stroke: an ordered list of points, the tool and colour used to draw it, and
 * flags and counters that travel with it. createDrawing starts a stroke from a first position with
 * a fresh random ID, version 1 and smoothing on. addPoint extends the stroke so that each new
 * point records the previous point's location. Gson maps every field except newDrawing, which is
 * transient. The Parcel constructor and writeToParcel carry all nine fields, newDrawing included,
 * in one fixed order.
 */
package com.elrinix.pco.models.annotations.projects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Drawing implements Parcelable
{
    @SerializedName("points")
    private List<Point> points;

    @SerializedName("isCulled")
    private boolean isCulled;

    /**
     * Incremented once per addPoint call. The Parcel constructor reads it back directly rather
     * than recounting the list.
     */
    @SerializedName("count")
    private int count;

    @SerializedName("tool")
    private Tool tool;

    @SerializedName("color")
    private Color color;

    @SerializedName("version")
    private int version;

    @SerializedName("isSmoothingEnabled")
    private boolean isSmoothingEnabled;

    @SerializedName("drawingID")
    private String drawingId;

    /**
     * Marked transient so Gson skips it; it survives only in memory and through a Parcel.
     */
    private transient boolean newDrawing;


    public Drawing() {
        super();
        points = new ArrayList<Point>();
    }

    private Drawing(Parcel in)
    {
        // Creates the empty points list that readTypedList fills.
        this();
        in.readTypedList(points, Point.CREATOR);
        isCulled = in.readByte() == 1;
        count = in.readInt();
        // The class loader lets readParcelable find the Tool type when rebuilding the nested
        // object.
        tool = in.readParcelable(Tool.class.getClassLoader());
        color = in.readParcelable(Color.class.getClassLoader());
        version = in.readInt();
        isSmoothingEnabled = in.readByte() == 1;
        drawingId = in.readString();
        newDrawing = in.readByte() == 1;
    }

    public static Drawing createDrawing(double x, double y, String toolName, double toolSize, String colorName) {
        Drawing drawing = new Drawing();
        drawing.addPoint(x, y);
        drawing.setTool(Tool.createTool(toolName, toolSize));
        drawing.setColor(Color.createColor(colorName));
        drawing.setVersion(1);
        drawing.setSmoothingEnabled(true);
        drawing.setDrawingId(UUID.randomUUID().toString());
        return drawing;
    }

    public void addPoint(double x, double y) {
        // The first point uses its own position as its previous location, so a lone point is a
        // zero-length segment; each later point links back to the last one. For example, adding
        // (10, 20) and then (15, 25) gives the segments (10,20)->(10,20) and (10,20)->(15,25),
        // with count 2.
        if(points.size() > 0) {
            Point lastPoint = points.get(points.size() - 1);
            points.add(Point.createPoint(lastPoint.getLocation().getX(), lastPoint.getLocation().getY(), x, y));
        }
        else {
            points.add(Point.createPoint(x, y, x, y));
        }
        count++;
    }

    public Color getColor()
    {
        return color;
    }

    public List<Point> getPoints()
    {
        return points;
    }

    public Tool getTool()
    {
        return tool;
    }

    public boolean isCulled()
    {
        return isCulled;
    }

    public boolean isNewDrawing() {
        return newDrawing;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setCulled(boolean culled)
    {
        isCulled = culled;
    }

    public void setDrawingId(String drawingId) {
        this.drawingId = drawingId;
    }

    public void setNewDrawing(boolean newDrawing) {
        this.newDrawing = newDrawing;
    }

    public void setSmoothingEnabled(boolean isSmoothingEnabled) {
        this.isSmoothingEnabled = isSmoothingEnabled;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString()
    {
        return "Drawing{" +
                "points=" + points +
                ", isCulled=" + isCulled +
                ", count=" + count +
                ", tool=" + tool +
                ", color=" + color +
                ", version=" + version +
                ", isSmoothingEnabled=" + isSmoothingEnabled +
                ", drawingId='" + drawingId + '\'' +
                ", newDrawing=" + newDrawing +
                '}';
    }

    // PARCELABLE IMPLEMENTATION
    // -------------------------

    public static final Parcelable.Creator<Drawing> CREATOR
            = new Parcelable.Creator<Drawing>() {
        public Drawing createFromParcel(Parcel in) {
            return new Drawing(in);
        }

        public Drawing[] newArray(int size) {
            return new Drawing[size];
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
        // Write order must mirror the Parcel constructor. Booleans go out as single bytes, 1 for
        // true and 0 for false.
        dest.writeTypedList(points);
        dest.writeByte((byte) (isCulled ? 1 : 0));
        dest.writeInt(count);
        dest.writeParcelable(tool, flags);
        dest.writeParcelable(color, flags);
        dest.writeInt(version);
        dest.writeByte((byte) (isSmoothingEnabled ? 1 : 0));
        dest.writeString(drawingId);
        dest.writeByte((byte) (newDrawing ? 1 : 0));
    }
}
