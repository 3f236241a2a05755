// Stand-in (see IabHelper): the store listing of one SKU; the stand-in helper never makes one.
package peldetro.bright.camera.vending.util;

public class SkuDetails {
    private String price;
    private String title;
    private String description;

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
