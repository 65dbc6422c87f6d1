package com.elrinix.pco.api.organization;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.File;
import com.elrinix.pco.models.Files;
import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.SkippedAttachment;
import com.elrinix.pco.models.Zoom;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationActivity;
import com.elrinix.pco.models.annotations.AttachmentAnnotations;
import com.elrinix.pco.models.annotations.projects.Project;
import com.elrinix.pco.parsing.SharedParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Every call catches its own exceptions and logs them, so failures reach callers as null, or 0 for
 * calls that return a status code, never as thrown exceptions.
 */
public class OnlineAttachmentApi extends BaseApi implements AttachmentApi {

    private String TAG = OnlineAttachmentApi.class.getSimpleName();

    private ApiClient apiClient;
    private SharedParser sharedParser;

    public OnlineAttachmentApi(ApiClient apiClient,
                               SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.sharedParser = sharedParser;
    }

    @Override
    public ApiResponseWrapper addAttachmentAnnotation(Context context, String attachmentId, AttachmentAnnotation annotation) {
        ApiResponseWrapper response = null;
        try {
            // A drawing is saved in two steps: the project is uploaded as a file, then a drawing
            // record pointing at that file id is created. If the upload fails, no drawing request
            // is sent.
            Files f = uploadAttachmentAnnotationFile(context, annotation);
            if (f != null && f.getDataItemList() != null && f.getDataItemList().size() > 0) {
                // Only the first returned file is used; any others are ignored.
                File pcoFile = (File)f.getDataItemList().get(0);
                String requestContent = sharedParser.createDrawingRequest(pcoFile.getStringId());
                String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "/drawings/";
                ApiResponseWithStatus rws = apiClient.doPost(context,
                        requestUrl,
                        requestContent,
                        "application/json",
                        "application/json");
                // Unlike the zoom calls, a non-success status returns null instead of a wrapper
                // carrying the status code.
                if (ApiUtils.getInstance().apiCallSuccessful(rws.responseCode)) {
                    AttachmentAnnotation responseAnnotation = sharedParser.parseAnnotationData(rws.responseData);
                    response = new ApiResponseWrapper(rws.responseCode, responseAnnotation);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error adding attachment annotation: " + e.getMessage());
        }
        return response;
    }

    @Override
    public ApiResponseWrapper addAttachmentZoom(Context context, String attachmentId, Zoom zoom) {
        ApiResponseWrapper response = null;
        try {
            String requestContent = sharedParser.createZoomRequest(zoom);
            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "/zooms";
            ApiResponseWithStatus rws = apiClient.doPost(context,
                    requestUrl,
                    requestContent,
                    "application/json",
                    "application/json");
            Zoom responseZoom = null;
            // On a non-success status the wrapper still carries the status code with a null zoom;
            // null is returned only when an exception is thrown.
            if (ApiUtils.getInstance().apiCallSuccessful(rws.responseCode)) {
                responseZoom = sharedParser.parseZoomData(rws.responseData);
            }
            response = new ApiResponseWrapper(rws.responseCode, responseZoom);
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add attachment zoom: " + e.getMessage(), e);
        }
        return response;
    }

    @Override
    public int deleteAttachmentAnnotation(Context context, String attachmentId, AttachmentAnnotation annotation) {
        int response = 0;
        try {
            // Returns the HTTP status code, or 0 when the request throws, so 0 never comes from
            // the server itself.
            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "/drawings/" + annotation.getId();
            ApiResponseWithStatus rws = apiClient.doDelete(context, requestUrl);
            response = rws.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to delete attachment annotation: " + e.getMessage(), e);
            response = 0;
        }
        return response;
    }

    @Override
    public Attachment getAttachment(Context context, String attachmentId) {
        Attachment response = null;
        String responseData = null;
        try {
            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "?include=zooms";
            ApiResponseWithStatus rws = apiClient.doGet(context, requestUrl);
            responseData = rws.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get attachment with URL: " + e.getMessage(), e);
        }
        // The body is parsed whatever the status code, so an error body reaches the parser and may
        // yield an object or null.
        if (responseData != null) {
            response = sharedParser.parseAttachmentData(responseData);
        }
        return response;
    }

    @Override
    public Project getAttachmentAnnotationDrawings(Context context, String attachmentId, String annotationId) {
        Project response = null;
        AttachmentAnnotationActivity attachmentActivity = openAttachmentAnnotation(context, attachmentId, annotationId);
        if (attachmentActivity != null) {
            InputStream is = null;
            try {
                is = apiClient.doGetStreamForAttachment(context, attachmentActivity.getUrl());

                // The drawing data is zlib-compressed JSON
                InflaterInputStream iis = new InflaterInputStream(is, new Inflater(false));
                Reader reader = new InputStreamReader(iis, "UTF-8");
                char[] arr = new char[8 * 1024];
                StringBuilder buffer = new StringBuilder();
                int numCharsRead;
                // read returns -1 only at end of stream; a read of 0 chars just appends nothing
                // and loops.
                while ((numCharsRead = reader.read(arr, 0, arr.length)) >= 0) {
                    buffer.append(arr, 0, numCharsRead);
                }
                // An empty body yields null rather than an empty project.
                if (buffer.length() > 0) {
                    response = sharedParser.parseProjectData(buffer.toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting attachment annotation drawings for attachment annotation " + annotationId + ", error=" + e.getMessage());
            } finally {
                // Closing the underlying stream is enough to release the connection; errors on
                // close are ignored so they cannot replace the parsed result.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        // Nothing more to do if closing fails
                    }
                }
            }
        }
        return response;
    }

    @Override
    public List<AttachmentAnnotation> getAttachmentAnnotations(Context context, String attachmentId) {
        List<AttachmentAnnotation> result = new ArrayList<>();
        // Pages are followed through each response's next link until none is left. A failed
        // request anywhere discards every page already gathered and returns null, so callers never
        // get a partial list from a network error. A page that fails to parse ends the loop but
        // keeps the pages gathered so far.
        String nextLink = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "/drawings/";
        AttachmentAnnotations response = new AttachmentAnnotations();
        response.setNextLink(nextLink);
        String responseData = null;
        while (response != null && response.getNextLink() != null) {
            try {
                ApiResponseWithStatus rws = apiClient.doGet(context, response.getNextLink());
                responseData = rws.responseData;
            } catch (Exception e) {
                responseData = null;
                Log.e(TAG, "Error executing request to get attachment annotations: " + e.getMessage(), e);
            }
            if (responseData != null) {
                response = sharedParser.parseAnnotationsData(responseData);
                if (response != null) {
                    result.addAll(response.getDataItemList());
                }
            } else {
                result = null;
                response = null;
            }
        }
        return result;
    }

    @Override
    public String getAttachmentPlayed(Context context, Attachment a) {
        String response = null;
        String responseData = null;

        try {
            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + a.getApiLink() + "/last_played";
            // Reading the last played time is a POST with an empty body; the result is the parsed
            // last played value, or null on any failure.
            ApiResponseWithStatus rws = apiClient.doPost(context, requestUrl, ApiUtils.getInstance().emptyApiRequestBody(), "application/json", "application/json");
            responseData = rws.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get attachment last played: " + e.getMessage(), e);
        }
        if (responseData != null) {
            AttachmentLastPlayed alp = sharedParser.parseAttachmentLastPlayedData(responseData);
            if (alp != null) {
                response = alp.getLastPlayedOn();
            }
        }
        return response;
    }

    @Override
    public List<Attachment> getSkippedAttachments(Context context, int organizationId, List<Attachment> attachments, int folderId) {
        List<Attachment> response = null;
        String responseData = null;
        try {
            // Locale.US keeps the organization id formatted with ASCII digits whatever the device
            // locale.
            String requestUrl = String.format(Locale.US, AttachmentApiConstants.API_REQUEST_GET_SKIPPED_ATTACHMENTS(), organizationId);
            Skip s = Skip.createSkip(attachments, folderId);
            String requestContent = sharedParser.createSkipsRequest(s);
            ApiResponseWithStatus rws = apiClient.doPost(context, requestUrl, requestContent, "application/json", "application/json");
            responseData = rws.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get attachment skips: " + e.getMessage(), e);
        }
        if (responseData != null) {
            BaseModelContainer s = sharedParser.parseSkippedAttachmentData(responseData);
            if (s != null) {
                // Returns null if the request or parse fails, and an empty list when nothing is
                // skipped. Each returned Attachment has only its id set.
                response = new ArrayList<>();
                for (SkippedAttachment sa : (List<SkippedAttachment>) s.getDataItemList()) {
                    Attachment a = new Attachment();
                    a.setId(sa.getAttachmentId());
                    response.add(a);
                }
            }
        }
        return response;
    }

    @Override
    public AttachmentActivity getTransposedUrl(Context context, Attachment a, String serviceTypeId) {
        AttachmentActivity response = null;
        String responseData = null;
        try {
            String requestUrl = AttachmentApiConstants.API_REQUEST_GET_TRANSPOSED_ATTACHMENT_URL();
            String requestContent = sharedParser.createChordChartTransposeRequest(a, serviceTypeId);
            ApiResponseWithStatus rws = apiClient.doPost(context, requestUrl, requestContent, "application/json", "application/json");
            responseData = rws.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get attachment activity: " + e.getMessage(), e);
        }
        if (responseData != null) {
            response = sharedParser.parseAttachmentActivityData(responseData);
        }
        return response;
    }

    @Override
    public AttachmentActivity openAttachment(Context context, Attachment a) {
        AttachmentActivity response = null;
        String responseData = null;
        try {
            // Attachments with a preview are opened through the preview endpoint instead of the
            // open endpoint.
            String requestType = a.isHasPreview() ? "/preview" : "/open";
            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + a.getApiLink() + requestType;
            ApiResponseWithStatus rws = apiClient.doPost(context, requestUrl, ApiUtils.getInstance().emptyApiRequestBody(), "application/json", "application/json");
            responseData = rws.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get attachment activity: " + e.getMessage(), e);
        }
        if (responseData != null) {
            response = sharedParser.parseAttachmentActivityData(responseData);
        }
        return response;
    }

    /**
     * Handles getting the attachment annotation url to download it from
     *
     * @param context the context to be passed through to doPost
     * @param attachmentId the attachment id
     * @param annotationId the attachment annotation id
     *
     * @return an AttachmentAnnotationActivity object containing the annotation data
     */
    public AttachmentAnnotationActivity openAttachmentAnnotation(Context context, String attachmentId, String annotationId) {
        // Null when the request throws or the response has no body; the returned activity's URL is
        // where the compressed drawing data is fetched from.
        AttachmentAnnotationActivity response = null;
        String responseData = null;
        try {
            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "/drawings/" + annotationId + "/open";
            String requestContent = ApiUtils.getInstance().emptyApiRequestBody();

            ApiResponseWithStatus rws = apiClient.doPost(context, requestUrl, requestContent, "application/json", "application/json");
            responseData = rws.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to open attachment annotation: " + e.getMessage(), e);
        }
        if (responseData != null) {
            response = sharedParser.parseAttachmentAnnotationActivityData(responseData);
        }
        return response;
    }

    /* Handles files API call to upload a file
     *
     * File uploads utilize a multipart/form-data request; the annotation project is sent as zlib-compressed JSON
     *
     * @param c the context to be passed through to doMultipartPost
     * @param attachmentAnnotation the annotation to upload
     *
     * @return the Files object returned by the server (if the call is successful), otherwise null
     * */
    private Files uploadAttachmentAnnotationFile(Context c, AttachmentAnnotation attachmentAnnotation) {
        Files response = null;

        /* create the project to persist */
        Project p = Project.createProjectFromAttachmentAnnotation(attachmentAnnotation, null);

        // A default Deflater writes zlib-format output, which the reader of drawings inflates with
        // Inflater(false). The stream compresses lazily while the multipart body is written and is
        // closed by try-with-resources even if the upload throws.
        try (DeflaterInputStream dis = new DeflaterInputStream(
                new ByteArrayInputStream(sharedParser.createProjectJson(p).getBytes("UTF-8")),
                new Deflater())) {
            String requestUrl = OrganizationApiConstants.API_REQUEST_UPLOAD_FILE();
            // Only the id pair is URL-encoded; the suffix is fixed. For attachment id 12 and user
            // id 34 the name is "12_34_drawing.zlib".
            String fileName = URLEncoder.encode(attachmentAnnotation.getAttachmentId() + "_" + attachmentAnnotation.getUserId(), "UTF-8") + "_drawing.zlib";

            ApiResponseWithStatus rws = apiClient.doMultipartPost(c, requestUrl, dis, "file", fileName, "application/zlib", null);
            // A non-success status leaves the result null, so callers cannot tell an HTTP error
            // from an exception.
            if (ApiUtils.getInstance().apiCallSuccessful(rws.responseCode)) {
                response = sharedParser.parseFiles(rws.responseData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to upload attachment annotation file: " + e.getMessage(), e);
        }
        return response;
    }

    @Override
    public int reorderAttachmentPages(Context context, Attachment a) {
        int response = 0;
        try {
            String requestContent = sharedParser.createUpdateAttachmentRequest(a);
            // The whole attachment is PATCHed, so the request carries whatever
            // createUpdateAttachmentRequest puts in it, not only the page order. The status code
            // is returned, or 0 on an exception.
            ApiResponseWithStatus rws = apiClient.doPatch(context,
                    AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + a.getApiLink(),
                    requestContent,
                    "application/json",
                    "application/json");
            response = rws.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update attachment page order: " + e.getMessage(), e);
        }
        return response;
    }

    @Override
    public int setAttachmentSkipped(Context context, Attachment a, boolean skip) {
        int response = 0;
        ApiResponseWithStatus rws = null;
        try {

            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + a.getApiLink() + "/skip";
            // The same endpoint both sets and clears the skip; the flag in the body decides which.
            String requestContent = this.sharedParser.createSkipAttachmentRequest(skip);
            rws = apiClient.doPost(context, requestUrl, requestContent, "application/json", "application/json");
            response = rws.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to set attachment skip: " + e.getMessage(), e);
        }
        return response;
    }

    @Override
    public ApiResponseWrapper updateAttachmentAnnotation(Context context, String attachmentId, AttachmentAnnotation annotation) {
        ApiResponseWrapper response = null;
        try {
            // Each update uploads a new file and PATCHes the existing drawing to point at it; the
            // annotation id selects which drawing.
            Files f = uploadAttachmentAnnotationFile(context, annotation);
            if (f != null && f.getDataItemList() != null && f.getDataItemList().size() > 0) {
                File pcoFile = (File)f.getDataItemList().get(0);
                String requestContent = sharedParser.createDrawingRequest(pcoFile.getStringId());
                String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "/drawings/" + annotation.getId();
                ApiResponseWithStatus rws = apiClient.doPatch(context,
                        requestUrl,
                        requestContent,
                        "application/json",
                        "application/json");
                if (ApiUtils.getInstance().apiCallSuccessful(rws.responseCode)) {
                    AttachmentAnnotation responseAnnotation = sharedParser.parseAnnotationData(rws.responseData);
                    response = new ApiResponseWrapper(rws.responseCode, responseAnnotation);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating attachment annotation: " + e.getMessage());
        }
        return response;
    }

    @Override
    public ApiResponseWrapper updateAttachmentZoom(Context context, String attachmentId, Zoom zoom) {
        ApiResponseWrapper response = null;
        try {
            String requestContent = sharedParser.createZoomRequest(zoom);
            String requestUrl = AttachmentApiConstants.API_REQUEST_ATTACHMENT_API_LINK_PREFIX() + attachmentId + "/zooms/" + zoom.getId();
            ApiResponseWithStatus rws = apiClient.doPatch(context,
                    requestUrl,
                    requestContent,
                    "application/json",
                    "application/json");
            Zoom responseZoom = null;
            // As with adding, a failed status gives a wrapper with the code and a null zoom, and
            // only an exception gives null.
            if (ApiUtils.getInstance().apiCallSuccessful(rws.responseCode)) {
                responseZoom = sharedParser.parseZoomData(rws.responseData);
            }
            response = new ApiResponseWrapper(rws.responseCode, responseZoom);
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update attachment zoom: " + e.getMessage(), e);
        }
        return response;
    }
}
