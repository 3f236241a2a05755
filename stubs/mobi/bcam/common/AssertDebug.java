// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers. A broken assumption is logged with its stack trace; the app goes on.
package mobi.bcam.common;

public class AssertDebug {
    public static void fail() {
        fail(new AssertionError("assumption failed"));
    }

    public static void fail(Throwable t) {
        Log.e("assumption failed: " + t, t);
    }
}
