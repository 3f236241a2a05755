package peldetro.bright.camera.model.social.odnoklasniki;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OdnoklasnikiTest {

    private static String md5(String s) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }

    @Test
    public void signUrlSignsSortedParamsWithoutTheToken() throws Exception {
        String url = "http://api.odnoklassniki.ru/fb.do?method=users.getCurrentUser&access_token=tok"
                + "&application_key=" + Odnoklasniki.PUBLIC_KEY;
        String sig = md5("application_key=" + Odnoklasniki.PUBLIC_KEY + "method=users.getCurrentUser"
                + md5("tok" + Odnoklasniki.CLIENT_SECRET));
        assertEquals(url + "&sig=" + sig, Odnoklasniki.signUrl(url, "tok"));
    }
}
