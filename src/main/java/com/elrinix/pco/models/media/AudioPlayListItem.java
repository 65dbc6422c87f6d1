/*
 * Represents one entry in an audio play list. It records where the entry sits (play list, section
 * and sequence numbers), what it plays (an Attachment plus song key, artwork and tempo), its loop
 * bounds, and its live playback and caching state. createCopy gives a separate item with every
 * field carried over but the Attachment shared. isDownloadable combines the skip, viewable and
 * cache flags with the attachment's YouTube check. writeToParcel and the private Parcel
 * constructor use one fixed field order that must be changed in step.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;

public class AudioPlayListItem implements Parcelable {

    /**
     * Starts at -1 rather than 0, so an item whose id was never set reads -1.
     */
    private int id = -1;

    private int playListId;

    private int playListSectionId;

    private String playListSectionName;

    /**
     * Playback and caching flags are copied by createCopy and written to Parcels along with the
     * data fields, so a rebuilt item keeps its live state.
     */
    private boolean isPlaying;

    private boolean isPreparing;

    private boolean cached;

    private boolean caching;

    private boolean queuedForCaching;

    /**
     * May be null; isYouTubeItem checks for that before reading it.
     */
    private Attachment attachment;

    private String songKeyName;

    private String artworkUrl;

    private float arrangementBpm;

    private int sequence;

    private int sectionSequence;

    /**
     * Loop bounds are stored as given; nothing in this class checks their order or range.
     */
    private int loopStart;

    private int loopEnd;

    private boolean skip;

    private boolean isViewable;

    /**
     * Builds a shallow copy through the setters. Numbers, flags and strings carry over, and later
     * changes to the copy's own fields leave this item alone. The same Attachment object is
     * shared, though, so changing that object through either item shows in both.
     */
    public AudioPlayListItem createCopy() {
        AudioPlayListItem copy = new AudioPlayListItem();
        copy.setId(id);
        copy.setPlayListId(playListId);
        copy.setPlayListSectionId(playListSectionId);
        copy.setPlayListSectionName(playListSectionName);
        copy.setPlaying(isPlaying);
        copy.setPreparing(isPreparing);
        copy.setCached(isCached());
        copy.setCaching(isCaching());
        copy.setQueuedForCaching(queuedForCaching);
        copy.setAttachment(attachment);
        copy.setSongKeyName(songKeyName);
        copy.setArtworkUrl(artworkUrl);
        copy.setArrangementBpm(arrangementBpm);
        copy.setSequence(sequence);
        copy.setSectionSequence(sectionSequence);
        copy.setLoopStart(loopStart);
        copy.setLoopEnd(loopEnd);
        copy.setSkip(skip);
        copy.setViewable(isViewable);
        return copy;
    }

    ///////////////////////////////
    ///////////////////////////////
    // Getters & Setters
    ///////////////////////////////
    ///////////////////////////////

    public float getArrangementBpm() {
        return arrangementBpm;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public int getId() {
        return id;
    }

    public int getLoopEnd() {
        return loopEnd;
    }

    public int getLoopStart() {
        return loopStart;
    }

    public int getPlayListId() {
        return playListId;
    }

    public int getPlayListSectionId() {
        return playListSectionId;
    }

    public String getPlayListSectionName() {
        return playListSectionName;
    }

    public int getSectionSequence() {
        return sectionSequence;
    }

    public int getSequence() {
        return sequence;
    }

    public String getSongKeyName() {
        return songKeyName;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isCaching() {
        return caching;
    }

    /**
     * True only when the item is not skipped, is viewable, is neither cached nor caching, and its
     * attachment is not YouTube. For example, skip=false, viewable=true, cached=false,
     * caching=false with a non-YouTube attachment gives true, and setting cached=true alone turns
     * it false. The && chain stops at the first failing test, so the attachment is read only after
     * the first four pass. queuedForCaching plays no part in the result.
     */
    public boolean isDownloadable() {
        return !isSkip() && isViewable() && !isCached() && !isCaching() && !attachment.isYouTube();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPreparing() {
        return isPreparing;
    }

    public boolean isQueuedForCaching() {
        return queuedForCaching;
    }

    public boolean isSkip() {
        return skip;
    }

    public boolean isViewable() {
        return isViewable;
    }

    /**
     * An item with no attachment reports false instead of reading through null.
     */
    public boolean isYouTubeItem() {
        return attachment != null && attachment.isYouTube();
    }

    public void setArrangementBpm(float arrangementBpm) {
        this.arrangementBpm = arrangementBpm;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setCaching(boolean caching) {
        this.caching = caching;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoopEnd(int loopEnd) {
        this.loopEnd = loopEnd;
    }

    public void setLoopStart(int loopStart) {
        this.loopStart = loopStart;
    }

    public void setPlayListId(int playListId) {
        this.playListId = playListId;
    }

    public void setPlayListSectionId(int playListSectionId) {
        this.playListSectionId = playListSectionId;
    }

    public void setPlayListSectionName(String playListSectionName) {
        this.playListSectionName = playListSectionName;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setPreparing(boolean preparing) {
        isPreparing = preparing;
    }

    public void setQueuedForCaching(boolean queuedForCaching) {
        this.queuedForCaching = queuedForCaching;
    }

    public void setSectionSequence(int sectionSequence) {
        this.sectionSequence = sectionSequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setSongKeyName(String songKeyName) {
        this.songKeyName = songKeyName;
    }

    public void setViewable(boolean viewable) {
        isViewable = viewable;
    }

    @Override
    public String toString() {
        return "AudioPlayListItem{" +
                "id=" + id +
                ", playListId=" + playListId +
                ", playListSectionId=" + playListSectionId +
                ", playListSectionName='" + playListSectionName + '\'' +
                ", isPlaying=" + isPlaying +
                ", isPreparing=" + isPreparing +
                ", cached=" + cached +
                ", caching=" + caching +
                ", queuedForCaching=" + queuedForCaching +
                ", attachment=" + attachment +
                ", songKeyName='" + songKeyName + '\'' +
                ", artworkUrl='" + artworkUrl + '\'' +
                ", arrangementBpm=" + arrangementBpm +
                ", sequence=" + sequence +
                ", sectionSequence=" + sectionSequence +
                ", loopStart=" + loopStart +
                ", loopEnd=" + loopEnd +
                ", skip=" + skip +
                ", isViewable=" + isViewable +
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
     * Writes every field in a fixed order: ints, strings, booleans as single bytes, and the
     * Attachment as a nested Parcelable. The private constructor reads in exactly this order.
     * Reordering one side alone makes later fields come from the wrong positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.playListId);
        dest.writeInt(this.playListSectionId);
        dest.writeString(this.playListSectionName);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPreparing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cached ? (byte) 1 : (byte) 0);
        dest.writeByte(this.caching ? (byte) 1 : (byte) 0);
        dest.writeByte(this.queuedForCaching ? (byte) 1 : (byte) 0);
        // writeParcelable records the object's class name ahead of its data, and a null attachment
        // is written so that it reads back as null.
        dest.writeParcelable(this.attachment, flags);
        dest.writeString(this.songKeyName);
        dest.writeString(this.artworkUrl);
        dest.writeFloat(this.arrangementBpm);
        dest.writeInt(this.sequence);
        dest.writeInt(this.sectionSequence);
        dest.writeInt(this.loopStart);
        dest.writeInt(this.loopEnd);
        dest.writeByte(this.skip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isViewable ? (byte) 1 : (byte) 0);
    }

    public AudioPlayListItem() {
    }

    /**
     * Mirrors writeToParcel field for field; the == 1 tests match the 1/0 bytes written for each
     * boolean.
     */
    private AudioPlayListItem(Parcel in) {
        this.id = in.readInt();
        this.playListId = in.readInt();
        this.playListSectionId = in.readInt();
        this.playListSectionName = in.readString();
        this.isPlaying = in.readByte() == 1;
        this.isPreparing = in.readByte() == 1;
        this.cached = in.readByte() == 1;
        this.caching = in.readByte() == 1;
        this.queuedForCaching = in.readByte() == 1;
        // Passes Attachment's class loader so the nested object's class can be resolved during
        // unmarshalling.
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.songKeyName = in.readString();
        this.artworkUrl = in.readString();
        this.arrangementBpm = in.readFloat();
        this.sequence = in.readInt();
        this.sectionSequence = in.readInt();
        this.loopStart = in.readInt();
        this.loopEnd = in.readInt();
        this.skip = in.readByte() == 1;
        this.isViewable = in.readByte() == 1;
    }

    /**
     * Used by the platform to rebuild single items and to size arrays of them.
     */
    public static final Parcelable.Creator<AudioPlayListItem> CREATOR = new Parcelable.Creator<AudioPlayListItem>() {
        public AudioPlayListItem createFromParcel(Parcel source) {
            return new AudioPlayListItem(source);
        }

        public AudioPlayListItem[] newArray(int size) {
            return new AudioPlayListItem[size];
        }
    };
}
