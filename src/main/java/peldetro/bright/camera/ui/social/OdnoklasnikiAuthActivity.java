/*
 * Signs the user in through an OAuth authorization-code flow shown in a WebView, and returns the
 * outcome as extras on the activity's own launch intent. onContentChanged sets up the WebView and
 * opens the authorize page. The WebViewClient sends any navigation to the redirect host to
 * handleResponse and loads every other URL in the same view. A returned code starts a
 * RequestTokenTask behind a cancelable progress dialog, and its callback copies the tokens or an
 * error text into the intent before finishing. Cancelling the dialog or destroying the activity
 * abandons a pending task.
 */
package peldetro.bright.camera.ui.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

public final class OdnoklasnikiAuthActivity extends Activity {

    public static final String REDIRECT_URI = "http://app.example/auth";
    public static final String RESULT_EXTRA_ACCESS_TOKEN = "access_token";
    public static final String RESULT_EXTRA_TOKEN_TYPE = "token_type";
    public static final String RESULT_EXTRA_REFRESH_TOKEN = "refresh_token";
    public static final String RESULT_EXTRA_ERROR = "error";
    public static final String ERROR_WRONG_RESPONSE = "wrong_response";
    /**
     * Dialog id shared by showDialog in initializeGetAccessTokenSequence and the check in
     * onCreateDialog.
     */
    private static final int PROGRESS_DALOG_ID = 0;
    private View progress;

    /**
     * Holds the running code exchange, or null when there is none; it is cleared on completion, on
     * dialog cancel and in onDestroy.
     */
    private RequestTokenTask requestTokenTask;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final Uri uri = Uri.parse(url);
            // Only the host is compared, case-insensitively; scheme and path are not checked, so
            // any URL on the redirect host ends the page flow here.
            if (uri.getHost() != null && uri.getHost().equalsIgnoreCase("app.example")) {
                handleResponse(uri);
            } else {
                // Returning true below stops the WebView's own handling, so every URL that is not
                // a redirect is loaded explicitly here.
                view.loadUrl(url);
            }
            return true;
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // The bar stays visible for any value below 100 and is hidden only when the page
            // reports it is fully loaded.
            progress.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private DialogInterface.OnCancelListener onProgressDialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // No setResult is called on this path, so the caller receives the activity's default
            // result, RESULT_CANCELED.
            if(requestTokenTask != null) {
                requestTokenTask.abandon();
                requestTokenTask = null;
            }
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oauth_activity);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // setContentView in onCreate triggers this callback, so the layout's views already exist
        // when they are looked up here.
        progress = findViewById(R.id.progress);

        final WebView webView = (WebView) findViewById(R.id.webView);

        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Clearing stored SSL decisions and the cache keeps an earlier session's pages or
        // certificate choices from being reused in this sign-in.
        webView.clearSslPreferences();
        webView.clearCache(true);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // The redirect_uri sent here must match the one RequestTokenTask sends when it exchanges
        // the code. The scope asks for two permissions separated by a semicolon.
        webView.loadUrl("https://www.odnoklassniki.ru/oauth/authorize?client_id=" + "YOUR_APPLICATION_ID"
                + "&scope=VALUABLE ACCESS;PHOTO CONTENT" + "&response_type=code&redirect_uri=" + REDIRECT_URI);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {

        Dialog dialog;
        if (id == PROGRESS_DALOG_ID) {
            // Indeterminate and cancelable; a cancel runs onProgressDialogCancelListener, which
            // abandons the exchange and closes the activity.
            dialog = ProgressDialog.show(
                    this,
                    getString(R.string.odnoklasnikiAuth_loggingIn_dialog_title) ,null ,
                    true ,true ,
                    this.onProgressDialogCancelListener
            );
        } else {
            // Any other id fails a debug assertion and produces no dialog.
            AssertDebug.fail();
            dialog = null;
        }

        return dialog;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requestTokenTask != null) {
            requestTokenTask.abandon();
            requestTokenTask = null;
        }
    }

    private void handleResponse(final Uri uri) {

        // When both code and error are present, the code wins and the exchange starts.
        String verifier = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error");

        if (verifier != null) {
            initializeGetAccessTokenSequence(verifier);
        }
        else {
            // The launch intent itself is reused as the result data, so the caller gets back its
            // own extras plus the ones added here.
            final Intent intent = getIntent();
            if(error != null) {
                intent.putExtra(RESULT_EXTRA_ERROR, error);
            }
            else {
                // A redirect that carries neither code nor error is reported as
                // ERROR_WRONG_RESPONSE.
                intent.putExtra(RESULT_EXTRA_ERROR, ERROR_WRONG_RESPONSE);
            }
            // RESULT_OK is set for errors as well, so callers must check RESULT_EXTRA_ERROR to
            // tell failure from success.
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    private void initializeGetAccessTokenSequence(final String authorizationCode) {
        // The dialog is shown before the task starts, so the cancel listener can already reach the
        // task once it is assigned.
        showDialog(PROGRESS_DALOG_ID);
        final HttpClient httpClient = AppImpl.from(this).httpClient();
        requestTokenTask = new RequestTokenTask(httpClient, authorizationCode);
        requestTokenTask.execute(requestTokenTaskCallback);
    }

    private final CallbackAsyncTask.Callback<Result> requestTokenTaskCallback = new CallbackAsyncTask.Callback<Result>() {
        @Override
        public void onFinish(final CallbackAsyncTask<Result> task, final Result result, final Throwable exception) {
            // The task is cleared before finishing, so onDestroy finds nothing left to abandon.
            final Intent intent = getIntent();
            // On success all three token extras are written. The checks in RequestTokenTask ensure
            // none of them is null.
            if (exception == null) {
                intent.putExtra(RESULT_EXTRA_ACCESS_TOKEN, result.accessToken);
                intent.putExtra(RESULT_EXTRA_TOKEN_TYPE, result.tokenType);
                intent.putExtra(RESULT_EXTRA_REFRESH_TOKEN, result.refreshToken);
            } else {
                // A failure without a message still carries an error: the exception's own text.
                intent.putExtra(RESULT_EXTRA_ERROR, exception.getMessage() != null ? exception.getMessage() : exception.toString());
            }
            requestTokenTask = null;
            setResult(RESULT_OK, intent);
            finish();
        }
    };

}
