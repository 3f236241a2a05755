/*
 * Runs the Instagram sign-in page in a WebView and turns the redirect it ends on into an activity
 * result. onContentChanged sets up the view and loads the authorize URL. The WebViewClient watches
 * every navigation; on the redirect address it copies either the access token or an error code
 * into the result intent and finishes. The WebChromeClient shows a spinner until a page reaches
 * full progress.
 */
package peldetro.bright.camera.ui.social.instagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.BcamDefaultActivity;

public class InstagramAuthWebActivity extends BcamDefaultActivity {
    public static final String RESULT_EXTRA_ERROR = "error";
    public static final String RESULT_EXTRA_TOKEN = "token";
    public static final String ERROR_WRONG_RESPONSE = "wrong_response";

    private View progress;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri uri = Uri.parse(url);
            // The OAuth redirect carries the token in the fragment or an error in the query
            if ("app-redirect.example".equals(uri.getHost())
                    && "/instagram/login-redirect-android".equals(uri.getPath())) {
                // The launching intent is reused as the result. The result code is RESULT_OK for
                // errors too, so callers must check the extras to tell success from failure.
                Intent result = getIntent();

                String fragment = uri.getFragment();
                if (fragment != null) {
                    if (fragment.startsWith("access_token=")) {
                        // For a fragment of access_token=abc123 the token extra becomes abc123;
                        // anything that follows the token in the fragment is kept in the extra as
                        // well.
                        String token = fragment.substring("access_token=".length());
                        result.putExtra(RESULT_EXTRA_TOKEN, token);
                    } else {
                        result.putExtra(RESULT_EXTRA_ERROR, ERROR_WRONG_RESPONSE);
                    }
                } else {
                    String error = uri.getQueryParameter(RESULT_EXTRA_ERROR);
                    if (error != null) {
                        result.putExtra(RESULT_EXTRA_ERROR, error);
                    } else {
                        result.putExtra(RESULT_EXTRA_ERROR, ERROR_WRONG_RESPONSE);
                    }
                }

                setResult(RESULT_OK, result);
                finish();
            } else {
                // Every other URL is loaded in this same WebView, and returning true tells WebView
                // the load was handled here.
                webView.loadUrl(url);
            }
            return true;
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            InstagramAuthWebActivity.this.progress.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instagram_auth_web_activity);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Views are looked up here rather than in onCreate because this runs once setContentView
        // has put the layout in place.
        progress = findViewById(R.id.progress);

        WebView webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.clearSslPreferences();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // The token response type asks for the token in the redirect's fragment, which is what the
        // client above reads.
        String authUrl = "https://instagram.com/oauth/authorize/?" +
                "client_id=" + "YOUR_INSTAGRAM_CLIENT_ID" +
                "&redirect_uri=" + "http://app-redirect.example/instagram/login-redirect-android" +
                "&response_type=" + "token" +
                "&scope=" + "basic+likes+comments" +
                "&display=" + "touch";

        webView.loadUrl(authUrl);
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
