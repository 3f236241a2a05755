package peldetro.bright.camera.vending.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, from Google Play's DETAILS_LIST JSON.
 */
public class SkuDetails {
    private final String price;
    private final String title;
    private final String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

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
