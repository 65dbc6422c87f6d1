package com.elrinix.musicstand.songs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;

import com.elrinix.musicstand.application.ApiHelperModule;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import i.a.d.OAuth20Token;

/**
 * An editor opens the lyrics and chords editor from an arrangement. Its script screen is absent;
 * the app's native modules are called as the screen calls them: the API helper's token, refresh,
 * user agent and host, and the chord chart preview's download and hand-off to a PDF viewer.
 * Leaving the screen fetches the arrangement and its attachments again.
 */
public class EditLyricsAndChordsTest extends SongsScreensTest {

    @Test
    public void editorOpensTheEditorWhoseModulesDoTheirWork() throws Exception {
        startApp("tok-maria");
        // as the sign-in leaves it, with a refresh token
        accessTokens.set(context, new OAuth20Token("tok-maria", "{\"access_token\":\"tok-maria\",\"token_type\":\"bearer\","
                + "\"expires_in\":7200,\"refresh_token\":\"ref-maria\"}"));
        openSongsTab();
        tapInSideMenu("Amazing Grace");
        tapInSideMenu("Default");
        tapInSideMenu("Edit lyrics and chords");
        Intent start = started(EditLyricsAndChordsActivity.class);

        // the host's part: no native library folder here
        SoLoader.setInTestMode();
        ActivityController<EditLyricsAndChordsActivity> editor = Robolectric.buildActivity(EditLyricsAndChordsActivity.class, start).setup();
        ReactRootView screen = (ReactRootView) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("EditLyricsAndChords", screen.getJSModuleName());
        Bundle options = screen.getAppProperties();
        assertEquals("true 6001 6101", options.getBoolean("darkMode") + " " + options.getString("songID") + " " + options.getString("arrangementID"));

        ReactContext react = ((ReactApplication) context).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        ApiHelperModule api = react.getNativeModule(ApiHelperModule.class);
        assertEquals("tok-maria", resolved(api::getAccessToken).getString("accessToken"));
        assertTrue(resolved(p -> api.shouldRefreshAccessToken(401, p)).getBoolean("shouldRefresh"));
        String refreshed = resolved(api::refreshAccessToken).getString("accessToken");
        assertNotEquals("tok-maria", refreshed);
        assertEquals(refreshed, resolved(api::getAccessToken).getString("accessToken"));
        assertTrue(resolved(api::getUserAgent).getString("userAgent").matches(".+/.+ \\(Android .+\\) ApiHelper/1\\.0"));
        assertEquals("api.app.example", resolved(api::getApiHost).getString("host"));

        ChordChartPreviewHelperModule charts = react.getNativeModule(ChordChartPreviewHelperModule.class);
        String chart = "https://api.app.example" + attribute("Attachment", 7001, "url");
        String file = resolved(p -> charts.cacheChordChart(chart, p)).getString("filename");
        assertEquals(new File(context.getCacheDir(), "pdf_preview.pdf").getPath(), file);
        assertArrayEquals(server.file(chart), Files.readAllBytes(new File(file).toPath()));
        // a chart that cannot be fetched is not handed on as a cached file
        server.failNext(attribute("Attachment", 7001, "url"), 1, 404);
        assertEquals("Caching Error", resolved(p -> charts.cacheChordChart(chart, p)).getString("code"));
        // the host's part: a PDF viewer is installed
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.PdfActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addDataType("application/pdf");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        charts.previewChordChart(file);
        Intent view = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " content://com.elrinix.musicstand.provider/cache/pdf_preview.pdf application/pdf",
                view.getAction() + " " + view.getData() + " " + view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        String arrangement = "/services/v2/songs/6001/arrangements/6101";
        int arrangementGets = server.requestCount(arrangement), attachmentGets = server.requestCount(arrangement + "/attachments");
        editor.get().onBackPressed();
        waitUntil(() -> server.requestCount(arrangement) == arrangementGets + 2
                && server.requestCount(arrangement + "/attachments") == attachmentGets + 2
                && finished("com.elrinix.musicstand.services.ATTACHMENT_CACHE_WORK"));
        assertTrue(editor.get().isFinishing());
    }

    /** Calls the module method as the screen does and returns what its promise resolves with */
    private static ReadableMap resolved(Consumer<Promise> method) {
        Object[] result = new Object[1];
        method.accept(new PromiseImpl(args -> result[0] = args[0], args -> result[0] = args[0]));
        return (ReadableMap) result[0];
    }
}
