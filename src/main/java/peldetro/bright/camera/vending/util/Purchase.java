package peldetro.bright.camera.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON (INAPP_PURCHASE_DATA), signed by Google Play.
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        purchaseState = o.optInt("purchaseState");
    }

    public String getSku() {
        return sku;
    }

    /**
     * 0 purchased, 1 canceled, 2 refunded.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Whether the signature checked out against the app's public key. Nothing in this build can
     * check one (no Google Play billing client, no real key; see IabHelper), so none has.
     */
    public boolean isVerified() {
        return false;
    }
}
