/*
 * Declares where the file holding an annotation's canvas drawings is kept; building the filename
 * may throw UnsupportedEncodingException.
 */
package com.elrinix.pco.content.attachments;

import android.content.Context;

import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.io.File;
import java.io.UnsupportedEncodingException;

public interface AttachmentAnnotationsStorageHelper
{

    File getAttachmentAnnotationFile(AttachmentAnnotation attachmentAnnotation,
                                     Context context)
            throws UnsupportedEncodingException;

}
