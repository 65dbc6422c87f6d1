/*
 * Shows the current what's-new page in a WebView, themed from the dark-mode preference. The page
 * URL comes from WhatsNewUtils. The activity registers itself with the page's JavaScript as
 * "Android", so page calls to skipAction, whatsNewAction and whatsNewStateChange pass through
 * WhatsNewUtils to the active processor. WebViewClient callbacks show and hide a loading indicator
 * around each page load, and opening the screen marks the current version as viewed.
 */
package com.elrinix.musicstand.whatsnew;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.BaseMusicStandActivity;

public class WhatsNewActivity extends BaseMusicStandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        // The theme must be set before super.onCreate and setContentView inflate any views. A
        // missing preference counts as dark mode.
        if (sharedPrefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
            setTheme(R.style.MusicStandStyleDark);
        } else {
            setTheme(R.style.MusicStandStyle);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.whats_new_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final WebView whatsNewWebView = (WebView) findViewById(R.id.whats_new_webview);

        // Exposes the @JavascriptInterface methods below to page script as window.Android; they
        // only work because JavaScript is enabled on the following lines.
        whatsNewWebView.addJavascriptInterface(this, "Android");
        WebSettings whatsNewWebSettings = whatsNewWebView.getSettings();
        whatsNewWebSettings.setJavaScriptEnabled(true);
        whatsNewWebSettings.setUseWideViewPort(true);

        final View loadingIndicator = findViewById(R.id.loading_indicator);
        // Starts hidden; onPageStarted shows it and onPageFinished hides it, each checking
        // visibility first to avoid redundant updates.
        loadingIndicator.setVisibility(View.GONE);

        whatsNewWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingIndicator.getVisibility() != View.GONE) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingIndicator.getVisibility() != View.VISIBLE) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            }
        });
        whatsNewWebView.loadUrl(WhatsNewUtils.generateWhatsNewUrl(this));

        // This runs after the URL above was built, so the first visit for a version loads without
        // the already-viewed flag and later visits include it.
        WhatsNewUtils.setCurrentWhatsNewViewed(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @JavascriptInterface
    public void skipAction() {
        WhatsNewUtils.processSkip(this);
        finish();
    }

    @JavascriptInterface
    public void whatsNewAction(String whatsNewActionProcessorKey) {
        WhatsNewUtils.processAction(this, whatsNewActionProcessorKey);
    }

    @JavascriptInterface
    public void whatsNewStateChange(String whatsNewStateChangeProcessorKey) {
        WhatsNewUtils.processStateChange(this, whatsNewStateChangeProcessorKey);
    }

}
