package com.elrinix.pco.content.attachments;

import android.content.Context;

/*
Status updates about an attachment:

1. downloading status
2. downloaded and download failed status
3. downloaded at time
4. download progress
 */
public interface AttachmentStatusInterface
{
    void setDownloadingStatus(Context context, String attachmentId, boolean downloading);

    /**
     * Both flags are passed in one call so the two change together.
     */
    void setDownloadedAndDownloadFailed(Context context, String attachmentId, boolean downloaded, boolean downloadFailed);

    void setDownloadedAt(Context context, String attachmentId, String downloadedAt);

    void setDownloadProgress(Context context, String attachmentId, int progress);
}
