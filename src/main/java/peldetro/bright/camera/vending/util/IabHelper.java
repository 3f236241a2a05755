package peldetro.bright.camera.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import mobi.bcam.common.Log;

/**
 * The app's in-app billing helper for one-time products (the paid decoration packs) over Google
 * Play's billing service. This build carries no Google Play billing client, so setup always ends
 * with "billing unavailable": nothing can be bought, no purchase is verified (there is neither
 * Google Play nor the app's real key here) and so none is ever owned.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * True once setup has connected to the billing service.
     */
    public boolean mSetupDone;

    private final Context context;
    private final String signatureBase64;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d("IabHelper: " + message);
        }
    }

    /**
     * Reports on the main thread, later, as a service connection would.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (disposed) return;
        Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION);
        serviceIntent.setPackage(PLAY_STORE_PACKAGE);
        boolean serviceFound = !context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, serviceFound
                ? "Google Play billing can't be used by this build."
                : "Billing service unavailable on device.");
        logDebug(result.toString());
        post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        if (disposed) return;
        final IabResult result = mSetupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.")
                : new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onQueryInventoryFinished(result, null);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        if (disposed) return;
        logDebug("Purchase of " + sku + " asked");
        final IabResult result = mSetupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.")
                : new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onIabPurchaseFinished(result, null);
                }
            }
        });
    }

    /**
     * Results of Google Play's purchase screen would come here; this build never opens it, so no
     * activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        mSetupDone = false;
        handler.removeCallbacksAndMessages(null);
    }
}
