/*
 * Holds one attachment's server fields together with local view state (offsets, zoom, zooms,
 * selected plan items) and download state, and passes them between Android components through a
 * Parcel. Classification helpers test attachmentType and filename suffixes, and visibility helpers
 * compare comma-separated type id lists. writeToParcel and the private Parcel constructor must
 * write and read the same fields in the same order. The transient fields parentId, skip,
 * transposeOverrideValue and originalKey are not written to the parcel. clone copies parentId but
 * not the other three, and it shares the zooms and selectedItems lists with the source.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Meets PdfAttachmentSummary by returning itself from getAttachment and a trimmed, extension-free
 * title from getPdfDisplayTitle.
 */
public class Attachment extends BaseModel implements Parcelable, PdfAttachmentSummary {

    /**
     * A local copy of the id that setId keeps in step with the value passed to the base model, so
     * getId and the base see the same id.
     */
    private String id;
    private String type;
    private String attachmentType;
    private String filename;
    private String url;
    private boolean streamable;
    private boolean webStreamable;
    private boolean downloadable;
    private boolean allowMp3Download;
    private String createdAt;
    private int createdById;
    private String updatedAt;
    private String contentType;
    private String secureLink;
    private int size;
    private int linkedObjectId;
    private String linkedObjectType;
    private String commaSeparatedPageOrder;
    private String commaSeparatedAttachmentTypeIds;
    private float offsetX;
    private float offsetY;
    private float zoom;
    /**
     * Written to and read from the parcel as a plain int, so the -1 default survives a round trip.
     */
    private int annotationUserId = -1;
    private String annotationAttachmentId;
    /**
     * Starts as an empty list rather than null because the Parcel constructor calls readTypedList,
     * which fills an existing list instead of creating one.
     */
    private List<Zoom> zooms = new ArrayList<>();
    private List<PlanItem> selectedItems = new ArrayList<>();
    private String remoteLink;
    private String expiresAt;
    private String partImageUrl;
    private String convertedUrl;
    private String apiLink;
    private boolean hasPreview;

    private int arrangementId;
    private int sequenceId;

    private boolean transposable;
    private boolean downloading;

    private int downloadProgress;
    private boolean downloaded;
    private boolean downloadFailed;
    private String downloadedAt;

    private String displayName;

    /**
     * Not written to the parcel, so a parceled copy comes back with 0. clone does copy it.
     */
    private transient int parentId;

    /**
     * A boxed Boolean, so getSkip returns null until it is set. It is neither parceled nor cloned.
     */
    private transient Boolean skip;
    private transient String transposeOverrideValue;
    private transient String originalKey;

    public Attachment() {
        super();
    }

