/*
 * Holds one entry of a plan, with Gson-mapped fields plus local-only state, and carries it between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must read and write
 * the same fields in the same order, so any field added to one must be added to the other at the
 * same position. The static helpers build a new item with id -1 and work out the next free
 * sequence number for a list of items. Attachments added through the add methods, and the selected
 * attachment, take this item's id as their parent id. selectedAttachmentConsistentAndAvailable
 * ties the selected attachment to musicStandAttachmentId and to its download state.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanItem extends BaseModel implements Parcelable {

    /**
     * Builds an item in memory from plain values, using -1 as its id. It sets only itemType, not
     * type, so getType returns null until setType is called.
     */
    public static PlanItem createNewPlanItem(String title, int songId, int arrangementId, int keyId,
                                             String headerItemType, int length, int sequence,
                                             String headerDescription) {
        PlanItem planItem = new PlanItem();
        // Goes through setId so the BaseModel id and this class's own id field both hold -1.
        planItem.setId(-1);
        planItem.setTitle(title);
        planItem.setSongId(songId);
        planItem.setArrangementId(arrangementId);
        // The key is stored twice: as a Key object that has only its id set, and as the plain
        // keyId field, so getKey().getId() and getKeyId() agree.
        Key key = new Key();
        key.setId(keyId);
        planItem.setKey(key);
        planItem.setKeyId(keyId);
        planItem.setItemType(headerItemType);
        planItem.setLength(length);
        planItem.setSequence(sequence);
        planItem.setDescription(headerDescription);
        return planItem;
    }

    /**
     * Returns one more than the largest sequence in the list, or 1 for a null or empty list. For
     * example, sequences 3, 7 and 5 give 8.
     */
    public static int getNewHighestPlanItemSequence(List<PlanItem> planItems) {
        int result = 1;
        if (planItems != null && planItems.size() > 0) {
            // The maximum starts at 0 rather than at the first item's value, so a list whose
            // sequences are all 0 or negative also yields 1.
            int currentMax = 0;
            for (PlanItem planItem : planItems) {
                if (planItem.getSequence() > currentMax) {
                    currentMax = planItem.getSequence();
                }
            }
            result = currentMax + 1;
        }
        return result;
    }

    @SerializedName("length_formatted")
    private String lengthFormatted;

    @SerializedName("type")
    private String type;

    private String itemType;

    private String keyName;

    @SerializedName("sequence")
    private int sequence;

    @SerializedName("arrangement_sequence_to_s")
    private String arrangmentSequenceToS;

    @SerializedName("description")
    private String description;

    @SerializedName("title")
    private String title;

    @SerializedName("id")
    private int id;

    @SerializedName("attachments")
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * transient, so Gson skips it. It still travels through the parcel, right after attachments.
     */
    private transient List<Attachment> pdfSongAttachments = new ArrayList<>();

    /**
     * transient like pdfSongAttachments, so it is not part of the JSON but is written to the
     * parcel and printed by toString.
     */
    private transient List<Attachment> mp3Attachments = new ArrayList<>();

    /**
     * Compared as a string with the selected attachment's id in
     * selectedAttachmentConsistentAndAvailable.
     */
    @SerializedName("music_stand_attachment_id")
    private String musicStandAttachmentId;

    @SerializedName("song_id")
    private int songId;

    @SerializedName("song")
    private Song song;

    @SerializedName("key")
    private Key key;

    @SerializedName("arrangement_id")
    private int arrangementId;

    @SerializedName("arrangement")
    private Arrangement arrangement;

    @SerializedName("plan_item_notes")
    private List<PlanItemNote> planItemNotes = new ArrayList<>();

    @SerializedName("plan_item_times")
    private List<PlanItemTime> planItemTimes = new ArrayList<>();

    @SerializedName("is_postservice")
    private boolean isPostService;

    @SerializedName("comments_count")
    private int commentsCount;

    @SerializedName("is_header")
    private boolean isHeader;

    @SerializedName("key_id")
    private int keyId;

    @SerializedName("ccli_recorded")
    private int ccliRecorded;

    @SerializedName("plan_id")
    private int planId;

    @SerializedName("length")
    private int length;

    @SerializedName("ccli_print_single")
    private int ccliPrintSingle;

    @SerializedName("ccli_print_collected")
    private int ccliPrintCollected;

    @SerializedName("is_preservice")
    private boolean isPreservice;

    @SerializedName("plan_item_medias")
    private List<Media> medias = new ArrayList<>();

    @SerializedName("detail")
    private String detail;

    @SerializedName("ccli_screen")
    private int ccliScreen;

    @SerializedName("ccli_custom_arrangement")
    private int ccliCustomArrangement;

    @SerializedName("dom_id")
    private String domId;

    /**
     * selectedLayoutId and selectedAttachment have no SerializedName and are not transient. Both
     * are written to the parcel as the last two values.
     */
    private String selectedLayoutId;

    private Attachment selectedAttachment;

    /**
     * transient and never written to the parcel, so an item rebuilt from a parcel always starts
     * with false.
     */
    private transient boolean pageReorderEnabled = false;

    public PlanItem() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Calling this() first means the
     * list fields already exist, so readTypedList can fill them.
     */
    private PlanItem(Parcel in) {
        this();
        lengthFormatted = in.readString();
        type = in.readString();
        itemType = in.readString();
        keyName = in.readString();
        sequence = in.readInt();
        arrangmentSequenceToS = in.readString();
        description = in.readString();
        title = in.readString();
        // Uses setId rather than a plain assignment, so the BaseModel id is restored too.
        setId(in.readInt());
        in.readTypedList(attachments, Attachment.CREATOR);
        in.readTypedList(pdfSongAttachments, Attachment.CREATOR);
        in.readTypedList(mp3Attachments, Attachment.CREATOR);
        musicStandAttachmentId = in.readString();
        songId = in.readInt();
        song = in.readParcelable(Song.class.getClassLoader());
        key = in.readParcelable(Key.class.getClassLoader());
        arrangementId = in.readInt();
        arrangement = in.readParcelable(Arrangement.class.getClassLoader());
        in.readTypedList(planItemNotes, PlanItemNote.CREATOR);
        in.readTypedList(planItemTimes, PlanItemTime.CREATOR);
        // Booleans travel as one byte; only the value 1 reads back as true, matching the 1 or 0
        // that writeToParcel writes.
        isPostService = in.readByte() == 1;
        commentsCount = in.readInt();
        isHeader = in.readByte() == 1;
        keyId = in.readInt();
        ccliRecorded = in.readInt();
        planId = in.readInt();
        length = in.readInt();
        ccliPrintSingle = in.readInt();
        ccliPrintCollected = in.readInt();
        isPreservice = in.readByte() == 1;
        in.readTypedList(medias, Media.CREATOR);
        detail = in.readString();
        ccliScreen = in.readInt();
        ccliCustomArrangement = in.readInt();
        domId = in.readString();
        selectedLayoutId = in.readString();
        selectedAttachment = in.readParcelable(Attachment.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(lengthFormatted);
        out.writeString(type);
        out.writeString(itemType);
        out.writeString(keyName);
        out.writeInt(sequence);
        out.writeString(arrangmentSequenceToS);
        out.writeString(description);
        out.writeString(title);
        // Writes this class's own id field; setId keeps it equal to the BaseModel id.
        out.writeInt(id);
        out.writeTypedList(attachments);
        out.writeTypedList(pdfSongAttachments);
        out.writeTypedList(mp3Attachments);
        out.writeString(musicStandAttachmentId);
        out.writeInt(songId);
        out.writeParcelable(song, flags);
        out.writeParcelable(key, flags);
        out.writeInt(arrangementId);
        out.writeParcelable(arrangement, flags);
        out.writeTypedList(planItemNotes);
        out.writeTypedList(planItemTimes);
        out.writeByte((byte) (isPostService ? 1 : 0));
        out.writeInt(commentsCount);
        out.writeByte((byte) (isHeader ? 1 : 0));
        out.writeInt(keyId);
        out.writeInt(ccliRecorded);
        out.writeInt(planId);
        out.writeInt(length);
        out.writeInt(ccliPrintSingle);
        out.writeInt(ccliPrintCollected);
        out.writeByte((byte) (isPreservice ? 1 : 0));
        out.writeTypedList(medias);
        out.writeString(detail);
        out.writeInt(ccliScreen);
        out.writeInt(ccliCustomArrangement);
        out.writeString(domId);
        out.writeString(selectedLayoutId);
        out.writeParcelable(selectedAttachment, flags);
    }

    /**
     * Android uses this to rebuild items from a parcel, including items inside lists read with
     * readTypedList.
     */
    public static final Parcelable.Creator<PlanItem> CREATOR
            = new Parcelable.Creator<PlanItem>() {
        @Override
        public PlanItem createFromParcel(Parcel in) {
            return new PlanItem(in);
        }

        @Override
        public PlanItem[] newArray(int size) {
            return new PlanItem[size];
        }
    };

    /**
     * Returns " - " followed by keyName when keyName is non-empty, and an empty string otherwise.
     * For example, keyName "G" gives " - G", and null or "" gives "".
     */
    public String generateKeyName() {
        StringBuilder sb = new StringBuilder();
        if (keyName != null && !keyName.equals("")) {
            sb.append(" - ").append(keyName);
        }
        return sb.toString();
    }

    public Arrangement getArrangement() {
        return arrangement;
    }

    public int getArrangementId() {
        return arrangementId;
    }

    public String getArrangmentSequenceToS() {
        return arrangmentSequenceToS;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this item.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public int getCcliCustomArrangement() {
        return ccliCustomArrangement;
    }

    public int getCcliPrintCollected() {
        return ccliPrintCollected;
    }

    public int getCcliPrintSingle() {
        return ccliPrintSingle;
    }

    public int getCcliRecorded() {
        return ccliRecorded;
    }

    public int getCcliScreen() {
        return ccliScreen;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getDomId() {
        return domId;
    }

    public int getId() {
        return id;
    }

    public String getItemType() {
        return itemType;
    }

    public Key getKey() {
        return key;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getLength() {
        return length;
    }

    public String getLengthFormatted() {
        return lengthFormatted;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public String getMusicStandAttachmentId() {
        return musicStandAttachmentId;
    }

    /**
     * Returns the stored list itself, the same list that addPdfSongAttachment appends to.
     */
    public List<Attachment> getPdfSongAttachments() {
        return pdfSongAttachments;
    }

    public int getPlanId() {
        return planId;
    }

    public List<PlanItemNote> getPlanItemNotes() {
        return planItemNotes;
    }

    public List<PlanItemTime> getPlanItemTimes() {
        return planItemTimes;
    }

    public Attachment getSelectedAttachment() {
        return selectedAttachment;
    }

    public String getSelectedLayoutId() {
        return selectedLayoutId;
    }

    public int getSequence() {
        return sequence;
    }

    public Song getSong() {
        return song;
    }

    public int getSongId() {
        return songId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isPageReorderEnabled() {
        return pageReorderEnabled;
    }

    public boolean isPostService() {
        return isPostService;
    }

    public boolean isPreservice() {
        return isPreservice;
    }

    public void setArrangement(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public void setArrangmentSequenceToS(String arrangmentSequenceToS) {
        this.arrangmentSequenceToS = arrangmentSequenceToS;
    }

    /**
     * Recreates the list if it is null, for example after Gson set it to null from the JSON. The
     * parent id is this item's current id, so an item still at -1 stamps -1 onto the attachment. A
     * null attachment throws before anything is added.
     */
    public void addAttachment(Attachment attachment) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        attachment.setParentId(getId());
        attachments.add(attachment);
    }

    /**
     * Follows the same steps as addAttachment, but for the transient PDF list.
     */
    public void addPdfSongAttachment(Attachment attachment) {
        if (pdfSongAttachments == null) {
            pdfSongAttachments = new ArrayList<>();
        }
        attachment.setParentId(getId());
        pdfSongAttachments.add(attachment);
    }

    public void setDomId(String domId) {
        this.domId = domId;
    }

    /**
     * Keeps the BaseModel id and the local id field in step; getId reads the local field.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setCcliCustomArrangement(int ccliCustomArrangement) {
        this.ccliCustomArrangement = ccliCustomArrangement;
    }

    public void setCcliPrintCollected(int ccliPrintCollected) {
        this.ccliPrintCollected = ccliPrintCollected;
    }

    public void setCcliPrintSingle(int ccliPrintSingle) {
        this.ccliPrintSingle = ccliPrintSingle;
    }

    public void setCcliRecorded(int ccliRecorded) {
        this.ccliRecorded = ccliRecorded;
    }

    public void setCcliScreen(int ccliScreen) {
        this.ccliScreen = ccliScreen;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLengthFormatted(String lengthFormatted) {
        this.lengthFormatted = lengthFormatted;
    }

    public void setMusicStandAttachmentId(String musicStandAttachmentId) {
        this.musicStandAttachmentId = musicStandAttachmentId;
    }

    public void setPageReorderEnabled(boolean pageReorderEnabled) {
        this.pageReorderEnabled = pageReorderEnabled;
    }

    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanItemNotes(List<PlanItemNote> planItemNotes) {
        this.planItemNotes = planItemNotes;
    }

    public void setPlanItemTimes(List<PlanItemTime> planItemTimes) {
        this.planItemTimes = planItemTimes;
    }

    public void setPostService(boolean postService) {
        this.isPostService = postService;
    }

    public void setPreservice(boolean preservice) {
        isPreservice = preservice;
    }

    /**
     * Stamps this item's id onto the attachment as its parent id, then stores it. Passing null
     * clears the selection without stamping anything.
     */
    public void setSelectedAttachment(Attachment selectedAttachment) {
        if (selectedAttachment != null) {
            selectedAttachment.setParentId(getId());
        }
        this.selectedAttachment = selectedAttachment;
    }

    public void setSelectedLayoutId(String selectedLayoutId) {
        this.selectedLayoutId = selectedLayoutId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints every field, including the nested lists and objects through their own toString.
     */
    @Override
    public String toString() {
        return "PlanItem{" +
                "lengthFormatted='" + lengthFormatted + '\'' +
                ", type='" + type + '\'' +
                ", itemType='" + itemType + '\'' +
                ", keyName='" + keyName + '\'' +
                ", sequence=" + sequence +
                ", arrangmentSequenceToS='" + arrangmentSequenceToS + '\'' +
                ", description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", id=" + id +
                ", attachments=" + attachments +
                ", pdfSongAttachments=" + pdfSongAttachments +
                ", mp3Attachments=" + mp3Attachments +
                ", musicStandAttachmentId='" + musicStandAttachmentId + '\'' +
                ", songId=" + songId +
                ", song=" + song +
                ", key=" + key +
                ", arrangementId=" + arrangementId +
                ", arrangement=" + arrangement +
                ", planItemNotes=" + planItemNotes +
                ", planItemTimes=" + planItemTimes +
                ", isPostService=" + isPostService +
                ", commentsCount=" + commentsCount +
                ", isHeader=" + isHeader +
                ", keyId=" + keyId +
                ", ccliRecorded=" + ccliRecorded +
                ", planId=" + planId +
                ", length=" + length +
                ", ccliPrintSingle=" + ccliPrintSingle +
                ", ccliPrintCollected=" + ccliPrintCollected +
                ", isPreservice=" + isPreservice +
                ", medias=" + medias +
                ", detail='" + detail + '\'' +
                ", ccliScreen=" + ccliScreen +
                ", ccliCustomArrangement=" + ccliCustomArrangement +
                ", domId='" + domId + '\'' +
                ", selectedLayoutId='" + selectedLayoutId + '\'' +
                ", selectedAttachment=" + selectedAttachment +
                ", pageReorderEnabled=" + pageReorderEnabled +
                '}';
    }

    /**
     * True only when all of these hold: musicStandAttachmentId is non-empty, an attachment is
     * selected, the two ids match, and the attachment is downloaded, is not still downloading and
     * has not failed. The && chain short-circuits, so getSelectedAttachment().getId() is never
     * called when nothing is selected. For example, ids "a" and "a" with downloaded true and the
     * other two flags false give true; the same item while still downloading gives false.
     */
    public boolean selectedAttachmentConsistentAndAvailable() {
        return (!TextUtils.isEmpty(getMusicStandAttachmentId())
                && getSelectedAttachment() != null
                && TextUtils.equals(getMusicStandAttachmentId(),
                getSelectedAttachment().getId())
                && getSelectedAttachment().isDownloaded()
                && !getSelectedAttachment().isDownloading()
                && !getSelectedAttachment().isDownloadFailed());
    }
}
