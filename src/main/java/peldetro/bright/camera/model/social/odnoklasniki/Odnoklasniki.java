/*
 * Signs request URLs for the social network's REST API and hands out one shared
 * OdnoklasnikiImplementation. signUrl sorts the URL's query parameters by name, joins them without
 * separators and leaves out access_token. It then hashes that string together with a hash of the
 * access token plus CLIENT_SECRET, using generateSignatureDigest for both hashes. The result is
 * appended as sig.
 */
package peldetro.bright.camera.model.social.odnoklasniki;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.TreeMap;

public final class Odnoklasniki {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private static OdnoklasnikiImplementation implementation;
    /**
     * Lazy singleton guarded by the class lock. Only the context from the first call is used to
     * build the instance, and later arguments are ignored.
     */
    public static synchronized OdnoklasnikiImplementation instance(Context context) {
        if (implementation == null) {
            implementation = new OdnoklasnikiImplementation(context);
        }
        return implementation;
    }

    public static String signUrl(String url, String access_token) {
        Uri uri = Uri.parse(url);
        String query = uri.getQuery();
        // The URL must have a query in which each parameter contains '='. The split limit of 2
        // keeps any further '=' inside the value.
        String[] params = query.split("\\&");
        // The TreeMap sorts names in String order, and a repeated name keeps its last value. For
        // example, "b=2&access_token=T&a=1" becomes "a=1b=2" once access_token is skipped.
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (String param : params) {
            String[] name_value = param.split("\\=", 2);
            String name = name_value[0];
            String value = name_value[1];
            map.put(name, value);
        }
        StringBuffer result = new StringBuffer();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            if (key.equals("access_token")) {
                continue;
            }
            result.append(key).append("=").append(map.get(key));
        }
        // The signature is md5(sortedParams + md5(access_token + CLIENT_SECRET)). The returned URL
        // still carries access_token, since only the signature input leaves it out.
        String tail = generateSignatureDigest(access_token + CLIENT_SECRET);
        String sign = generateSignatureDigest(result.toString() + tail).toLowerCase();
        return url + "&sig=" + sign;
    }



    private static String generateSignatureDigest(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1, 3) keeps the low two. So
                // byte 0x0a gives "10a" and then "0a", which keeps the leading zero.
                hexString.append(Integer.toHexString(0x100 + (hash[i] & 0xff)).substring(1, 3));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions are rethrown unchecked, so signUrl needs no throws clause.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
