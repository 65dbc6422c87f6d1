/*
 * Groups the tags assigned to one parent, keeping only the parent's id plus its own id and type.
 * The tags list starts empty and is filled either by callers through getTags or from a parcel,
 * where it is written and read as a typed list of Tag.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class TagAssignment extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private int parentId;
    /**
     * No setter replaces this list. getTags returns this same list, so changes made through it
     * change the assignment itself.
     */
    private List<Tag> tags = new ArrayList<>();

    public TagAssignment() {

    }
    @Override
    public int describeContents() {
        return 0;
    }

    public List<Tag> getTags() {
        return tags;
    }


    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        this.parentId = parent.getId();
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TagAssignment{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", tags=" + tags +
                '}';
    }

    public static final Creator<TagAssignment> CREATOR = new Creator<TagAssignment>() {
        public TagAssignment createFromParcel(Parcel in) {
            return new TagAssignment(in);
        }

        public TagAssignment[] newArray(int size) {
            return new TagAssignment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(parentId);
        // Each tag is written through Tag.writeToParcel, including its nested group. The
        // constructor reads them back with Tag.CREATOR into the list created at construction.
        dest.writeTypedList(tags);
    }

    private TagAssignment(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        parentId = in.readInt();
        in.readTypedList(tags, Tag.CREATOR);
    }

}
