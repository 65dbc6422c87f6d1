/*
 * Holds one tag group: its id and type, its name, whether it allows multiple selections and
 * whether it is required, a folder name, what the tags are for, its parent's type and id, and the
 * list of its tags. Setters and setParent fill it. Parcelable support writes the values in one
 * fixed order and the private constructor reads them back, with booleans carried as single bytes
 * and tags as a typed list of Tag.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class TagGroup extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private boolean allowMultipleSelections;
    private String name;
    private boolean required;
    private String serviceTypeFolderName;
    private String tagsFor;
    private String parentType;
    private int parentId;
    /**
     * Created empty, and getTags returns this same list, so callers add tags to the group
     * directly. The Parcel constructor also fills it.
     */
    private List<Tag> tags = new ArrayList<>();

    public TagGroup() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public List<Tag> getTags() {
        return tags;
    }


    @Override
    public String getType() {
        return type;
    }

    public void setAllowMultipleSelections(boolean allowMultipleSelections) {
        this.allowMultipleSelections = allowMultipleSelections;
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
        // Stores both the parent's type and its id. A null parent throws NullPointerException.
        this.parentType = parent.getType();
        this.parentId = parent.getId();
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setServiceTypeFolderName(String serviceTypeFolderName) {
        this.serviceTypeFolderName = serviceTypeFolderName;
    }

    public void setTagsFor(String tagsFor) {
        this.tagsFor = tagsFor;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TagGroup{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", allowMultipleSelections=" + allowMultipleSelections +
                ", name='" + name + '\'' +
                ", required=" + required +
                ", serviceTypeFolderName='" + serviceTypeFolderName + '\'' +
                ", tagsFor='" + tagsFor + '\'' +
                ", parentType='" + parentType + '\'' +
                ", parentId=" + parentId +
                ", tags=" + tags +
                '}';
    }

    public static final Creator<TagGroup> CREATOR = new Creator<TagGroup>() {
        public TagGroup createFromParcel(Parcel in) {
            return new TagGroup(in);
        }

        public TagGroup[] newArray(int size) {
            return new TagGroup[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        // Booleans are written as one byte, 1 for true and 0 for false. The constructor turns a
        // byte back into true only when it equals 1.
        dest.writeByte((byte) (allowMultipleSelections ? 1 : 0));
        dest.writeString(name);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(serviceTypeFolderName);
        dest.writeString(tagsFor);
        dest.writeString(parentType);
        dest.writeInt(parentId);
        // Each tag goes through Tag.writeToParcel, which itself writes a nested group parcelable.
        dest.writeTypedList(tags);
    }

    /**
     * Field order must match writeToParcel exactly, including the two byte-encoded booleans. The
     * id is set through setId so BaseModel receives it.
     */
    private TagGroup(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        allowMultipleSelections = in.readByte() == 1;
        name = in.readString();
        required = in.readByte() == 1;
        serviceTypeFolderName = in.readString();
        tagsFor = in.readString();
        parentType = in.readString();
        parentId = in.readInt();
        in.readTypedList(tags, Tag.CREATOR);
    }

}
