/*
 * Builds outgoing request bodies and reads responses for attachment-related models. Attribute-only
 * bodies are assembled by hand through createAttributesRequest, while full model bodies come from
 * the matching parser's toJson with a type name. Responses go through the inherited
 * parseJsonForSingleItem or parseJsonForMultipleItems, with the matching parser. The parsers and
 * the Gson instance are set at construction and only read afterwards.
 */
package com.elrinix.pco.parsing;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivities;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.AttachmentLastPlayedItems;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.File;
import com.elrinix.pco.models.Files;
import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.SkippedAttachment;
import com.elrinix.pco.models.SkippedAttachments;
import com.elrinix.pco.models.Skips;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.Zooms;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationActivities;
import com.elrinix.pco.models.annotations.AttachmentAnnotationActivity;
import com.elrinix.pco.models.annotations.AttachmentAnnotations;
import com.elrinix.pco.models.annotations.projects.Project;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.properties.TagAssignments;
import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

/**
 * Each JSON:API model type gets its own injected ApiParser. The annotation project is not JSON:API
 * and is read and written with plain Gson through its @SerializedName fields.
 */
public class GsonSharedApiParser extends BaseGsonApiParser implements SharedParser {

    /**
     * A TAG of its own labels the project-parsing log lines with this class rather than with
     * BaseGsonApiParser.
     */
    private static final String TAG = GsonSharedApiParser.class.getSimpleName();

    /**
     * Used only for Project, both to write it in createProjectJson and to read it in
     * parseProjectData, so the two stay symmetric.
     */
    private Gson gson = new Gson();

    /**
     * The generic pair ties each parser to its model and container, so the single-item helper
     * returns the model type and the multiple-item helper the container type.
     */
    private ApiParser<Attachment, Attachments> attachmentDataParser;
    private ApiParser<Tag, Tags> tagDataParser;
    private ApiParser<TagGroup, TagGroups> tagGroupDataParser;
    private ApiParser<AttachmentActivity, AttachmentActivities> attachmentActivityDataParser;
    private ApiParser<AttachmentLastPlayed, AttachmentLastPlayedItems> attachmentLastPlayedDataParser;
    private ApiParser<TagAssignment, TagAssignments> tagAssignmentDataParser;
    private ApiParser<Skip, Skips> skipDataParser;
    private ApiParser<SkippedAttachment, SkippedAttachments> skippedAttachmentDataParser;
    private ApiParser<AttachmentAnnotation, AttachmentAnnotations> attachmentAnnotationDataParser;
    private ApiParser<Zoom, Zooms> zoomDataParser;
    private ApiParser<AttachmentAnnotationActivity, AttachmentAnnotationActivities> attachmentAnnotationActivityDataParser;
    private ApiParser<File, Files> filesDataParser;

    /**
     * The parsers are stored without checks; a null one shows up only when a method uses it: parse
     * methods then log and return null, while the toJson-based create methods throw.
     */
    public GsonSharedApiParser(ApiParser<Attachment, Attachments> attachmentDataParser,
                               ApiParser<Tag, Tags> tagDataParser,
                               ApiParser<TagGroup, TagGroups> tagGroupDataParser,
                               ApiParser<AttachmentActivity, AttachmentActivities> attachmentActivityDataParser,
                               ApiParser<AttachmentLastPlayed, AttachmentLastPlayedItems> attachmentLastPlayedDataParser,
                               ApiParser<TagAssignment, TagAssignments> tagAssignmentDataParser,
                               ApiParser<Skip, Skips> skipDataParser,
                               ApiParser<SkippedAttachment, SkippedAttachments> skippedAttachmentDataParser,
                               ApiParser<AttachmentAnnotation, AttachmentAnnotations> attachmentAnnotationDataParser,
                               ApiParser<Zoom, Zooms> zoomDataParser,
                               ApiParser<AttachmentAnnotationActivity, AttachmentAnnotationActivities> attachmentAnnotationActivityDataParser,
                               ApiParser<File, Files> filesDataParser) {
        this.attachmentDataParser = attachmentDataParser;
        this.tagDataParser = tagDataParser;
        this.tagGroupDataParser = tagGroupDataParser;
        this.attachmentActivityDataParser = attachmentActivityDataParser;
        this.attachmentLastPlayedDataParser = attachmentLastPlayedDataParser;
        this.tagAssignmentDataParser = tagAssignmentDataParser;
        this.skipDataParser = skipDataParser;
        this.skippedAttachmentDataParser = skippedAttachmentDataParser;
        this.attachmentAnnotationDataParser = attachmentAnnotationDataParser;
        this.zoomDataParser = zoomDataParser;
        this.attachmentAnnotationActivityDataParser = attachmentAnnotationActivityDataParser;
        this.filesDataParser = filesDataParser;
    }

