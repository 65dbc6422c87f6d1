/*
 * Represents one key of an arrangement: its starting and ending key names, attachments, a
 * transposed chord chart and alternate keys. The arrangement link is stored in arrangementId,
 * which setParent fills from the parent's id. The class is Parcelable, with writeToParcel and the
 * Parcel constructor using one fixed field order. The static isKeyMinor classifies a key string,
 * and getFormattedKeyName builds a display label from starting and ending. copyFrom refreshes a
 * Key from another one but keeps its own attachments.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class Key extends BaseModel implements Parcelable
{
    /**
     * Mirrors the BaseModel id; assign it only through setId so both values stay equal.
     */
    private int id;
    private String type;
    private String starting;
    private String ending;
    private String name;
    private int arrangementId;
    private String createdAt;
    private String updatedAt;
    /**
     * attachments and alternateKeys start as empty lists so the Parcel constructor can fill them
     * with readTypedList.
     */
    private List<Attachment> attachments = new ArrayList<>();
    private String transposedChordChart;
    private List<AlternateKey> alternateKeys = new ArrayList<>();

    /**
     * The check is case-sensitive and looks only at the last character. For example, "Am" gives
     * true, "A" gives false, "AM" gives false, and null gives false.
     */
    public static boolean isKeyMinor(String key)
    {
        return key != null && key.endsWith("m");
    }

    public List<AlternateKey> getAlternateKeys()
    {
        return alternateKeys;
    }

    public int getArrangementId()
    {
        return arrangementId;
    }

    public List<Attachment> getAttachments()
    {
        return attachments;
    }

    public String getCreatedAt()
    {
        return createdAt;
    }

    public String getEnding()
    {
        return ending;
    }

    /**
     * Builds a label from starting and ending only; name is not used. With arguments " ", " - "
     * and ")", starting "G" and ending "A" give " G - A)", and only ending "A" gives " A)". If
     * both are null or empty, TextUtils.isEmpty makes the method return "" with no spacing and no
     * suffix.
     */
    public String getFormattedKeyName(String spacingBetweenKeys, String toStringBetweenKeys, String nameSuffix)
    {
        StringBuilder keyBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(starting) || !TextUtils.isEmpty(ending))
        {
            keyBuilder.append(spacingBetweenKeys);
            if (!TextUtils.isEmpty(starting) && !TextUtils.isEmpty(ending))
            {
                keyBuilder.append(starting);
                keyBuilder.append(toStringBetweenKeys);
                keyBuilder.append(ending);
            } else if (TextUtils.isEmpty(starting))
            {
                keyBuilder.append(ending);
            } else
            {
                keyBuilder.append(starting);
            }
            keyBuilder.append(nameSuffix);
        }
        return keyBuilder.toString();
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getStarting()
    {
        return starting;
    }

    public String getTransposedChordChart()
    {
        return transposedChordChart;
    }

    public String getType()
    {
        return type;
    }

    public String getUpdatedAt()
    {
        return updatedAt;
    }

    public void setAlternateKeys(List<AlternateKey> alternateKeys)
    {
        this.alternateKeys = alternateKeys;
    }

    public void setArrangementId(int arrangementId)
    {
        this.arrangementId = arrangementId;
    }

    public void setAttachments(List<Attachment> attachments)
    {
        this.attachments = attachments;
    }

    public void setCreatedAt(String createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setEnding(String ending)
    {
        this.ending = ending;
    }

    /**
     * Sets the BaseModel id before the local one, so the two always match after this call.
     */
    public void setId(int id)
    {
        super.setId(id);
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Stores the parent's id as arrangementId; a null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent)
    {
        arrangementId = parent.getId();
    }

    public void setStarting(String starting)
    {
        this.starting = starting;
    }

    public void setTransposedChordChart(String transposedChordChart)
    {
        this.transposedChordChart = transposedChordChart;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString()
    {
        return "Key{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", starting='" + starting + '\'' +
                ", ending='" + ending + '\'' +
                ", name='" + name + '\'' +
                ", arrangementId=" + arrangementId +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", attachments=" + attachments +
                ", transposedChordChart='" + transposedChordChart + '\'' +
                ", alternateKeys=" + alternateKeys +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order of these writes must match the reads in the Parcel constructor exactly.
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.starting);
        dest.writeString(this.ending);
        dest.writeString(this.name);
        dest.writeInt(this.arrangementId);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeTypedList(this.attachments);
        dest.writeString(this.transposedChordChart);
        dest.writeTypedList(this.alternateKeys);
    }

    public Key()
    {
    }

    /**
     * Reads the fields back in write order. this() runs first so both lists exist before
     * readTypedList fills them, and setId restores the BaseModel id too.
     */
    private Key(Parcel in)
    {
        this();
        setId(in.readInt());
        this.type = in.readString();
        this.starting = in.readString();
        this.ending = in.readString();
        this.name = in.readString();
        this.arrangementId = in.readInt();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        in.readTypedList(this.attachments, Attachment.CREATOR);
        this.transposedChordChart = in.readString();
        in.readTypedList(this.alternateKeys, AlternateKey.CREATOR);
    }

    /**
     * The static creator required by Parcelable; it delegates to the private constructor.
     */
    public static final Parcelable.Creator<Key> CREATOR = new Parcelable.Creator<Key>()
    {
        public Key createFromParcel(Parcel source) {return new Key(source);}

        public Key[] newArray(int size) {return new Key[size];}
    };

    /**
     * Copies the data of another Key into this one, except its attachments
     *
     * @param otherKey The Key to copy data from into this one
     */
    public void copyFrom(Key otherKey)
    {
        // alternateKeys is assigned by reference, so afterward both Keys share one list and a
        // change through either shows in the other.
        setId(otherKey.getId());
        this.type = otherKey.getType();
        this.starting = otherKey.getStarting();
        this.ending = otherKey.getEnding();
        this.name = otherKey.getName();
        this.arrangementId = otherKey.getArrangementId();
        this.createdAt = otherKey.getCreatedAt();
        this.updatedAt = otherKey.getUpdatedAt();
        this.transposedChordChart = otherKey.getTransposedChordChart();
        this.alternateKeys = otherKey.getAlternateKeys();
    }
}
