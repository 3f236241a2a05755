// Stand-in (see IabHelper): a purchase Google Play reported and the helper verified; the stand-in
// helper never makes one.
package peldetro.bright.camera.vending.util;

public class Purchase {
    private String sku;

    public String getSku() {
        return sku;
    }
}
