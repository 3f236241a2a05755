package peldetro.bright.camera.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

import peldetro.bright.camera.ui.dialogs.share.ShareUtils;

/**
 * An advert for another app: its layout, its package and the link that gets it. It may be shown
 * while that app is not installed and at most once per SHOW_INTERVAL.
 */
public class Banner {
    static final String PREFERENCES_FILE_NAME = "peldetro.bright.camera.ui.dialogs.Banner.prefs";
    private static final String EXIT_BANNER_TIMESTAMP_KEY = "exit_banner_timestamp_";
    static final long SHOW_INTERVAL = 3 * 24 * 60 * 60 * 1000L; // 3 days

    private final int layoutId;
    private final String packageName;
    private final String url;

    public Banner(int layoutId, String packageName, String url) {
        this.layoutId = layoutId;
        this.packageName = packageName;
        this.url = url;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getUrl() {
        return url;
    }

    public boolean canBeShown(Context context) {
        long shownAt = preferences(context).getLong(EXIT_BANNER_TIMESTAMP_KEY + packageName, 0);
        return !ShareUtils.isAppInstalled(context, packageName)
                && System.currentTimeMillis() - shownAt >= SHOW_INTERVAL;
    }

    public void saveExitBannerTimestamp(Context context) {
        preferences(context).edit().putLong(EXIT_BANNER_TIMESTAMP_KEY + packageName, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
