// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders share targets by how often each was chosen, most chosen first; targets chosen equally
 * often keep their order. The counts are kept in the preferences file "share_helper", one per
 * target activity.
 */
public class ShareHelper {
    private static final String PREFERENCES = "share_helper";
    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void sort(Context context, List<ResolveInfo> targets) {
        final SharedPreferences preferences = preferences(context);
        Collections.sort(targets, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                int countA = preferences.getInt(key(a), 0);
                int countB = preferences.getInt(key(b), 0);
                return countA > countB ? -1 : (countA < countB ? 1 : 0);
            }
        });
    }

    public synchronized void saveToHistory(Context context, ResolveInfo target) {
        SharedPreferences preferences = preferences(context);
        String key = key(target);
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String key(ResolveInfo target) {
        return target.activityInfo.packageName + "/" + target.activityInfo.name;
    }
}
