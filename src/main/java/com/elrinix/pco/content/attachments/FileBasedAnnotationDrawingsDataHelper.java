/*
 * Keeps an annotation's canvases as a JSON list in the file the storage helper picks for that
 * annotation, using Gson. Reading and writing catch every exception and only log its message, so
 * callers never see a failure.
 */
package com.elrinix.pco.content.attachments;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.projects.Canvas;
import com.elrinix.pco.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FileBasedAnnotationDrawingsDataHelper implements AnnotationDrawingsDataHelper {

    private static final String TAG = FileBasedAnnotationDrawingsDataHelper.class
            .getSimpleName();

    private Gson gson = new Gson();

    /**
     * Captures the generic type so Gson builds Canvas elements; a raw List would deserialize into
     * generic maps.
     */
    private Type listOfCanvases = new TypeToken<List<Canvas>>() {
    }.getType();

    private AttachmentAnnotationsStorageHelper attachmentAnnotationsStorageHelper;


    public FileBasedAnnotationDrawingsDataHelper(
            AttachmentAnnotationsStorageHelper attachmentAnnotationsStorageHelper) {
        this.attachmentAnnotationsStorageHelper = attachmentAnnotationsStorageHelper;
    }

    @Override
    public List<Canvas> getAnnotationDrawings(AttachmentAnnotation attachmentAnnotation,
                                              Context context) {
        List<Canvas> canvases = null;
        try {
            String data = FileUtils.getFileContentAsString(
                    attachmentAnnotationsStorageHelper.getAttachmentAnnotationFile(
                            attachmentAnnotation, context), "UTF-8");
            // An empty or missing-content file skips parsing and falls through to the empty list
            // below.
            if (!TextUtils.isEmpty(data)) {
                canvases = gson.fromJson(data, listOfCanvases);
            }
        } catch (Exception e) {
            Log.e(TAG,
                    "Error encountered while getting attachment annotation drawings: " + e.getMessage());
        }
        // Parse errors, read errors and JSON "null" all end here, so the result is never null.
        if (canvases == null) {
            canvases = new ArrayList<Canvas>();
        }
        return canvases;
    }

    @Override
    public void saveAnnotationDrawings(List<Canvas> canvases,
                                       AttachmentAnnotation attachmentAnnotation,
                                       Context context) {
        try {
            // Null canvases serialize to "null", which reads back as an empty list through the
            // null check in getAnnotationDrawings.
            String canvasesAsJson = gson.toJson(canvases, listOfCanvases);
            File annotationFile
                    = attachmentAnnotationsStorageHelper.getAttachmentAnnotationFile(
                    attachmentAnnotation, context);
            // The whole file is rewritten with the JSON; write errors are only logged.
            FileUtils.writeStringToFile(canvasesAsJson, annotationFile,
                    "UTF-8");
        } catch (Exception e) {
            Log.e(TAG,
                    "Error encountered while saving attachment annotation drawings: " + e.getMessage());
        }
    }
}
