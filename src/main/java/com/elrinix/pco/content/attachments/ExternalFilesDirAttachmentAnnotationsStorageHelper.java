/*
 * Places each annotation's drawings file in the app's external files directory, in an
 * attachment_annotations subdirectory, named from the attachment id and user id.
 */
package com.elrinix.pco.content.attachments;

import android.content.Context;

import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExternalFilesDirAttachmentAnnotationsStorageHelper
        implements AttachmentAnnotationsStorageHelper
{

    private String TAG = ExternalFilesDirAttachmentAnnotationsStorageHelper.class.getSimpleName();

    /**
     * URL-encodes the id pair so it is a single safe filename. Example: attachment "a b/c" with
     * user 7 gives "a b/c_7", encoded to "a+b%2Fc_7", so the file is "ms_a+b%2Fc_7.dat".
     */
    private String generateFilenameForAttachmentAnnotation(AttachmentAnnotation attachmentAnnotation)
            throws UnsupportedEncodingException
    {
        String filenamePart1 = attachmentAnnotation.getAttachmentId()
                + "_" + attachmentAnnotation.getUserId();
        return "ms_" + URLEncoder.encode(filenamePart1, "UTF-8") + ".dat";
    }

    private synchronized File getAttachmentAnnotationsStorageDir(Context context)
    {
        // getExternalFilesDir returns null when shared storage is unavailable; new File(null,
        // name) then yields a path made of the filename alone.
        return context.getExternalFilesDir("attachment_annotations");
    }

    @Override
    public File getAttachmentAnnotationFile(AttachmentAnnotation attachmentAnnotation,
                                            Context context)
            throws UnsupportedEncodingException
    {
        return new File(getAttachmentAnnotationsStorageDir(context),
                generateFilenameForAttachmentAnnotation(attachmentAnnotation));
    }
}
