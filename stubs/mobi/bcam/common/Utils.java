// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class Utils {
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    /**
     * The row id at the end of a content Uri such as content://authority/table/12, or -1 when the Uri
     * is null or does not end in a number.
     */
    public static long getIdFromUri(Uri uri) {
        if (uri == null) {
            return -1;
        }
        try {
            return Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static void closeSilently(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads what is left of the entity's content, so its connection can be reused, and closes it.
     */
    public static void closeSilently(HttpEntity entity) {
        if (entity != null) {
            try {
                EntityUtils.consume(entity);
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * How many pictures to download at once: 4 over Wi-Fi or Ethernet, 2 over other networks, and
     * 1 when there is no network.
     */
    public static int threadCountForNetwork(NetworkInfo networkInfo) {
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 1;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return 4;
            default:
                return 2;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The picture at the path at full size, or null if it can't be read or decoded, or does not
     * fit in memory.
     */
    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Log.e(e);
            return null;
        }
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
