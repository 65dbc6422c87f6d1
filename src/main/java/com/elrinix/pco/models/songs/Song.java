/*
 * Holds one song record as a mutable bean. It carries scalar metadata, lists of attachments,
 * properties and arrangements, and two runtime values, sequence and attachmentId. Setters and the
 * add methods fill it, copyFrom overwrites the scalar fields from another song, and setParent
 * takes the organization id from a Parent. It crosses Android component boundaries as a
 * Parcelable: writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, and CREATOR connects that constructor to the framework.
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

public class Song extends BaseModel implements Parcelable {

    /**
     * Kept alongside the id held by BaseModel; setId writes both, so getId here and the base value
     * agree.
     */
    private int id;
    private String type;
    private int createdById;

    private String themes;

    private String author;
    private String createdAt;

    private int lastPlanId;

    private int updatedById;
    private String title;
    private String notes;
    private String admin;

    private String streamable;
    private String updatedAt;

    private boolean hidden;
    private int ccliId;

    private String copyright;
    /**
     * The three lists start empty rather than null, so the Parcel constructor can fill them in
     * place with readTypedList, and getters on a fresh instance return a usable list.
     */
    private List<Attachment> attachments = new ArrayList<>();

    private List<Property> properties = new ArrayList<>();
    private List<Arrangement> arrangements = new ArrayList<>();
    private int organizationId;

    private String lastScheduledAt;
    private String lastScheduledShortDates;

    // runtime fields
    private transient int sequence;

    /**
     * sequence and attachmentId are transient, so Java serialization skips them, yet both are
     * still written to and read from the Parcel and printed by toString.
     */
    private transient String attachmentId;

    public Song() {
        // public constructor
    }

    /**
     * setArrangements may have stored null, so the list is recreated before adding; duplicates are
     * not checked, so adding the same arrangement twice stores it twice.
     */
    public void addArrangement(Arrangement arrangement) {
        if (arrangements == null) {
            arrangements = new ArrayList<>();
        }
        arrangements.add(arrangement);
    }

    /**
     * Same null recovery as addArrangement, applied to the attachment list.
     */
    public void addAttachment(Attachment attachment) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        attachments.add(attachment);
    }

    /**
     * Overwrites every scalar field with the other song's values, going through setId so the base
     * id changes too. The attachment, property and arrangement lists, sequence and attachmentId
     * keep this instance's values. A null other throws NullPointerException on the first getter
     * call.
     */
    public void copyFrom(Song other) {
        this.setId(other.getId());
        this.type = other.getType();
        this.createdById = other.getCreatedById();
        this.themes = other.getThemes();
        this.author = other.getAuthor();
        this.createdAt = other.getCreatedAt();
        this.lastPlanId = other.getLastPlanId();
        this.updatedById = other.getUpdatedById();
        this.title = other.getTitle();
        this.notes = other.getNotes();
        this.admin = other.getAdmin();
        this.streamable = other.getStreamable();
        this.updatedAt = other.getUpdatedAt();
        this.hidden = other.isHidden();
        this.ccliId = other.getCcliId();
        this.copyright = other.getCopyright();
        this.organizationId = other.getOrganizationId();
        this.lastScheduledAt = other.getLastScheduledAt();
        this.lastScheduledShortDates = other.getLastScheduledShortDates();
    }


    public String getAdmin() {
        return admin;
    }

    /**
     * Returns the list held by this song, not a copy, so changes the caller makes show up in this
     * object and in anything later written to a Parcel.
     */
    public List<Arrangement> getArrangements() {
        return arrangements;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getAuthor() {
        return author;
    }

    public int getCcliId() {
        return ccliId;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedById() {
        return createdById;
    }

    public int getId() {
        return id;
    }

    public int getLastPlanId() {
        return lastPlanId;
    }

    public String getLastScheduledAt() {
        return lastScheduledAt;
    }

    public String getLastScheduledShortDates() {
        return lastScheduledShortDates;
    }

    public String getNotes() {
        return notes;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public int getSequence() {
        return sequence;
    }

    public String getStreamable() {
        return streamable;
    }

    public String getThemes() {
        return themes;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    /**
     * Stores the given reference as is; if it is null, addArrangement starts a new list on the
     * next add.
     */
    public void setArrangements(List<Arrangement> arrangements) {
        this.arrangements = arrangements;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCcliId(int ccliId) {
        this.ccliId = ccliId;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Forwards to BaseModel first, then mirrors the value into the local id that getId, toString
     * and writeToParcel read.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setLastPlanId(int lastPlanId) {
        this.lastPlanId = lastPlanId;
    }

    public void setLastScheduledAt(String lastScheduledAt) {
        this.lastScheduledAt = lastScheduledAt;
    }

    public void setLastScheduledShortDates(String lastScheduledShortDates) {
        this.lastScheduledShortDates = lastScheduledShortDates;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Only the parent's id is kept, as the organization id; a null parent throws
     * NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.organizationId = parent.getId();
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setStreamable(String streamable) {
        this.streamable = streamable;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedById(int updatedById) {
        this.updatedById = updatedById;
    }

    /**
     * List contents appear through each element's own toString, so the output grows with the
     * number of attachments, properties and arrangements.
     */
    @Override
    public String toString() {
        return "Song{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", createdById=" + createdById +
                ", themes='" + themes + '\'' +
                ", author='" + author + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", lastPlanId=" + lastPlanId +
                ", updatedById=" + updatedById +
                ", title='" + title + '\'' +
                ", notes='" + notes + '\'' +
                ", admin='" + admin + '\'' +
                ", streamable='" + streamable + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", hidden=" + hidden +
                ", ccliId=" + ccliId +
                ", copyright='" + copyright + '\'' +
                ", attachments=" + attachments +
                ", properties=" + properties +
                ", arrangements=" + arrangements +
                ", organizationId=" + organizationId +
                ", lastScheduledAt='" + lastScheduledAt + '\'' +
                ", lastScheduledShortDates='" + lastScheduledShortDates + '\'' +
                ", sequence=" + sequence +
                ", attachmentId='" + attachmentId + '\'' +
                '}';
    }


    // Parcelable follows

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format. The Parcel constructor reads the same sequence of ints,
     * strings, byte and lists, so adding, removing or reordering a field here needs the same
     * change there, or every later field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.createdById);
        dest.writeString(this.themes);
        dest.writeString(this.author);
        dest.writeString(this.createdAt);
        dest.writeInt(this.lastPlanId);
        dest.writeInt(this.updatedById);
        dest.writeString(this.title);
        dest.writeString(this.notes);
        dest.writeString(this.admin);
        dest.writeString(this.streamable);
        dest.writeString(this.updatedAt);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ccliId);
        dest.writeString(this.copyright);
        // writeTypedList stores the count and then each element's own parcel data, so Attachment,
        // Property and Arrangement each need a matching CREATOR for the read side.
        dest.writeTypedList(this.attachments);
        dest.writeTypedList(this.properties);
        dest.writeTypedList(this.arrangements);
        dest.writeInt(this.organizationId);
        dest.writeString(this.lastScheduledAt);
        dest.writeString(this.lastScheduledShortDates);
        dest.writeInt(this.sequence);
        dest.writeString(this.attachmentId);
    }

    /**
     * Rebuilds a song in exactly the order writeToParcel wrote it.
     */
    private Song(Parcel in) {
        this();
        // setId is used instead of a plain assignment so the BaseModel copy of the id is restored
        // as well.
        this.setId(in.readInt());
        this.type = in.readString();
        this.createdById = in.readInt();
        this.themes = in.readString();
        this.author = in.readString();
        this.createdAt = in.readString();
        this.lastPlanId = in.readInt();
        this.updatedById = in.readInt();
        this.title = in.readString();
        this.notes = in.readString();
        this.admin = in.readString();
        this.streamable = in.readString();
        this.updatedAt = in.readString();
        // Only a byte equal to 1 reads as true, matching the 1 or 0 the writer emits.
        this.hidden = in.readByte() == 1;
        this.ccliId = in.readInt();
        this.copyright = in.readString();
        // Fills the lists that the field initializers already created empty, using each element
        // type's CREATOR.
        in.readTypedList(attachments, Attachment.CREATOR);
        in.readTypedList(properties, Property.CREATOR);
        in.readTypedList(arrangements, Arrangement.CREATOR);
        this.organizationId = in.readInt();
        this.lastScheduledAt = in.readString();
        this.lastScheduledShortDates = in.readString();
        this.sequence = in.readInt();
        this.attachmentId = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild songs from a Parcel
     * and to allocate arrays of them.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
