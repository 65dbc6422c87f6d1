/*
 * Holds one media record: type labels, themes, title, notes, creator, image/preview/thumbnail
 * URLs, raw and formatted length, last-scheduled details, and lists of Attachment and Property. It
 * extends BaseModel and overrides setId, so the id is kept both in the base class and in this
 * class's own field. The Parcel constructor and copyFrom also set the id through setId, which
 * keeps the two equal. copyFrom refreshes the scalar fields from another Media in place.
 * writeToParcel and the private Parcel constructor share one field order.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class Media extends BaseModel implements Parcelable {

    private int id;

    private String type;

    private int lastScheduledId;

    private String mediaType;

    private String mediaTypeName;

    private String themes;

    private String imageUrl;

    private int length;

    private String title;

    private String notes;

    private String creator;

    private String previewUrl;

    private String thumbnailUrl;

    /**
     * Created empty so the Parcel constructor can fill it; getAttachments hands out this same list
     * rather than a copy.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();

    private String formattedLength;

    /**
     * This class has no getter or setter for it; it is filled only from a Parcel and otherwise
     * appears in toString and writeToParcel.
     */
    private List<Property> properties = new ArrayList<Property>();

    private String lastScheduledDates;

    /**
     * Assigned only when read from a Parcel; copyFrom leaves it untouched.
     */
    private String titleHash;

    /**
     * Copies every field except attachments, properties and titleHash, which keep this object's
     * current values. For example, after copyFrom the title equals other's title, but the
     * attachment list is still this object's own list. The id goes through setId so BaseModel
     * receives it too; the rest are plain assignments.
     */
    public void copyFrom(Media other) {
        setId(other.getId());
        this.type = other.getType();
        this.lastScheduledId = other.getLastScheduledId();
        this.mediaType = other.getMediaType();
        this.mediaTypeName = other.getMediaTypeName();
        this.themes = other.getThemes();
        this.imageUrl = other.getImageUrl();
        this.length = other.getLength();
        this.title = other.getTitle();
        this.notes = other.getNotes();
        this.creator = other.getCreator();
        this.previewUrl = other.getPreviewUrl();
        this.thumbnailUrl = other.getThumbnailUrl();
        this.formattedLength = other.getFormattedLength();
        this.lastScheduledDates = other.getLastScheduledDates();
    }

    ///////////////////////////////
    ///////////////////////////////
    // Getters & Setters
    ///////////////////////////////
    ///////////////////////////////

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getCreator() {
        return creator;
    }

    public String getFormattedLength() {
        return formattedLength;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastScheduledDates() {
        return lastScheduledDates;
    }

    public int getLastScheduledId() {
        return lastScheduledId;
    }

    public int getLength() {
        return length;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaTypeName() {
        return mediaTypeName;
    }

    public String getNotes() {
        return notes;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getThemes() {
        return themes;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * Keeps BaseModel's id and the local id equal; code that sets the id should call this rather
     * than assign the field.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaTypeName(String mediaTypeName) {
        this.mediaTypeName = mediaTypeName;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Media{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", lastScheduledId=" + lastScheduledId +
                ", mediaType='" + mediaType + '\'' +
                ", mediaTypeName='" + mediaTypeName + '\'' +
                ", themes='" + themes + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", length=" + length +
                ", title='" + title + '\'' +
                ", notes='" + notes + '\'' +
                ", creator='" + creator + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", attachments=" + attachments +
                ", formattedLength='" + formattedLength + '\'' +
                ", properties=" + properties +
                ", lastScheduledDates='" + lastScheduledDates + '\'' +
                ", titleHash='" + titleHash + '\'' +
                '}';
    }

    ///////////////////////////////
    ///////////////////////////////
    // Parcelable Boilerplate
    ///////////////////////////////
    ///////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order, with the two lists as typed lists; the private constructor
     * must read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.lastScheduledId);
        dest.writeString(this.mediaType);
        dest.writeString(this.mediaTypeName);
        dest.writeString(this.themes);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.length);
        dest.writeString(this.title);
        dest.writeString(this.notes);
        dest.writeString(this.creator);
        dest.writeString(this.previewUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeTypedList(this.attachments);
        dest.writeString(this.formattedLength);
        dest.writeTypedList(this.properties);
        dest.writeString(this.lastScheduledDates);
        dest.writeString(this.titleHash);
    }

    public Media() {
    }

    private Media(Parcel in) {
        // Goes through setId rather than the field so BaseModel also gets the id read from the
        // Parcel.
        setId(in.readInt());
        this.type = in.readString();
        this.lastScheduledId = in.readInt();
        this.mediaType = in.readString();
        this.mediaTypeName = in.readString();
        this.themes = in.readString();
        this.imageUrl = in.readString();
        this.length = in.readInt();
        this.title = in.readString();
        this.notes = in.readString();
        this.creator = in.readString();
        this.previewUrl = in.readString();
        this.thumbnailUrl = in.readString();
        // Fills the existing lists in place, using Attachment.CREATOR here and Property.CREATOR
        // for properties below, in the order writeToParcel wrote them.
        in.readTypedList(this.attachments, Attachment.CREATOR);
        this.formattedLength = in.readString();
        in.readTypedList(this.properties, Property.CREATOR);
        this.lastScheduledDates = in.readString();
        this.titleHash = in.readString();
    }

    /**
     * Used by the platform to rebuild single Media objects and arrays of them.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
