/*
 * Deletes the PDF file that PDFUtils keeps for sharing, on a JobIntentService worker thread; every
 * intent does the same thing, whatever its action or extras.
 */
package com.elrinix.musicstand.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.utils.JobIdManager;

public class PdfSharingDeleteIntentService extends JobIntentService {

    public PdfSharingDeleteIntentService() {
        super();
    }

    public static void enqueueWork(Context context, Intent work) {

        enqueueWork(context, PdfSharingDeleteIntentService.class, JobIdManager.getJobId(8, 1), work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        deletePdfFile();
    }

    private void deletePdfFile() {
        // Uses the application context rather than the service itself.
        PDFUtils.getInstance().deleteSharedPdf(getApplicationContext());
    }
}
