/*
 * Tests the Odnoklassniki client under Robolectric. It checks request signing through
 * Odnoklasniki.signUrl and token refresh through OdnoklasnikiImplementation.obtainAccessToken,
 * which reads and writes the "model.odnoklasniki_prefs" preferences that prefs() opens. Before
 * each refresh test, storeExpiredAccessToken saves an access token "old" that expired long ago
 * together with a refresh token that stays valid for an hour. That forces obtainAccessToken to ask
 * the StubServer for a new token. setUp starts a new StubServer for each test and tearDown stops
 * it.
 */
package peldetro.bright.camera.model.social.odnoklasniki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import peldetro.bright.camera.common.AppImpl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.bcam.common.http.results.StringResult;

import org.apache.http.client.methods.HttpPost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OdnoklasnikiTest {
    private StubServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUrlSignsSortedParamsWithoutTheToken() throws Exception {
        String url = "http://api.odnoklassniki.ru/fb.do?method=users.getCurrentUser&access_token=tok"
                + "&application_key=" + Odnoklasniki.PUBLIC_KEY;
        // The expected signature is the MD5 of the parameters sorted by name and joined as
        // name=value with no separators, with access_token left out, followed by the MD5 of the
        // token and the client secret. In this case application_key sorts before method.
        String sig = md5("application_key=" + Odnoklasniki.PUBLIC_KEY + "method=users.getCurrentUser"
                + md5("tok" + Odnoklasniki.CLIENT_SECRET));
        assertEquals(url + "&sig=" + sig, Odnoklasniki.signUrl(url, "tok"));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndKept() throws Exception {
        // A refresh token the server issued for an authorization code.
        String reply = AppImpl.from(context).httpClient().execute(new HttpPost(
                "https://api.odnoklassniki.ru/oauth/token.do?code=c1&grant_type=authorization_code"
                        + "&client_id=" + Odnoklasniki.APP_ID + "&client_secret=" + Odnoklasniki.CLIENT_SECRET),
                new StringResult());
        // Extracts the refresh token from the JSON reply. \w+ matches only letters, digits and
        // underscores.
        Matcher refresh = Pattern.compile("\"refresh_token\":\"(\\w+)\"").matcher(reply);
        assertTrue(reply, refresh.find());
        // The refresh token comes from the server's own reply, so the refresh request sends one
        // that the server issued.
        storeExpiredAccessToken(refresh.group(1));

        String token = new OdnoklasnikiImplementation(context).obtainAccessToken();

        assertNotNull(token);
        // A refresh must replace the stored "old" token.
        assertNotEquals("old", token);
        assertEquals(token, prefs().getString("access_token", null));
        // The new expiry is stored in epoch milliseconds and must lie in the future.
        assertTrue(prefs().getLong("access_token_expiration", 0) > System.currentTimeMillis());
        // Within its lifetime the kept token is used without a request.
        server.stop();
        assertEquals(token, new OdnoklasnikiImplementation(context).obtainAccessToken());
    }

    @Test
    public void refusedRefreshThrowsTheServersError() throws Exception {
        // The server refuses "unknown" as a refresh token.
        storeExpiredAccessToken("unknown");
        try {
            new OdnoklasnikiImplementation(context).obtainAccessToken();
            fail();
        } catch (OdnoklasnikiResponseException e) {
            // The exception message begins with the server's error code.
            assertTrue(e.getMessage(), e.getMessage().startsWith("invalid_grant"));
        }
        // A refused refresh leaves the stored token unchanged.
        assertEquals("old", prefs().getString("access_token", null));
    }

    private void storeExpiredAccessToken(String refreshToken) {
        // An access-token expiry of 1 ms after the epoch is always in the past. commit() writes
        // synchronously, so the implementation reads these values.
        prefs().edit().putString("access_token", "old").putString("token_type", "session")
                .putString("refresh_token", refreshToken).putLong("access_token_expiration", 1)
                .putLong("refresh_token_expiration", System.currentTimeMillis() + 3600000).commit();
    }

    private android.content.SharedPreferences prefs() {
        return context.getSharedPreferences("model.odnoklasniki_prefs", Context.MODE_PRIVATE);
    }

    private static String md5(String s) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032x pads the hex to 32 digits, which restores leading zeros that BigInteger would
        // drop.
        return String.format("%032x", new BigInteger(1, hash));
    }
}
