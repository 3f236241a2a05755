/*
 * Robolectric tests of PurchaseActivity, run with a paid pack added to the app before each test. A
 * Decorations instance over the app's database is used to look up that pack and to check whether
 * it was bought. open starts the activity for PACK_ID and idles the main looper, so that posted
 * work such as the billing setup error dialog has run before any assertion. dialogMessage reads
 * the text of the most recent dialog and fails unless that dialog is the app's AlertDialog and is
 * showing.
 */
package peldetro.bright.camera.vending;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.ui.dialogs.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static peldetro.bright.camera.ui.edit.EditPictureActivityTest.PACK_ID;
import static peldetro.bright.camera.ui.edit.EditPictureActivityTest.addPaidPack;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Play billing can't be had here: the purchase screen shows the pack, its billing setup
 * fails, and nothing makes the pack bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    private Context context;
    private Decorations decorations;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        decorations = new Decorations(AppImpl.from(context).db());
        // Runs before every test, so that PACK_ID exists in each one.
        addPaidPack(context);
    }

    private PurchaseActivity open() {
        Intent intent = new Intent(context, PurchaseActivity.class).putExtra("pack", PACK_ID);
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // Without idling, work the activity posts to the main thread, including the setup failure
        // dialog, would not yet have run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The instanceof check also fails when no dialog has been shown, because null is not an
        // instance of any type.
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void showsThePackAndABuyAttemptEndsUnpaid() {
        PurchaseActivity activity = open();
        assertEquals("Gold frames", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(dialogMessage().startsWith("Problem setting up in-app billing"));
        // After billing setup has failed, the buy button stays disabled.
        assertFalse(((Button) activity.findViewById(R.id.button_buy)).isEnabled());

        // buy is called directly because the disabled button can't be clicked; the pack object
        // comes from the groups map keyed by PACK_ID.
        activity.buy(decorations.getGroups().get(PACK_ID));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogMessage().startsWith("Error purchasing"));
        assertFalse(activity.isFinishing());
        assertFalse(decorations.isPurchased(context, PACK_ID));
    }

    @Test
    public void aPackTheDecorationsDontHoldClosesTheScreen() {
        // An id one past PACK_ID is expected to be unknown to the decorations, and the activity
        // finishes during setup.
        Intent intent = new Intent(context, PurchaseActivity.class).putExtra("pack", PACK_ID + 1);
        assertTrue(Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void withoutNetworkThePurchaseScreenSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the activity.
        shadowOf(cm).setActiveNetworkInfo(null);

        open();
        // The dialog text must equal the network_not_available string exactly, not just start with
        // it.
        assertEquals(context.getString(R.string.network_not_available), dialogMessage());
    }
}
