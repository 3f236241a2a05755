package peldetro.bright.camera.decorations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A set of effects or frames. Built-in groups name a drawable in previewIconIdString; packs from
 * the server carry an icon URL (previewIcon), a store icon, preview cards and maybe a price.
 */
public class Group {
    public static final int TYPE_EFFECTS = 0;
    public static final int TYPE_FRAMES = 1;

    public long id;
    public int type;
    public String title;
    public String name;
    public int previewIconId;
    public String previewIconIdString;
    public String previewIcon;
    public boolean payed;
    public String price;
    public String previewCards;
    public String storeIcon;
    /** When the pack first reached this device (ms); 0 for built-in groups. */
    public long added;

    public Bitmap getPreviewIcon(Context context) {
        if (previewIcon == null) {
            return null;
        }
        return BitmapFactory.decodeFile(Decorations.iconFile(context, previewIcon).getPath());
    }
}
