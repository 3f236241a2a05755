/*
 * Checks how OdnoklasnikiAuthActivity turns the redirect from Odnoklassniki's login page into a
 * result intent, with a local StubServer answering the token exchange. redirect() builds the
 * activity, passes its WebView client a redirect URL with the given query, waits until the
 * activity finishes, and returns the result intent. Each tested case finishes with RESULT_OK, and
 * errors travel in an extra. The first test feeds the tokens into OdnoklasnikiAuthData and checks
 * that a reused code is refused. The second stops the screen during the exchange.
 */
package peldetro.bright.camera.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peldetro.bright.camera.Waits.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.auth.OdnoklasnikiAuthData;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OdnoklasnikiAuthActivityTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Gives the activity Odnoklassniki's redirect and returns the result it finishes with. */
    private static Intent redirect(String query) throws Exception {
        final OdnoklasnikiAuthActivity activity = Robolectric.buildActivity(OdnoklasnikiAuthActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The redirect is given straight to the client's shouldOverrideUrlLoading, as the WebView
        // would do when the login page redirects to REDIRECT_URI.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, OdnoklasnikiAuthActivity.REDIRECT_URI + "?" + query);
        // The activity finishes only once the exchange has ended, so the result is read after
        // isFinishing turns true.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void theCodeIsExchangedForTokensOnceAndTheAccessTokenRefreshes() throws Exception {
        Intent result = redirect("code=code-1");
        assertNull(result.getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_ERROR));
        String accessToken = result.getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_ACCESS_TOKEN);
        assertNotNull(accessToken);

        // A plain built Activity serves only as the context for the auth data.
        OdnoklasnikiAuthData authData = new OdnoklasnikiAuthData(Robolectric.buildActivity(Activity.class).get());
        authData.setAuthData(accessToken, result.getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_TOKEN_TYPE),
                result.getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_REFRESH_TOKEN));
        assertTrue(authData.isLoggedIn());
        // obtainAccessToken(false) returns the stored token, while true forces a refresh with the
        // refresh token and must give a different one.
        assertEquals(accessToken, authData.obtainAccessToken(false));
        assertNotEquals(accessToken, authData.obtainAccessToken(true));

        // A used code is refused, and the server's error comes back instead of tokens.
        Intent again = redirect("code=code-1");
        assertTrue(again.getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_ERROR).startsWith("invalid_grant"));
        assertNull(again.getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_ACCESS_TOKEN));
        // An error in the redirect query comes back unchanged in the result's error extra.
        assertEquals("access_denied", redirect("error=access_denied").getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_ERROR));
    }

    @Test
    public void tokensStillComeBackWhenTheScreenStopsDuringTheExchange() throws Exception {
        ActivityController<OdnoklasnikiAuthActivity> controller = Robolectric.buildActivity(OdnoklasnikiAuthActivity.class).setup();
        OdnoklasnikiAuthActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, OdnoklasnikiAuthActivity.REDIRECT_URI + "?code=code-2");
        // The user switches to another app while the progress dialog shows.
        controller.pause().stop();
        // Stopping the activity must not lose the exchange: it still finishes, and the access
        // token is in its result.
        waitUntil(activity::isFinishing);
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra(OdnoklasnikiAuthActivity.RESULT_EXTRA_ACCESS_TOKEN));
    }
}
