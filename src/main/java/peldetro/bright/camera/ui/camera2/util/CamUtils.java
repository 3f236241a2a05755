package peldetro.bright.camera.ui.camera2.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import mobi.bcam.common.Log;

public class CamUtils {
    /**
     * Models whose GL surface turns white when the system UI visibility changes; none is known here.
     */
    private static final List<String> WHITE_SCREEN_BUG_MODELS = Arrays.asList();

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    public static boolean glWhiteScreenBugDevice() {
        return WHITE_SCREEN_BUG_MODELS.contains(Build.MODEL);
    }

    /**
     * Heights of the panels above and below the square preview, laid out as PreviewLayout does:
     * one third of the spare height above, the rest below.
     */
    public static Pair<Integer, Integer> calcTopBottomHeights(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        int spare = height - width;
        int top = spare / 3;
        return new Pair<Integer, Integer>(top, spare - top);
    }

    public static boolean hasRootAccess() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kills the camera service through su; Android restarts it. Runs off the calling thread.
     */
    public static void restartCameraService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "killall mediaserver; killall cameraserver"});
                    process.waitFor();
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }).start();
    }
}
