// Stand-in (see IabHelper): SKU details and the verified purchases of a billing query. save() stores
// the owned packs where Decorations.isPurchased reads them, replacing what was stored, so a refund
// is reflected.
package peldetro.bright.camera.vending.util;

import android.content.Context;

import peldetro.bright.camera.decorations.Decorations;

import java.util.HashMap;
import java.util.Map;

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
        return !purchaseMap.isEmpty();
    }

    /**
     * Whether an inventory was saved before on this install.
     */
    public boolean was(Context context) {
        return Decorations.loadPurchasedSkus(context) != null;
    }

    public void save(Context context) {
        Decorations.savePurchasedSkus(context, purchaseMap.keySet());
    }
}
