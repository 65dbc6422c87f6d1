/*
 * Holds a record that points to a blockout through blockoutId, with its start, end, reason and
 * sharing flag, and can be carried in a Parcel. Apart from getType, its values are read back only
 * through toString or the parcel. setParent leaves the object unchanged, so personId is set only
 * by setPersonId or restored from a parcel. setId keeps BaseModel's id and the local id equal.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class BlockoutDate extends BaseModel implements Parcelable {

    private String type;
    private int id;
    private int personId;
    private int blockoutId;
    private String endsAt;
    private String reason;
    private boolean share;
    private String startsAt;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setBlockoutId(int blockoutId) {
        this.blockoutId = blockoutId;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    /**
     * Hands the id to BaseModel as well as the local field; the Parcel constructor calls this, so
     * both copies are restored.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "BlockoutDate{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", personId=" + personId +
                ", blockoutId='" + blockoutId + '\'' +
                ", endsAt='" + endsAt + '\'' +
                ", reason='" + reason + '\'' +
                ", share=" + share +
                ", startsAt='" + startsAt + '\'' +
                '}';
    }

    /**
     * Writes eight values in the order the private constructor reads them; changing one side alone
     * misaligns every later field. share goes out as byte 1 or 0 and reads back as true only for
     * 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.id);
        dest.writeInt(this.personId);
        dest.writeInt(this.blockoutId);
        dest.writeString(this.endsAt);
        dest.writeString(this.reason);
        dest.writeByte(this.share ? (byte) 1 : (byte) 0);
        dest.writeString(this.startsAt);
    }

    public BlockoutDate() {
    }

    private BlockoutDate(Parcel in) {
        this();
        this.type = in.readString();
        this.setId(in.readInt());
        this.personId = in.readInt();
        this.blockoutId = in.readInt();
        this.endsAt = in.readString();
        this.reason = in.readString();
        this.share = in.readByte() == 1;
        this.startsAt = in.readString();
    }

    /**
     * Required public static CREATOR field that Android uses to rebuild BlockoutDate instances and
     * typed arrays.
     */
    public static final Parcelable.Creator<BlockoutDate> CREATOR = new Parcelable.Creator<BlockoutDate>() {
        @Override
        public BlockoutDate createFromParcel(Parcel source) {
            return new BlockoutDate(source);
        }

        @Override
        public BlockoutDate[] newArray(int size) {
            return new BlockoutDate[size];
        }
    };
}
