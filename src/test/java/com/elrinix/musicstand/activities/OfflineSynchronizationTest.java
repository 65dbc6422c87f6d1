package com.elrinix.musicstand.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elrinix.musicstand.pageview.annotations.loaders.SaveAnnotationsLoader;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.plans.PlanScreensTest;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationHelper;
import com.elrinix.pco.models.annotations.projects.Text;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

/**
 * An annotation saved while offline waits in the queue; when the network comes back, the main
 * screen starts the offline synchronization work and the change reaches the server.
 */
public class OfflineSynchronizationTest extends PlanScreensTest {

    @Test
    public void annotationSavedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored further down.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the connectivity broadcast on the main thread before the save, so the app
        // already sees itself offline.
        shadowOf(Looper.getMainLooper()).idle();

        // Maria adds a note to the lead sheet and leaves the annotations screen, as its save loader does it
        AttachmentAnnotation annotation = AttachmentAnnotation.createEmptyAnnotation("7001", MARIA, "Maria Keller");
        annotation.addText(Text.createText(0.2, 0.3, "Helvetica", 14, "red", "Breathe here"), 1);
        annotation.setUpdatedAt(AttachmentAnnotationHelper.generateCurrentDate());
        new SaveAnnotationsLoader(context, Map.of("7001", annotation), List.of(),
                SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper(),
                MusicStandDataHelperFactory.getInstance().createAttachmentPagesDataHelper(),
                PeopleDataHelperFactory.getInstance().createPeopleDataHelper(),
                ApiFactory.getInstance().createApiServiceHelper()).loadInBackground();
        awaitBackgroundWork();
        // One queued annotation and a server version still at 1 show that nothing was sent while
        // offline.
        assertEquals(1, queued());
        assertEquals(1, server.resource("Drawing", "7601").getAsJsonObject("attributes").get("version").getAsInt());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The main screen starts the synchronization only when this broadcast reports a network
        // again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both conditions must hold: an empty queue alone could come before the work has finished
        // its uploads.
        waitUntil(() -> queued() == 0 && finished("com.elrinix.pco.api.OFFLINE_SYNCHRONIZATION_WORK"));
        awaitBackgroundWork();
        // package_identifier names the uploaded file that holds the drawing's contents.
        String drawing = server.resource("Drawing", "7601").getAsJsonObject("attributes").get("package_identifier").getAsString();
        assertTrue(inflate(server.file("/files/uploads/" + drawing)).contains("Breathe here"));
    }

    private int queued() {
        List<AttachmentAnnotation> queue = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsToSaveDataHelper()
                .getAttachmentAnnotationsToSave(ORGANIZATION, context);
        // A null queue is counted as empty.
        return queue == null ? 0 : queue.size();
    }

    private static String inflate(byte[] data) {
        // InflaterInputStream with its default Inflater expects zlib-format data, so the uploaded
        // file is read as zlib-compressed bytes.
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked so inflate can sit inside an assertion expression; any read error
            // still fails the test.
            throw new UncheckedIOException(e);
        }
    }
}
