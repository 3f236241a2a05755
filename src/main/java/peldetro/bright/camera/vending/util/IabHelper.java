package peldetro.bright.camera.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import mobi.bcam.common.Log;

/**
 * The app's in-app billing helper for one-time products (the paid decoration packs) over Google
 * Play's billing service. This build carries no Google Play billing client, so setup always ends
 * with "billing unavailable": nothing can be bought and no purchase is ever owned. A purchase
 * result is accepted only when its signature verifies against the app's public key.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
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
    private int requestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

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
     * Takes the result of Google Play's purchase screen for the request code of a launched flow.
     * The purchase is reported only when its data is signed with the app's key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        this.requestCode = -1;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, signature);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(signatureBase64, purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            purchase.verified = true;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * SHA1withRSA check of the purchase JSON against the base64 X.509 public key. A missing or
     * unreadable key verifies nothing.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }

    public void dispose() {
        disposed = true;
        mSetupDone = false;
        purchaseListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