    /**
     * Chains to the no-arg constructor first, then goes through the setId override so that both
     * the base id and the local copy are set.
     */
    public Attachment(String id) {
        this();

        setId(id);
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setParent(Parent parent) {

    }


    /**
     * Appends ":" and updatedAt only when updatedAt is non-empty. For example, url "a" with
     * updatedAt "b" gives "a:b", and a null or empty updatedAt gives just "a". Because of string
     * concatenation, a null url becomes the text "null".
     */
    public String generateCacheKey() {
        return url + (updatedAt != null && updatedAt.length() > 0 ? ":" + updatedAt : "");
    }

    @Override
    public void setId(String id) {
        // Calls the base implementation before storing the local copy, so both hold the same
        // value.
        super.setId(id);

        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getOriginalKey() {
        return originalKey;
    }

    public void setOriginalKey(String originalKey) {
        this.originalKey = originalKey;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Cuts at the last dot, so "song.v2.pdf" gives "song.v2" and ".hidden" gives "". A name with
     * no dot, or null, is returned unchanged.
     */
    public String getFilenameWithoutExtension() {
        return filename != null && filename.contains(".")
                ? filename.substring(0, filename.lastIndexOf('.'))
                : filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isStreamable() {
        return streamable;
    }

    public void setStreamable(boolean streamable) {
        this.streamable = streamable;
    }

    public boolean isWebStreamable() {
        return webStreamable;
    }

    public void setWebStreamable(boolean webStreamable) {
        this.webStreamable = webStreamable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isAllowMp3Download() {
        return allowMp3Download;
    }

    public void setAllowMp3Download(boolean allowMp3Download) {
        this.allowMp3Download = allowMp3Download;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreatedById() {
        return createdById;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSecureLink() {
        return secureLink;
    }

    public void setSecureLink(String secureLink) {
        this.secureLink = secureLink;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLinkedObjectId() {
        return linkedObjectId;
    }

    public void setLinkedObjectId(int linkedObjectId) {
        this.linkedObjectId = linkedObjectId;
    }

    public String getLinkedObjectType() {
        return linkedObjectType;
    }

    public void setLinkedObjectType(String linkedObjectType) {
        this.linkedObjectType = linkedObjectType;
    }

    public String getCommaSeparatedPageOrder() {
        return commaSeparatedPageOrder;
    }

    public void setCommaSeparatedPageOrder(String commaSeparatedPageOrder) {
        this.commaSeparatedPageOrder = commaSeparatedPageOrder;
    }

    public String getCommaSeparatedAttachmentTypeIds() {
        return commaSeparatedAttachmentTypeIds;
    }

    public void setCommaSeparatedAttachmentTypeIds(String commaSeparatedAttachmentTypeIds) {
        this.commaSeparatedAttachmentTypeIds = commaSeparatedAttachmentTypeIds;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    // -1 means no annotation user is set; fall back to the given user
    public int getLogicalAnnotationUserId(int userId) {
        if (annotationUserId == -1) {
            return userId;
        } else {
            return annotationUserId;
        }
    }

    public int getAnnotationUserId() {
        return annotationUserId;
    }

    public void setAnnotationUserId(int annotationUserId) {
        this.annotationUserId = annotationUserId;
    }

    /**
     * Only null falls back to this attachment's own id. An empty string is returned as it is.
     */
    public String getLogicalAnnotationAttachmentId() {
        if (annotationAttachmentId == null) {
            return id;
        } else {
            return annotationAttachmentId;
        }
    }

    public String getAnnotationAttachmentId() {
        return annotationAttachmentId;
    }

    public void setAnnotationAttachmentId(String annotationAttachmentId) {
        this.annotationAttachmentId = annotationAttachmentId;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect this attachment. A
     * clone shares the same list.
     */
    public List<Zoom> getZooms() {
        return zooms;
    }

    public void setZooms(List<Zoom> zooms) {
        this.zooms = zooms;
    }

    public List<PlanItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<PlanItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public String getRemoteLink() {
        return remoteLink;
    }

    public void setRemoteLink(String remoteLink) {
        this.remoteLink = remoteLink;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getPartImageUrl() {
        return partImageUrl;
    }

    public void setPartImageUrl(String partImageUrl) {
        this.partImageUrl = partImageUrl;
    }

    public String getConvertedUrl() {
        return convertedUrl;
    }

    public void setConvertedUrl(String convertedUrl) {
        this.convertedUrl = convertedUrl;
    }

    public String getApiLink() {
        return apiLink;
    }

    public void setApiLink(String apiLink) {
        this.apiLink = apiLink;
    }

    public boolean isHasPreview() {
        return hasPreview;
    }

    public void setHasPreview(boolean hasPreview) {
        this.hasPreview = hasPreview;
    }

    public int getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public boolean isTransposable() {
        return transposable;
    }

    public void setTransposable(boolean transposable) {
        this.transposable = transposable;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloadFailed() {
        return downloadFailed;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
    }

    public String getDownloadedAt() {
        return downloadedAt;
    }

    public void setDownloadedAt(String downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTransposeOverrideValue() {
        return transposeOverrideValue;
    }

    public void setTransposeOverrideValue(String transposeOverrideValue) {
        this.transposeOverrideValue = transposeOverrideValue;
    }

    public Boolean getSkip() {
        return skip;
    }

    public void setSkip(Boolean skip) {
        this.skip = skip;
    }

    /**
     * A case-sensitive prefix test, so any "AttachmentChart::" subtype counts. A null type gives
     * false.
     */
    public boolean isAttachmentChart() {
        return attachmentType == null? false : attachmentType.startsWith("AttachmentChart::");
    }

    /**
     * Exact matches on three chart subtypes. Each of them also satisfies isAttachmentChart.
     */
    public boolean isEditable() {
        return attachmentType != null
                && (TextUtils.equals(attachmentType, "AttachmentChart::Lyric")
                || TextUtils.equals(attachmentType, "AttachmentChart::Number")
                || TextUtils.equals(attachmentType, "AttachmentChart::Numeral"));
    }

    /**
     * Trims the display name, then removes the suffix if the lower-cased text ends with it. The
     * suffix is compared against lower-cased text, so it only matches when given in lower case.
     * Example: " Chart.PDF " with ".pdf" becomes "Chart.PDF", and its lower-case form "chart.pdf"
     * ends with the suffix at index 5, giving "Chart". A null name returns null.
     */
    public String getFormattedDisplayName(String suffix) {
        String formatted = displayName;
        if (formatted != null) {
            formatted = formatted.trim();
            if(formatted.toLowerCase().endsWith(suffix)) {
                formatted = formatted.substring(0, formatted.toLowerCase().lastIndexOf(suffix));
            }
        }
        return formatted;
    }

    /**
     * Applies the same trim and suffix removal as getFormattedDisplayName, but to filename. For
     * example, "a.pdf" with ".pdf" gives "a".
     */
    public String getFormattedFileName(String suffix) {
        String formatted = filename;
        if (formatted != null) {
            formatted = formatted.trim();
            if(formatted.toLowerCase().endsWith(suffix)) {
                formatted = formatted.substring(0, formatted.toLowerCase().lastIndexOf(suffix));
            }
        }
        return formatted;
    }

    @Override
    public String getPdfDisplayTitle() {
        // Falls back to the filename only when displayName is null. A blank display name such as "
        // " trims to "" and is returned as "", with no fallback.
        String formattedDisplayName = getFormattedDisplayName(".pdf");
        return formattedDisplayName == null ? getFormattedFileName(".pdf") : formattedDisplayName;
    }

    /**
     * Requires a non-null filename as well as an exact type match. The same type with a null
     * filename gives false.
     */
    public boolean isRehearsalMix() {
        return filename != null
                && attachmentType != null
                && attachmentType.equals("AttachmentRehearsalMix");
    }

    public boolean isRehearsalMixV2() {
        return filename != null
                && attachmentType != null
                && attachmentType.equals("AttachmentRehearsalMixV2");
    }

    /**
     * The suffix check is case-insensitive, so "Take.MP3" counts. Only these six extensions are
     * accepted.
     */
    private boolean isAudioFile() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().endsWith(".m4a")
                || filename.toLowerCase().endsWith(".mp3")
                || filename.toLowerCase().endsWith(".aac")
                || filename.toLowerCase().endsWith(".3gp")
                || filename.toLowerCase().endsWith(".wav")
                || filename.toLowerCase().endsWith(".aiff");
    }

    /**
     * Decided from the filename suffix alone; contentType is not consulted.
     */
    public boolean isPdf() {
        return filename != null && filename.toLowerCase().endsWith(".pdf");
    }

    public boolean isYouTube() {
        // Comparing from the constant side means a null attachmentType gives false instead of
        // throwing.
        return "AttachmentYoutube".equals(attachmentType);
    }

    /**
     * Both filename and attachmentType must be non-null, even for an audio suffix. For example,
     * "a.mp3" with a null type gives false.
     */
    public boolean isExpandedAudio() {
        return filename != null
                && attachmentType != null
                && (isAudioFile()
                || isRehearsalMix()
                || isRehearsalMixV2());
    }

    /**
     * Without group permissions every attachment is viewable. With them, an attachment that has no
     * type ids is viewable to everyone, a user with no type ids sees only such attachments, and
     * otherwise one shared id is enough.
     */
    public boolean isViewableForUserTypes(boolean subscriptionHasGroupPermissions, String userTypeIds) {
        if (!subscriptionHasGroupPermissions) {
            return true;
        } else {
            boolean attachmentHasNoTypeIds = commaSeparatedAttachmentTypeIds == null || commaSeparatedAttachmentTypeIds.equals("");
            boolean userHasNoTypeIds = userTypeIds == null || userTypeIds.equals("");

            if (attachmentHasNoTypeIds) {
                return true;
            } else if (userHasNoTypeIds) {
                // At this point attachmentHasNoTypeIds is already false, so this branch always
                // returns false.
                return attachmentHasNoTypeIds;
            } else {
                // Splitting on commas with surrounding whitespace gives "1, 2" and "2,3" the lists
                // ["1","2"] and ["2","3"], which share "2" and so return true. Leading or trailing
                // spaces on the whole string are kept, so " 1" does not equal "1".
                List <String> attachmentTypeIdsList = Arrays.asList(commaSeparatedAttachmentTypeIds.split("\\s*,\\s*"));
                List <String> userTypeIdsList = Arrays.asList(userTypeIds.split("\\s*,\\s*"));
                boolean viewable = false;
                // A linear search that stops at the first attachment id also found in the user's
                // list.
                for (String id : attachmentTypeIdsList) {
                    if (userTypeIdsList.contains(id)) {
                        viewable = true;
                        break;
                    }
                }
                return viewable;
            }
        }
    }

    public boolean isViewableForUserPlanPermissions(String planPermission) {
        // The result depends only on the argument and the fixed level 4 passed to
        // PermissionHelper, not on any field of this attachment.
        return PermissionHelper.permissionIsAtLeastLevel(planPermission, 4);
    }

    @Override
    public String toString() {
        // Includes the transient fields as well, so the output shows state that parceling drops.
        return "Attachment{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", attachmentType='" + attachmentType + '\'' +
                ", filename='" + filename + '\'' +
                ", url='" + url + '\'' +
                ", streamable=" + streamable +
                ", webStreamable=" + webStreamable +
                ", downloadable=" + downloadable +
                ", allowMp3Download=" + allowMp3Download +
                ", createdAt='" + createdAt + '\'' +
                ", createdById=" + createdById +
                ", updatedAt='" + updatedAt + '\'' +
                ", contentType='" + contentType + '\'' +
                ", secureLink='" + secureLink + '\'' +
                ", size=" + size +
                ", linkedObjectId=" + linkedObjectId +
                ", linkedObjectType='" + linkedObjectType + '\'' +
                ", commaSeparatedPageOrder='" + commaSeparatedPageOrder + '\'' +
                ", commaSeparatedAttachmentTypeIds='" + commaSeparatedAttachmentTypeIds + '\'' +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", zoom=" + zoom +
                ", annotationUserId=" + annotationUserId +
                ", annotationAttachmentId='" + annotationAttachmentId + '\'' +
                ", zooms=" + zooms +
                ", selectedItems=" + selectedItems +
                ", remoteLink='" + remoteLink + '\'' +
                ", expiresAt='" + expiresAt + '\'' +
                ", partImageUrl='" + partImageUrl + '\'' +
                ", convertedUrl='" + convertedUrl + '\'' +
                ", apiLink='" + apiLink + '\'' +
                ", hasPreview=" + hasPreview +
                ", arrangementId=" + arrangementId +
                ", sequenceId=" + sequenceId +
                ", transposable=" + transposable +
                ", downloading=" + downloading +
                ", downloadProgress=" + downloadProgress +
                ", downloaded=" + downloaded +
                ", downloadFailed=" + downloadFailed +
                ", downloadedAt='" + downloadedAt + '\'' +
                ", displayName='" + displayName + '\'' +
                ", parentId=" + parentId +
                ", skip=" + skip +
                ", transposeOverrideValue='" + transposeOverrideValue + '\'' +
                ", originalKey='" + originalKey + '\'' +
                '}';
    }

    @Override
    public Attachment getAttachment() {
        // Lets PdfAttachmentSummary callers reach the full model without a cast.
        return this;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. Adding, removing or
        // reordering a field on only one side shifts every later read. parentId, skip,
        // transposeOverrideValue and originalKey are not written.
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.attachmentType);
        dest.writeString(this.filename);
        dest.writeString(this.url);
        // Booleans are stored as a 1 or 0 byte, and the reader treats only 1 as true.
        dest.writeByte((byte) (this.streamable ? 1 : 0));
        dest.writeByte((byte) (this.webStreamable ? 1 : 0));
        dest.writeByte((byte) (this.downloadable ? 1 : 0));
        dest.writeByte((byte) (this.allowMp3Download ? 1 : 0));
        dest.writeString(this.createdAt);
        dest.writeInt(this.createdById);
        dest.writeString(this.updatedAt);
        dest.writeString(this.contentType);
        dest.writeString(this.secureLink);
        dest.writeInt(this.size);
        dest.writeInt(this.linkedObjectId);
        dest.writeString(this.linkedObjectType);
        dest.writeString(this.commaSeparatedPageOrder);
        dest.writeString(this.commaSeparatedAttachmentTypeIds);
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeFloat(this.zoom);
        dest.writeInt(this.annotationUserId);
        dest.writeString(this.annotationAttachmentId);
        // Each element is written through its own Parcelable code. The reader rebuilds elements
        // with Zoom.CREATOR and PlanItem.CREATOR.
        dest.writeTypedList(this.zooms);
        dest.writeTypedList(this.selectedItems);
        dest.writeString(this.remoteLink);
        dest.writeString(this.expiresAt);
        dest.writeString(this.partImageUrl);
        dest.writeString(this.convertedUrl);
        dest.writeString(this.apiLink);
        dest.writeByte((byte) (this.hasPreview ? 1 : 0));
        dest.writeInt(this.arrangementId);
        dest.writeInt(this.sequenceId);
        dest.writeByte((byte) (this.transposable ? 1 : 0));
        dest.writeByte((byte) (this.downloading ? 1 : 0));
        dest.writeInt(this.downloadProgress);
        dest.writeByte((byte) (this.downloaded ? 1 : 0));
        dest.writeByte((byte) (this.downloadFailed ? 1 : 0));
        dest.writeString(this.downloadedAt);
        dest.writeString(this.displayName);
    }

    @Override
    public Attachment clone() {
        Attachment clone =  new Attachment();
        // Goes through the setId override so that the base id is set as well as the local copy.
        clone.setId(this.id);
        clone.setType(this.type);
        clone.setAttachmentType(this.attachmentType);
        clone.setFilename(this.filename);
        clone.setUrl(this.url);
        clone.setStreamable(this.streamable);
        clone.setWebStreamable(this.webStreamable);
        clone.setDownloadable(this.downloadable);
        clone.setAllowMp3Download(this.allowMp3Download);
        clone.setCreatedAt(this.createdAt);
        clone.setCreatedById(this.createdById);
        clone.setUpdatedAt(this.updatedAt);
        clone.setContentType(this.contentType);
        clone.setSecureLink(this.secureLink);
        clone.setSize(this.size);
        clone.setLinkedObjectId(this.linkedObjectId);
        clone.setLinkedObjectType(this.linkedObjectType);
        clone.setCommaSeparatedPageOrder(this.commaSeparatedPageOrder);
        clone.setCommaSeparatedAttachmentTypeIds(this.commaSeparatedAttachmentTypeIds);
        clone.setOffsetX(this.offsetX);
        clone.setOffsetY(this.offsetY);
        clone.setZoom(this.zoom);
        clone.setAnnotationUserId(this.annotationUserId);
        clone.setAnnotationAttachmentId(this.annotationAttachmentId);
        clone.setZooms(this.zooms);
        clone.setSelectedItems(this.selectedItems);
        clone.setRemoteLink(this.remoteLink);
        clone.setExpiresAt(this.expiresAt);
        clone.setPartImageUrl(this.partImageUrl);
        clone.setConvertedUrl(this.convertedUrl);
        clone.setApiLink(this.apiLink);
        clone.setHasPreview(this.hasPreview);
        clone.setArrangementId(this.arrangementId);
        clone.setSequenceId(this.sequenceId);
        clone.setTransposable(this.transposable);
        clone.setDownloading(this.downloading);
        // Copied even though parceling is the only other place this value travels.
        clone.setDownloadProgress(this.downloadProgress);
        clone.setDownloaded(this.downloaded);
        clone.setDownloadFailed(this.downloadFailed);
        clone.setDownloadedAt(this.downloadedAt);
        clone.setParentId(this.parentId);
        clone.setDisplayName(this.displayName);
        return clone;
    }

    /**
     * Calls this() first so that fields with initializers, including the two lists filled below,
     * are ready before reading. The id goes through setId so the base model gets it too. Other
     * fields are assigned directly.
     */
    private Attachment(Parcel in) {
        this();
        this.setId(in.readString());
        this.type = in.readString();
        this.attachmentType = in.readString();
        this.filename = in.readString();
        this.url = in.readString();
        this.streamable = in.readByte() == 1;
        this.webStreamable = in.readByte() == 1;
        this.downloadable = in.readByte() == 1;
        this.allowMp3Download = in.readByte() == 1;
        this.createdAt = in.readString();
        this.createdById = in.readInt();
        this.updatedAt = in.readString();
        this.contentType = in.readString();
        this.secureLink = in.readString();
        this.size = in.readInt();
        this.linkedObjectId = in.readInt();
        this.linkedObjectType = in.readString();
        this.commaSeparatedPageOrder = in.readString();
        this.commaSeparatedAttachmentTypeIds = in.readString();
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.zoom = in.readFloat();
        this.annotationUserId = in.readInt();
        this.annotationAttachmentId = in.readString();
        // Fills the list created by the field initializer. This must come after the annotation id
        // and before remoteLink to mirror the write order.
        in.readTypedList(this.zooms, Zoom.CREATOR);
        in.readTypedList(this.selectedItems, PlanItem.CREATOR);
        this.remoteLink = in.readString();
        this.expiresAt = in.readString();
        this.partImageUrl = in.readString();
        this.convertedUrl = in.readString();
        this.apiLink = in.readString();
        this.hasPreview = in.readByte() == 1;
        this.arrangementId = in.readInt();
        this.sequenceId = in.readInt();
        this.transposable = in.readByte() == 1;
        this.downloading = in.readByte() == 1;
        this.downloadProgress = in.readInt();
        this.downloaded = in.readByte() == 1;
        this.downloadFailed = in.readByte() == 1;
        this.downloadedAt = in.readString();
        this.displayName = in.readString();
    }

    /**
     * Parcel uses this to rebuild instances through the private constructor and to allocate typed
     * arrays. Parcelable requires it to be public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
