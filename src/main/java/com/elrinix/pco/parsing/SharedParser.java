package com.elrinix.pco.parsing;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.Files;
import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.SkippedAttachments;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationActivity;
import com.elrinix.pco.models.annotations.AttachmentAnnotations;
import com.elrinix.pco.models.annotations.projects.Project;
import com.elrinix.pco.models.properties.Tags;

/**
 * Builds request bodies and parses responses for attachments, their zooms, skips and annotations,
 * and tags, which several APIs share. The parse methods return null when the data cannot be read.
 */
public interface SharedParser {

    String createChordChartTransposeRequest(Attachment attachment, String transposePrompt);

    String createDrawingRequest(String fileId);

    /**
     * The annotation project as plain JSON, before it is compressed for upload.
     */
    String createProjectJson(Project project);

    String createSkipAttachmentRequest(boolean skip);

    String createSkipsRequest(Skip skip);

    String createUpdateAttachmentRequest(Attachment attachment);

    String createZoomRequest(Zoom zoom);

    AttachmentAnnotation parseAnnotationData(String data);

    AttachmentAnnotations parseAnnotationsData(String data);

    AttachmentActivity parseAttachmentActivityData(String data);

    AttachmentAnnotationActivity parseAttachmentAnnotationActivityData(String data);

    Attachment parseAttachmentData(String data);

    AttachmentLastPlayed parseAttachmentLastPlayedData(String data);

    Attachments parseAttachmentsData(String data);

    Files parseFiles(String data);

    Project parseProjectData(String data);

    SkippedAttachments parseSkippedAttachmentData(String data);

    Tags parseTagsData(String data);

    Zoom parseZoomData(String data);

}
