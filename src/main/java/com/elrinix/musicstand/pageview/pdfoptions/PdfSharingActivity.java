/*
 * Turns one attachment into a PDF file and hands it to another app, either through a share chooser
 * or through a viewing app used for printing. onCreate reads the "mode" and "attachment_id"
 * extras, restores the progress views, and starts a loader whose id equals the mode. The loader
 * callbacks show the progress views, wait for PdfToShareLoader to produce a File, wrap it in a
 * FileProvider content URI, and launch the outgoing intent. The activity then finishes. The
 * rendering flag is saved across recreation so the progress views match the loader's state.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.PdfToShareLoader;

import java.io.File;

public class PdfSharingActivity extends FragmentActivity {
    /**
     * True from loader creation until a non-null file is handled, and restored from the saved
     * state so a recreated activity shows the same progress views.
     */
    private boolean rendering;
    private TextView pdfRenderingTextview;
    private ProgressBar progressSpinner;
    /**
     * Read from the intent in onCreate before initLoader runs, so onCreateLoader always has it
     * when it builds the loader.
     */
    private String attachmentId;

    /**
     * One callback object serves both loader ids, where id 0 means share and id 1 means open in a
     * viewer for printing.
     */
    private final LoaderManager.LoaderCallbacks<File> sharePdfLoaderHandler = new LoaderManager.LoaderCallbacks<File>() {
        @Override
        public Loader<File> onCreateLoader(int id, Bundle args) {
            // Runs only when no loader with this id exists yet; after a configuration change
            // initLoader reuses the running loader, so this is skipped and the restored flag
            // drives the progress views instead.
            rendering = true;
            pdfRenderingTextview.setVisibility(View.VISIBLE);
            progressSpinner.setVisibility(View.VISIBLE);
            return new PdfToShareLoader(PdfSharingActivity.this, attachmentId);
        }

        @Override
        public void onLoaderReset(Loader<File> loader) {
        }

        @Override
        public void onLoadFinished(Loader<File> loader, File file) {
            if (file != null) {
                // The loader id is the mode passed to initLoader, so it selects share or print.
                if (loader.getId() == 0) {
                    Uri fileUri = getUriForFile(file);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setDataAndType(fileUri, "application/pdf");
                    // EXTRA_STREAM is where share targets look for the content, while the read
                    // grant lets the receiving app open the content URI.
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A chooser lets the user pick a target every time rather than defaulting to
                    // one app.
                    startActivity(Intent.createChooser(share, "Share PDF"));
                } else {
                   if (loader.getId() == 1) {
                       Intent print = new Intent(Intent.ACTION_VIEW);
                       Uri messageUri = getUriForFile(file);
                       print.setDataAndType(messageUri, "application/pdf");
                       // NO_HISTORY keeps the viewer out of the back stack once the user leaves
                       // it.
                       print.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                       print.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                       try {
                           PdfSharingActivity.this.startActivity(print);
                       } catch (ActivityNotFoundException e) {
                           // Thrown when no installed app handles ACTION_VIEW for application/pdf,
                           // so the user gets a message instead of a crash.
                           Toast.makeText(getApplicationContext(), R.string.no_pdf_printing_app_installed_string, Toast.LENGTH_LONG).show();
                       }
                   }
                }
                // Reached after either branch, so the activity finishes even when no viewer was
                // found.
                rendering = false;
                pdfRenderingTextview.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.GONE);
                finish();
            } else {
                // On a null file the activity does not finish, and rendering stays true with the
                // progress views still visible.
                Toast.makeText(getApplicationContext(), "Failed to render PDF", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Uri getUriForFile(File file) {
        // The authority string must match a FileProvider declared for this app, and FileProvider
        // throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(this, "com.elrinix.musicstand.provider",
                file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_sharing_activity);

        pdfRenderingTextview = findViewById(R.id.rendering_pdf_text);
        progressSpinner = findViewById(R.id.rendering_pdf_progress_spinner);

        // Restore state
        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState.
            rendering = savedInstanceState.getBoolean("rendering");
            if (rendering) {
                pdfRenderingTextview.setVisibility(View.VISIBLE);
                progressSpinner.setVisibility(View.VISIBLE);
            } else {
                pdfRenderingTextview.setVisibility(View.GONE);
                progressSpinner.setVisibility(View.GONE);
            }
        } else {
            rendering = false;
        }

        // The default of -1 matches neither branch below, so a launch without a mode starts no
        // loader and only shows the layout.
        int mode = getIntent().getIntExtra("mode", -1);
        attachmentId = getIntent().getStringExtra("attachment_id");

        if (mode == 0) {
            LoaderManager.getInstance(this).initLoader(0, null, sharePdfLoaderHandler);
        } else if (mode == 1) {
            LoaderManager.getInstance(this).initLoader(1, null, sharePdfLoaderHandler);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("rendering", rendering);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