    /**
     * Wraps the attributes as {"data": {"attributes": {...}}}.
     */
    private String createAttributesRequest(JsonObject attributesJson) {
        JsonObject rootJson = new JsonObject();
        JsonObject dataJson = new JsonObject();
        dataJson.add("attributes", attributesJson);
        rootJson.add("data", dataJson);
        return rootJson.toString();
    }

    @Override
    public String createChordChartTransposeRequest(Attachment attachment, String transposePrompt) {
        // A null transposePrompt is written as a JSON null by addProperty, and the attachment
        // itself must not be null because its id is read.
        JsonObject attributesJson = new JsonObject();
        attributesJson.addProperty("attachment_id", attachment.getId());
        attributesJson.addProperty("transpose_prompt", transposePrompt);
        return createAttributesRequest(attributesJson);
    }

    /**
     * The id of the uploaded project file becomes the drawing's package_identifier.
     */
    @Override
    public String createDrawingRequest(String fileId) {
        JsonObject attributesJson = new JsonObject();
        // For example, fileId "f1" gives {"data":{"attributes":{"package_identifier":"f1"}}}.
        attributesJson.addProperty("package_identifier", fileId);
        return createAttributesRequest(attributesJson);
    }

    @Override
    public String createProjectJson(Project project) {
        // No data wrapper is added; the output is the project's own field layout.
        return gson.toJson(project);
    }

    @Override
    public String createSkipAttachmentRequest(boolean skip) {
        // false is sent too: createSkipAttachmentRequest(false) gives
        // {"data":{"attributes":{"skip":false}}}.
        JsonObject attributesJson = new JsonObject();
        attributesJson.addProperty("skip", skip);
        return createAttributesRequest(attributesJson);
    }

    @Override
    public String createSkipsRequest(Skip skip) {
        // Unlike the attribute-only bodies, the whole model is written by its parser; the second
        // argument is the type name handed to toJson, and the returned value's toString is the
        // body.
        return skipDataParser.toJson(skip, "Skip").toString();
    }

    @Override
    public String createUpdateAttachmentRequest(Attachment attachment) {
        // The full attachment goes out through attachmentDataParser, the same parser that reads
        // attachments back in.
        return attachmentDataParser.toJson(attachment, "Attachment").toString();
    }

    @Override
    public String createZoomRequest(Zoom zoom) {
        return zoomDataParser.toJson(zoom, "Zoom").toString();
    }

    @Override
    public AttachmentAnnotation parseAnnotationData(String data) {
        // The same parser serves parseAnnotationsData; only the helper chosen differs, by whether
        // the response holds one item or a list.
        return parseJsonForSingleItem(data, attachmentAnnotationDataParser);
    }

    @Override
    public AttachmentAnnotations parseAnnotationsData(String data) {
        return parseJsonForMultipleItems(data, attachmentAnnotationDataParser);
    }

    @Override
    public AttachmentActivity parseAttachmentActivityData(String data) {
        return parseJsonForSingleItem(data, attachmentActivityDataParser);
    }

    @Override
    public AttachmentAnnotationActivity parseAttachmentAnnotationActivityData(String data) {
        return parseJsonForSingleItem(data, attachmentAnnotationActivityDataParser);
    }

    @Override
    public Attachment parseAttachmentData(String data) {
        // A single attachment and a list of attachments, in parseAttachmentsData, both use
        // attachmentDataParser.
        return parseJsonForSingleItem(data, attachmentDataParser);
    }

    @Override
    public AttachmentLastPlayed parseAttachmentLastPlayedData(String data) {
        return parseJsonForSingleItem(data, attachmentLastPlayedDataParser);
    }

    @Override
    public Attachments parseAttachmentsData(String data) {
        return parseJsonForMultipleItems(data, attachmentDataParser);
    }

    @Override
    public Files parseFiles(String data) {
        // Files are read only as a list, through the container path.
        return parseJsonForMultipleItems(data, filesDataParser);
    }

    @Override
    public Project parseProjectData(String data) {
        // Project bypasses the base helpers, so it needs its own catch; any Gson failure is logged
        // and gives null, matching the other parse methods.
        try {
            return gson.fromJson(data, Project.class);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing annotation project: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public SkippedAttachments parseSkippedAttachmentData(String data) {
        // Read as a list: the result is the SkippedAttachments container even though the method
        // name is singular.
        return parseJsonForMultipleItems(data, skippedAttachmentDataParser);
    }

    @Override
    public Tags parseTagsData(String data) {
        // Tags come back only as a container; no single-tag parse is offered.
        return parseJsonForMultipleItems(data, tagDataParser);
    }

    @Override
    public Zoom parseZoomData(String data) {
        // A zoom is read as one item, the counterpart of the body built by createZoomRequest.
        return parseJsonForSingleItem(data, zoomDataParser);
    }

}
