package com.elrinix.pco.authorization.oauth20;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.authorization.AccessTokenController;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.fragments.SavedUsersFragment;
import com.elrinix.pco.library.R$id;
import com.elrinix.pco.library.R$layout;
import com.elrinix.pco.library.R$menu;
import com.elrinix.pco.models.SavedLogin;
import com.elrinix.pco.models.organization.AccessToken;

import i.a.d.DefaultHttpRequest;
import i.a.d.HttpMethod;
import i.a.d.HttpRequest;
import i.a.d.HttpResponse;
import i.a.d.OAuth20Token;

/**
 * Signs the user in with the OAuth 2.0 authorization code flow: the authorize page runs in a
 * WebView, the redirect that carries the code is caught, and the code is traded for a token off
 * the main thread and stored. Started with "switching_accounts", it asks for a token of the linked
 * account "linked_account_user_id" instead, with the credentials still stored. A login picked in
 * SavedUsersFragment is taken as the token as it is. Subclasses supply the layout and the hooks
 * around each step.
 */
public abstract class OAuth20AuthorizationActivity extends AppCompatActivity
        implements SavedUsersFragment.SelectSavedUserListener {

    /**
     * Set before onRetrieveAccessTokenPostExecute: no token could be had.
     */
    protected boolean retrieveAccessTokenFailed = false;

    /**
     * Set before onRetrieveRequestTokenPostExecute: the authorize page failed or sent no code.
     */
    protected boolean retrieveRequestTokenFailed = false;

    private final AccessTokenController accessTokenController =
            OAuthHelperFactory.getInstance().createAccessTokenController();

    /**
     * The layout; it holds the WebView in its webview_placeholder, or the WebView is added to the
     * content.
     */
    protected int getContentResourceId() {
        return R$layout.authorization;
    }

    public abstract void onDownloadProgressChanged(WebView webView, int progress);

    public abstract void onHandleHomeAction();

    /**
     * Runs once the content is set.
     */
    public abstract void onInitializeWindowFeatures();

    /**
     * Runs before any content is set.
     */
    public abstract void onRequestWindowFeatures();

    public abstract void onStyleWebView(WebView webView);

    /**
     * Runs in the background once the token is stored.
     */
    public abstract void onRunPostAuthorizationProcessing();

    public abstract void onRetrieveRequestTokenPreExecute();

    public abstract void onRetrieveRequestTokenPostExecute();

    public abstract void onRetrieveRequestTokenProgressUpdate();

    public abstract void onRetrieveAccessTokenPreExecute();

    public abstract void onRetrieveAccessTokenPostExecute();

    public abstract void onRetrieveAccessTokenProgressUpdate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRequestWindowFeatures();
        setContentView(getContentResourceId());
        onInitializeWindowFeatures();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent().getBooleanExtra("switching_accounts", false)) {
            new RetrieveAccessTokenTask(getIntent().getIntExtra("linked_account_user_id", -1)).execute();
        } else {
            loadAuthorizationPage();
        }
    }

    private void loadAuthorizationPage() {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onDownloadProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(OAuth20Constants.REDIRECT_URI)) {
                    return false;
                }
                // The page answered with ?code= on success, or with ?error= when the user
                // refused.
                String code = Uri.parse(url).getQueryParameter("code");
                retrieveRequestTokenFailed = code == null;
                onRetrieveRequestTokenPostExecute();
                if (code != null) {
                    new RetrieveAccessTokenTask(code).execute();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onRetrieveRequestTokenProgressUpdate();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    retrieveRequestTokenFailed = true;
                    onRetrieveRequestTokenPostExecute();
                }
            }
        });
        onStyleWebView(webView);

        ViewGroup container = findViewById(R$id.webview_placeholder);
        if (container == null) {
            container = findViewById(android.R.id.content);
        }
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        retrieveRequestTokenFailed = false;
        onRetrieveRequestTokenPreExecute();
        webView.loadUrl(OAuth20Constants.getAuthorizeEndpoint());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R$menu.authorization, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHandleHomeAction();
            return true;
        }
        if (item.getItemId() == R$id.saved_users_menu) {
            new SavedUsersFragment().show(getSupportFragmentManager(), SavedUsersFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The saved login's token becomes the current one; it is refreshed on its first 401 if it has
     * expired since.
     */
    @Override
    public void onSelectSavedUser(SavedLogin savedLogin) {
        onRetrieveAccessTokenPreExecute();
        AsyncTask.execute(() -> {
            accessTokenController.set(this, new OAuth20Token(savedLogin.getOauthToken(), savedLogin.getOauthTokenRawResponse()));
            onRunPostAuthorizationProcessing();
            runOnUiThread(() -> {
                retrieveAccessTokenFailed = false;
                onRetrieveAccessTokenPostExecute();
            });
        });
    }

    /**
     * Trades an authorization code, or asks for a linked account's token, and stores the token.
     */
    private class RetrieveAccessTokenTask extends AsyncTask<Void, Void, Boolean> {

        private final String code;
        private final int linkedAccountUserId;

        RetrieveAccessTokenTask(String code) {
            this.code = code;
            this.linkedAccountUserId = -1;
        }

        RetrieveAccessTokenTask(int linkedAccountUserId) {
            this.code = null;
            this.linkedAccountUserId = linkedAccountUserId;
        }

        @Override
        protected void onPreExecute() {
            onRetrieveAccessTokenPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String tokenJson = null;
                if (code != null) {
                    HttpRequest request = new DefaultHttpRequest(HttpMethod.POST, OAuth20Constants.getAccessTokenEndpoint());
                    request.setBody(OAuth20Constants.getAuthorizationCodeBody(code));
                    HttpResponse response = request.execute();
                    if (response != null && response.getStatusCode() == 200) {
                        tokenJson = response.getBody();
                    }
                } else {
                    AccessToken linkedAccountToken = ApiFactory.getInstance().createOrganizationApi()
                            .getLinkedAccountAccessToken(OAuth20AuthorizationActivity.this, linkedAccountUserId);
                    if (linkedAccountToken != null && linkedAccountToken.getAccessToken() != null) {
                        tokenJson = linkedAccountToken.generateRawTokenJson();
                    }
                }
                if (tokenJson == null) {
                    return false;
                }
                publishProgress();
                accessTokenController.set(OAuth20AuthorizationActivity.this,
                        new PCOOAuth20Api.TokenExtractor().extract(tokenJson));
                onRunPostAuthorizationProcessing();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onRetrieveAccessTokenProgressUpdate();
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            retrieveAccessTokenFailed = !succeeded;
            onRetrieveAccessTokenPostExecute();
        }
    }
}
