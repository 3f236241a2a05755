// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers. Logs through android.util.Log under one tag.
package mobi.bcam.common;

public class Log {
    private static final String TAG = "BrightCamera";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message, Throwable t) {
        android.util.Log.d(TAG, String.valueOf(message), t);
    }

    public static void d(Throwable t) {
        android.util.Log.d(TAG, String.valueOf(t), t);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable t) {
        android.util.Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(String message, Throwable t) {
        android.util.Log.e(TAG, String.valueOf(message), t);
    }

    /**
     * The analytics event with its key/value pairs (key, value, key, value...). There is no analytics
     * service here: the event is written to the log, e.g. "event Share {Service=facebook}".
     */
    public static void toFlurry(String event, String... keyValues) {
        StringBuilder line = new StringBuilder("event ").append(event);
        if (keyValues != null && keyValues.length > 0) {
            line.append(" {");
            for (int i = 0; i < keyValues.length; i += 2) {
                if (i > 0) {
                    line.append(", ");
                }
                line.append(keyValues[i]).append('=').append(i + 1 < keyValues.length ? keyValues[i + 1] : "");
            }
            line.append('}');
        }
        android.util.Log.i(TAG, line.toString());
    }
}
