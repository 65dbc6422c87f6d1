/*
 * Holds one arrangement of a song: its server fields, nested attachments, properties and keys,
 * plus four local fields kept only on the device. Objects move between Android components as
 * Parcelables: writeToParcel writes the fields in a fixed order, and the private Parcel
 * constructor reads them back in that same order, so the two must always change together. setId
 * and setParent keep the local id equal to the BaseModel id and link the arrangement to its song.
 * copyFrom refreshes the scalar fields from another instance but leaves the lists and local fields
 * alone.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class Arrangement extends BaseModel implements Parcelable
{
    /**
     * Mirrors the BaseModel id; setId writes both, so assign it only through setId.
     */
    private int id;
    private String type;
    private String name;
    private float bpm;
    private int length;
    private String sequence;
    private String meter;
    private int songId;
    private int updatedById;
    private int createdById;
    private String updatedAt;
    private String createdAt;
    private String notes;
    private String chordChart;
    /**
     * Starts as an empty list so the Parcel constructor's readTypedList has a list to fill;
     * setAttachments replaces the list object rather than copying into it.
     */
    private List<Attachment> attachments = new ArrayList<>();

    private String chordChartKey;
    private String chordChartFont;
    private int chordChartColumns;
    private int chordChartFontSize;
    private boolean hasChords;
    private boolean hasChordChart;
    /**
     * Like attachments, properties and keys start empty so the Parcel constructor can fill them in
     * place.
     */
    private List<Property> properties = new ArrayList<>();
    private List<Key> keys = new ArrayList<>();

    // Transient (Local) fields below
    private transient float modifiedBpm;
    /**
     * These four fields are marked transient, and neither writeToParcel nor copyFrom touches them,
     * so after a parcel round trip they come back as 0, null, false and false.
     */
    private transient String modifiedMeter;
    private transient boolean metronomeSettingsDefault;
    private transient boolean editable;

    public List<Attachment> getAttachments()
    {
        return attachments;
    }

    public float getBpm()
    {
        return bpm;
    }

    public String getChordChart()
    {
        return chordChart;
    }

    public int getChordChartColumns()
    {
        return chordChartColumns;
    }

    public String getChordChartFont()
    {
        return chordChartFont;
    }

    public int getChordChartFontSize()
    {
        return chordChartFontSize;
    }

    public String getChordChartKey()
    {
        return chordChartKey;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }

    public int getCreatedById()
    {
        return createdById;
    }

    public int getId()
    {
        return id;
    }

    public List<Key> getKeys()
    {
        return keys;
    }

    public int getLength()
    {
        return length;
    }

    public String getMeter()
    {
        return meter;
    }

    public float getModifiedBpm()
    {
        return modifiedBpm;
    }

    public String getModifiedMeter()
    {
        return modifiedMeter;
    }

    public String getName()
    {
        return name;
    }

    public String getNotes()
    {
        return notes;
    }

    public List<Property> getProperties()
    {
        return properties;
    }

    public String getSequence()
    {
        return sequence;
    }

    public int getSongId()
    {
        return songId;
    }

    public String getType()
    {
        return type;
    }

    public String getUpdatedAt()
    {
        return updatedAt;
    }

    public int getUpdatedById()
    {
        return updatedById;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public boolean isHasChordChart()
    {
        return hasChordChart;
    }

    public boolean isHasChords()
    {
        return hasChords;
    }

    public boolean isMetronomeSettingsDefault()
    {
        return metronomeSettingsDefault;
    }

    public void setAttachments(List<Attachment> attachments)
    {
        this.attachments = attachments;
    }

    public void setBpm(float bpm)
    {
        this.bpm = bpm;
    }

    public void setChordChart(String chordChart)
    {
        this.chordChart = chordChart;
    }

    public void setChordChartColumns(int chordChartColumns)
    {
        this.chordChartColumns = chordChartColumns;
    }

    public void setChordChartFont(String chordChartFont)
    {
        this.chordChartFont = chordChartFont;
    }

    public void setChordChartFontSize(int chordChartFontSize)
    {
        this.chordChartFontSize = chordChartFontSize;
    }

    public void setChordChartKey(String chordChartKey)
    {
        this.chordChartKey = chordChartKey;
    }

    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setCreatedById(int createdById)
    {
        this.createdById = createdById;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public void setHasChordChart(boolean hasChordChart)
    {
        this.hasChordChart = hasChordChart;
    }

    public void setHasChords(boolean hasChords)
    {
        this.hasChords = hasChords;
    }

    /**
     * Calls super.setId first so BaseModel and this class report the same id; the Parcel
     * constructor and copyFrom both use this method for that reason.
     */
    public void setId(int id)
    {
        super.setId(id);
        this.id = id;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setMeter(String meter)
    {
        this.meter = meter;
    }

    public void setMetronomeSettingsDefault(boolean metronomeSettingsDefault)
    {
        this.metronomeSettingsDefault = metronomeSettingsDefault;
    }

    public void setModifiedBpm(float modifiedBpm)
    {
        this.modifiedBpm = modifiedBpm;
    }

    public void setModifiedMeter(String modifiedMeter)
    {
        this.modifiedMeter = modifiedMeter;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * Takes songId from the parent's id, so it throws NullPointerException if parent is null.
     */
    @Override
    public void setParent(Parent parent)
    {
        songId = parent.getId();
    }

    public void setSequence(String sequence)
    {
        this.sequence = sequence;
    }

    public void setSongId(int songId)
    {
        this.songId = songId;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedById(int updatedById)
    {
        this.updatedById = updatedById;
    }

    /**
     * Recreates the list if keys has been set to null. It does no duplicate check, so adding the
     * same Key twice stores it twice.
     */
    public void addKey(Key key)
    {
        if (keys == null) keys = new ArrayList<>();
        keys.add(key);
    }

    /**
     * Unlike writeToParcel, this output includes the transient local fields.
     */
    @Override
    public String toString()
    {
        return "Arrangement{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", bpm=" + bpm +
                ", length=" + length +
                ", sequence='" + sequence + '\'' +
                ", meter='" + meter + '\'' +
                ", songId=" + songId +
                ", updatedById=" + updatedById +
                ", createdById=" + createdById +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", notes='" + notes + '\'' +
                ", chordChart='" + chordChart + '\'' +
                ", attachments=" + attachments +
                ", chordChartKey='" + chordChartKey + '\'' +
                ", chordChartFont='" + chordChartFont + '\'' +
                ", chordChartColumns=" + chordChartColumns +
                ", chordChartFontSize=" + chordChartFontSize +
                ", hasChords=" + hasChords +
                ", hasChordChart=" + hasChordChart +
                ", properties=" + properties +
                ", keys=" + keys +
                ", modifiedBpm=" + modifiedBpm +
                ", modifiedMeter='" + modifiedMeter + '\'' +
                ", metronomeSettingsDefault=" + metronomeSettingsDefault +
                ", editable=" + editable +
                '}';
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Every write here must be matched, in the same position, by a read in the Parcel
        // constructor; reordering or skipping one shifts all later reads.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeFloat(bpm);
        dest.writeInt(length);
        dest.writeString(sequence);
        dest.writeString(meter);
        dest.writeInt(songId);
        dest.writeInt(updatedById);
        dest.writeInt(createdById);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeString(notes);
        dest.writeString(chordChart);
        // The nested lists are written as typed lists, and they are read back with
        // Attachment.CREATOR, Property.CREATOR and Key.CREATOR.
        dest.writeTypedList(attachments);
        dest.writeString(chordChartKey);
        dest.writeString(chordChartFont);
        dest.writeInt(chordChartColumns);
        dest.writeInt(chordChartFontSize);
        // Booleans go out as one byte, 1 or 0, and the constructor treats only 1 as true.
        dest.writeByte((byte) (hasChords ? 1 : 0));
        dest.writeByte((byte) (hasChordChart ? 1 : 0));
        dest.writeTypedList(properties);
        dest.writeTypedList(keys);
    }

    public Arrangement()
    {
    }

    /**
     * Rebuilds an Arrangement from a parcel in exactly the write order. this() runs first so the
     * list fields are already empty lists before readTypedList fills them.
     */
    private Arrangement(Parcel in)
    {
        this();
        // Goes through setId so the BaseModel id is restored as well.
        setId(in.readInt());
        this.type = in.readString();
        this.name = in.readString();
        this.bpm = in.readFloat();
        this.length = in.readInt();
        this.sequence = in.readString();
        this.meter = in.readString();
        this.songId = in.readInt();
        this.updatedById = in.readInt();
        this.createdById = in.readInt();
        this.updatedAt = in.readString();
        this.createdAt = in.readString();
        this.notes = in.readString();
        this.chordChart = in.readString();
        in.readTypedList(this.attachments, Attachment.CREATOR);
        this.chordChartKey = in.readString();
        this.chordChartFont = in.readString();
        this.chordChartColumns = in.readInt();
        this.chordChartFontSize = in.readInt();
        this.hasChords = in.readByte() == 1;
        this.hasChordChart = in.readByte() == 1;
        in.readTypedList(this.properties, Property.CREATOR);
        in.readTypedList(this.keys, Key.CREATOR);
    }

    /**
     * The Android Parcelable contract requires this static CREATOR; createFromParcel delegates to
     * the private Parcel constructor.
     */
    public static final Creator<Arrangement> CREATOR = new Creator<Arrangement>()
    {
        @Override
        public Arrangement createFromParcel(Parcel source)
        {
            return new Arrangement(source);
        }

        @Override
        public Arrangement[] newArray(int size)
        {
            return new Arrangement[size];
        }
    };

    /**
     * Copies the scalar data of another Arrangement into this one
     *
     * @param otherArrangement The Arrangement to copy data from into this one
     */
    public void copyFrom(Arrangement otherArrangement)
    {
        // Uses setId so the BaseModel id follows the other arrangement. attachments, properties,
        // keys and the transient fields keep this object's own values.
        setId(otherArrangement.getId());
        this.type = otherArrangement.getType();
        this.name = otherArrangement.getName();
        this.bpm = otherArrangement.getBpm();
        this.length = otherArrangement.getLength();
        this.sequence = otherArrangement.getSequence();
        this.meter = otherArrangement.getMeter();
        this.songId = otherArrangement.getSongId();
        this.updatedById = otherArrangement.getUpdatedById();
        this.createdById = otherArrangement.getCreatedById();
        this.updatedAt = otherArrangement.getUpdatedAt();
        this.createdAt = otherArrangement.getCreatedAt();
        this.notes = otherArrangement.getNotes();
        this.chordChart = otherArrangement.getChordChart();
        this.chordChartKey = otherArrangement.getChordChartKey();
        this.chordChartFont = otherArrangement.getChordChartFont();
        this.chordChartColumns = otherArrangement.getChordChartColumns();
        this.chordChartFontSize = otherArrangement.getChordChartFontSize();
        this.hasChords = otherArrangement.isHasChords();
        this.hasChordChart = otherArrangement.isHasChordChart();

    }
}
