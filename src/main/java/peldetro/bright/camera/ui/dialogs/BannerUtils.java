/*
 * Keeps a process-wide list of promotional banners and shows at most one of them per process run.
 * Callers register banners with addBanner and may reorder them with shuffle. getBannerToShow then
 * returns the first banner whose canBeShown check passes, and showBanner marks the run as used,
 * saves the banner's exit timestamp and opens a BannerDialog.
 */
package peldetro.bright.camera.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;

public class BannerUtils {
    private static ArrayList<Banner> banners = new ArrayList<Banner>(3);
    /**
     * Static, so once showBanner sets it, getBannerToShow returns null until the process ends,
     * even if other banners could be shown.
     */
    private static boolean shownInThisLaunch;

    public static Banner getBannerToShow(Context context) {
        if (!shownInThisLaunch) {
            // List order decides priority, so calling shuffle before this changes which eligible
            // banner wins.
            for (Banner banner : banners) {
                if (banner.canBeShown(context)) {
                    return banner;
                }
            }
        }
        return null;
    }

    public static void showBanner(Context context, DialogInterface.OnClickListener onClickListener, Banner banner) {
        shownInThisLaunch = true;
        banner.saveExitBannerTimestamp(context);
        BannerDialog bannerDialog = new BannerDialog(context, onClickListener, banner);
        bannerDialog.show();
    }

    public static void addBanner(int layoutId, String packageName, String url) {
        banners.add(new Banner(layoutId, packageName, url));
    }

    public static void shuffle() {
        Collections.shuffle(banners);
    }
}
