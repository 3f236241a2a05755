package peldetro.bright.camera.vending.util;

import android.content.Context;

import peldetro.bright.camera.decorations.Decorations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SKU details and purchases from a billing query (none in this build: see IabHelper). save()
 * stores the owned packs where Decorations.isPurchased reads them, replacing what was stored, so a
 * refund is reflected.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public boolean hasAnyPurchase() {
        return !ownedSkus().isEmpty();
    }

    /**
     * Only purchases whose signature verified and that are in the purchased state count.
     */
    private List<String> ownedSkus() {
        List<String> owned = new ArrayList<String>();
        for (Purchase purchase : purchaseMap.values()) {
            if (purchase.isVerified() && purchase.getPurchaseState() == 0) {
                owned.add(purchase.getSku());
            }
        }
        return owned;
    }

    /**
     * Whether an inventory was saved before on this install.
     */
    public boolean was(Context context) {
        return Decorations.loadPurchasedSkus(context) != null;
    }

    public void save(Context context) {
        Decorations.savePurchasedSkus(context, ownedSkus());
    }
}
