/*
 * Robolectric tests for the rate, invite and +1 prompts chosen by RateUtils, for banners, and for
 * MultiLineDialog. A bare Activity and its default shared preferences stand in for the app. Flags
 * such as KEY_IS_RATE_SHOWN and KEY_IS_INVITE_SHOWN in those preferences decide which prompt comes
 * next. Each prompt flow takes the intent RateUtils starts, builds the host activity from it with
 * open, and works on the latest dialog that host shows.
 */
package peldetro.bright.camera.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.dialogs.invite.InviteFirstDialog;
import peldetro.bright.camera.ui.dialogs.invite.InviteSecondDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Counts pictures as the editor does, and lets RateUtils pick the prompt; returns the intent it starts. */
    private Intent promptAfter(float pictures) {
        RateUtils.rateCounter(activity, pictures);
        RateUtils.rate(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the host activity from the intent and idles the main looper so that a dialog show
     * posted during setup runs. It then returns the dialog ShadowDialog saw last.
     */
    private static Dialog open(Intent intent, Class<? extends Activity> host) {
        Robolectric.buildActivity(host, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree
     * holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void afterThreePicturesTheRatePromptOpensOnceAndRatingOpensTheStore() {
        // Two pictures start no prompt; a third makes 3 and starts dialog 3, the rate prompt.
        assertNull(promptAfter(2));
        Intent prompt = promptAfter(1);
        assertEquals(3, prompt.getIntExtra("dialogId", 0));

        Dialog rate = open(prompt, DialogProxyActivity.class);
        // In this dialog the negative button is the one that rates.
        rate.findViewById(R.id.negativeButton).performClick();
        assertFalse(rate.isShowing());
        // The store intent is started from the application, not the activity, so it is read from
        // the application's shadow.
        assertEquals("market://details?id=peldetro.bright.camera", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean(RateUtils.KEY_IS_RATE_SHOWN, false));
        // Once KEY_IS_RATE_SHOWN is set, a further picture brings no prompt.
        assertNull(promptAfter(1));
    }

    @Test
    public void ratingWithNoStoreAppClosesThePrompt() {
        Intent prompt = promptAfter(3);
        // No app on the phone handles the market link.
        shadowOf(activity.getApplication()).checkActivities(true);
        Dialog rate = open(prompt, DialogProxyActivity.class);
        rate.findViewById(R.id.negativeButton).performClick();
        // The prompt still closes after the failed start.
        assertFalse(rate.isShowing());
    }

    @Test
    public void theInvitePromptLeadsToItsFirstThenSecondStep() {
        // Marking rate as shown makes the invite prompt the next one.
        prefs.edit().putBoolean(RateUtils.KEY_IS_RATE_SHOWN, true).apply();
        Intent prompt = promptAfter(7);
        assertEquals(7, prompt.getIntExtra("dialogId", 0));

        Dialog invite = open(prompt, DialogProxyActivity.class);
        invite.findViewById(R.id.negativeButton).performClick();
        assertTrue(prefs.getBoolean(RateUtils.KEY_IS_INVITE_SHOWN, false));
        Intent first = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(RateUtils.DIALOG_INVITE_1, first.getIntExtra("dialogId", 0));

        Dialog firstStep = open(first, DialogProxyActivity.class);
        assertTrue(firstStep instanceof InviteFirstDialog);
        ListView apps = findList(firstStep.getWindow().getDecorView());
        // Taps the last entry of the first step's app list, which leads to the second step.
        shadowOf(apps).performItemClick(apps.getCount() - 1);
        Intent second = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(RateUtils.DIALOG_INVITE_2, second.getIntExtra("dialogId", 0));
        assertTrue(open(second, DialogProxyActivity.class) instanceof InviteSecondDialog);

        // With rate and invite done, the +1 prompt is the one left; its +1 opens the store page once.
        Intent plus = promptAfter(0);
        assertEquals(PlusDialogActivity.class.getName(), plus.getComponent().getClassName());
        Dialog plusOne = open(plus, PlusDialogActivity.class);
        plusOne.findViewById(R.id.plus_one).performClick();
        assertFalse(plusOne.isShowing());
        // The +1 path opens the store's web page, not the market link.
        assertEquals("https://play.google.com/store/apps/details?id=peldetro.bright.camera",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean(RateUtils.KEY_IS_PLUS_SHOWN, false));
    }

    @Test
    public void aBannerForAMissingAppShowsOncePerLaunchAndThenWaitsItsInterval() throws Exception {
        // Installing one of the two banner apps leaves com.example.other as the banner for a
        // missing app.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        BannerUtils.addBanner(R.layout.rate_dialog_content, "com.example.installed", "https://example.com/installed");
        BannerUtils.addBanner(R.layout.rate_dialog_content, "com.example.other", "https://example.com/other");

        Banner banner = BannerUtils.getBannerToShow(activity);
        assertTrue(banner.canBeShown(activity));
        final List<Integer> choices = new ArrayList<>();
        BannerUtils.showBanner(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choices.add(which);
            }
        }, banner);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BannerDialog);
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();

        assertEquals("https://example.com/other", shadowOf(activity).getNextStartedActivity().getDataString());
        // The listener got BUTTON_POSITIVE exactly once.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), choices);
        assertFalse(dialog.isShowing());
        // No banner is offered again in the same launch.
        assertNull(BannerUtils.getBannerToShow(activity));
        // A new Banner for the same package also can't be shown, so the wait comes from stored
        // state, not from the instance.
        assertFalse(new Banner(R.layout.rate_dialog_content, "com.example.other", "https://example.com/other").canBeShown(activity));
    }

    @Test
    public void aMultiLineDialogReportsTheChosenLineAndCloses() {
        MultiLineDialog dialog = new MultiLineDialog(activity);
        // The two lines carry ids 7 and 9. The click below reports the id, not the position.
        dialog.setLines(Arrays.asList(new MultiLineDialog.Line(7, R.string.share_sms, 0),
                new MultiLineDialog.Line(9, R.string.share_link, R.drawable.id_shared)));
        final long[] chosen = {-1};
        dialog.setOnLineClickListener(new MultiLineDialog.OnLineClickListener() {
            @Override
            public void onLineClick(MultiLineDialog d, long id) {
                chosen[0] = id;
            }
        });
        dialog.show();
        // Idling the main looper lets the list lay out its rows.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = findList(dialog.getWindow().getDecorView());
        // Dark labels on the dialog's white list.
        int label = ((TextView) list.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor();
        // Each color channel below 80 of 255 counts as dark.
        assertTrue(Color.red(label) < 80 && Color.green(label) < 80 && Color.blue(label) < 80);
        // Position 1 is the second line, so the reported id is 9.
        shadowOf(list).performItemClick(1);
        assertEquals(9, chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
