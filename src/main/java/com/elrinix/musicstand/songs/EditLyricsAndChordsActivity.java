/*
 * Hosts the React Native "EditLyricsAndChords" screen for one song arrangement, passing the song
 * and arrangement IDs from the launching intent as string launch options. On back, it asks for the
 * arrangement and its attachments to be fetched again, then runs the default back handling. As a
 * ChordChartPreviewParent it downloads a chart from a URL into one fixed cache file and returns
 * that file's path. previewChordChart then opens a path through a FileProvider URI in an external
 * viewer, so its input is expected to be the non-null result of cacheChordChart.
 */
package com.elrinix.musicstand.songs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.BaseReactNativeActivity;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class EditLyricsAndChordsActivity extends BaseReactNativeActivity implements ChordChartPreviewParent {

    private static final String TAG = EditLyricsAndChordsActivity.class.getSimpleName();

    /**
     * Used in invokeDefaultOnBackPressed to request the arrangement again.
     */
    private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    /**
     * Set only in getLaunchOptions; invokeDefaultOnBackPressed sends whatever values that call
     * stored.
     */
    private int songId;
    private int arrangementId;

    /**
     * The extra keys must match the ones getLaunchOptions reads.
     */
    public static Intent createIntent(Context context, int songId, int arrangementId) {
        Intent i = new Intent(context, EditLyricsAndChordsActivity.class);
        i.putExtra("song_id", songId);
        i.putExtra("arrangement_id", arrangementId);
        return i;
    }

    @Override
    protected Bundle getLaunchOptions() {
        Intent intent = getIntent();
        // A missing extra yields -1, which is passed on as the string "-1".
        songId = intent.getIntExtra("song_id", -1);
        arrangementId = intent.getIntExtra("arrangement_id", -1);
        Bundle launchOptions = getDefaultLaunchOptions();
        // The React side receives the IDs as strings, e.g. songId 42 becomes "42".
        launchOptions.putString("songID", String.valueOf(songId));
        launchOptions.putString("arrangementID", String.valueOf(arrangementId));
        return launchOptions;
    }

    @Override
    protected String getMainComponentName() {
        return "EditLyricsAndChords";
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Both refresh requests use the stored IDs and are issued before the default back handling
        // runs.
        apiServiceHelper.getArrangement(this, songId, arrangementId, true,true, true);
        ServicesUtils.refreshArrangementAttachments(this, songId, arrangementId);
        super.invokeDefaultOnBackPressed();
    }

    /**
     * ChordChartPreviewParent impl
     */

    @Override
    public String cacheChordChart(String url) {
        // Returns the absolute path of the cached file, or null after any exception, in which case
        // a toast is shown and the error is logged.
        InputStream is = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        File destinationFile = null;

        try {
            URL pdfUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) pdfUrl.openConnection();
            // The name is fixed, so each call overwrites the previous preview in the cache
            // directory.
            destinationFile = new File(getCacheDir(), "pdf_preview.pdf");
            is = urlConnection.getInputStream();
            // Both streams use 8192-byte buffers, so the single-byte read and write calls below
            // are served from memory rather than from the socket or the disk each time.
            bis = new BufferedInputStream(is, 8192);
            bos = new BufferedOutputStream(new FileOutputStream(destinationFile.getAbsolutePath()), 8192);
            int i;
            // read byte by byte until end of stream
            while ((i = bis.read()) != -1) {
                bos.write(i);
            }
        } catch (Exception e) {
            // Reached for a malformed URL, a connection failure, an HTTP error status
            // (getInputStream throws for these) or a write failure; clearing destinationFile makes
            // the method return null.
            showAttachmentFileDownloadFailedToast();
            Log.e(TAG, "Error downloading file " + url);
            Log.e(TAG, e.getMessage());
            destinationFile = null;
        } finally {
            if (bis != null) {
                try {
                    // Closing the buffered stream also closes the connection's input stream it
                    // wraps.
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing input stream: " + e);
                }
            }
            if (bos != null) {
                try {
                    // Closing the output stream flushes the bytes still held in its buffer to the
                    // file.
                    bos.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing output stream: " + e);
                }
            }
        }
        // Null when the download failed.
        return destinationFile != null ? destinationFile.getAbsolutePath() : null;
    }

    @Override
    public void previewChordChart(String pathToChordChart) {
        // A path from cacheChordChart points into the cache directory, and getUriForFile throws
        // IllegalArgumentException if that directory isn't covered by this provider authority.
        File file = new File(pathToChordChart);

        Uri uri = FileProvider.getUriForFile(this, "com.elrinix.musicstand.provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the fixed name's "pdf" extension, not from the given path, so
        // the viewer is always asked for a PDF.
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl("pdf_preview.pdf")));
        // Lets the receiving app read the content URI, which it couldn't open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = getPackageManager();
        // Checking for a handler first avoids ActivityNotFoundException; with none, a toast names
        // the MIME type instead.
        List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);
        if (infoList.size() > 0) {
            startActivity(intent);
        } else {
            showNoActivityFoundToast(intent.getType());
        }
    }

    private void showAttachmentFileDownloadFailedToast() {
        Toast.makeText(this, getResources().getString(R.string.pdf_preview_failed_text), Toast.LENGTH_SHORT).show();
    }

    /**
     * The format string resource takes the MIME type as its argument; Locale.US keeps the
     * formatting independent of the device locale.
     */
    private void showNoActivityFoundToast(String mimeType) {
        Toast.makeText(this,
                String.format(Locale.US,
                        getResources().getString(R.string.no_activity_found_to_handle_intent_text),
                        mimeType),
                Toast.LENGTH_SHORT)
                .show();
    }
}
