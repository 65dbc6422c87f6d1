/*
 * Holds one tag: its id, type and name, the parent it belongs to (type and id), and an optional
 * TagGroup. copyFrom and setParent fill it from other models. Parcelable support writes and reads
 * the same six values in the same order, nesting the TagGroup as its own parcelable.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class Tag extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private String name;
    private String parentType;
    private int parentId;
    private TagGroup tagGroup;

    public Tag() {

    }

    /**
     * Copies the id (through setId, so the base class gets it too), the type, the name and both
     * parent fields from the other tag. tagGroup is not among them, so this tag keeps its own
     * group.
     */
    public void copyFrom(Tag otherTag) {
        setId(otherTag.getId());
        this.type = otherTag.getType();
        this.name = otherTag.getName();
        this.parentType = otherTag.getParentType();
        this.parentId = otherTag.getParentId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public int getParentId() {
        return parentId;
    }

    public String getParentType() {
        return parentType;
    }

    public TagGroup getTagGroup() {
        return tagGroup;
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setParent(Parent parent) {
        // Unlike SignupSheet, this stores both the parent's type and its id. A null parent throws
        // NullPointerException.
        this.parentType = parent.getType();
        this.parentId = parent.getId();
    }

    public void setTagGroup(TagGroup tagGroup) {
        this.tagGroup = tagGroup;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", parentType='" + parentType + '\'' +
                ", parentId=" + parentId +
                ", tagGroup=" + tagGroup +
                '}';
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(parentType);
        dest.writeInt(parentId);
        // The group is written with its class name so the constructor can rebuild it with
        // TagGroup's class loader. A null group comes back as null.
        dest.writeParcelable(tagGroup, flags);
    }

    private Tag(Parcel in) {
        // Reads the values in writeToParcel's order. setId is used so the base class also receives
        // the id.
        this();
        setId(in.readInt());
        type = in.readString();
        name = in.readString();
        parentType = in.readString();
        parentId = in.readInt();
        tagGroup = in.readParcelable(TagGroup.class.getClassLoader());
    }
}
