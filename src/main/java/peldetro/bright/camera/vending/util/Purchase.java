package peldetro.bright.camera.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON (INAPP_PURCHASE_DATA) and the signature of that
 * JSON.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String orderId;
    private final int purchaseState;
    private final String token;
    /**
     * Set by IabHelper only when the signature checked out against the app's public key.
     */
    boolean verified;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        purchaseState = o.optInt("purchaseState");
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * 0 purchased, 1 canceled, 2 refunded.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
