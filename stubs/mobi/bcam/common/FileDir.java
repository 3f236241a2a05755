// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder, which callers extend with their own sub-paths. The Application sets it at
 * start with init(context); until then cache() is null.
 */
public class FileDir {
    private static volatile String cache;

    /**
     * The app's cache folder on external storage when there is one (the app hides it from the
     * media scanner with a .nomedia file), otherwise its internal cache folder.
     */
    public static void init(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        cache = dir.getAbsolutePath();
    }

    public static String cache() {
        return cache;
    }
}
