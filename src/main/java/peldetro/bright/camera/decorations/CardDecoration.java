package peldetro.bright.camera.decorations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One item of a group: an effect or a frame. The preview icon is a drawable (previewIconId) or,
 * for a pack from the server, a file that the sync service downloaded from previewIcon.
 */
public class CardDecoration {
    public int id;
    public long groupId;
    public int titleResId;
    public String title;
    public int previewIconId;
    public String previewIcon;

    public Bitmap getPreviewIcon(Context context) {
        if (previewIcon == null) {
            return null;
        }
        return BitmapFactory.decodeFile(Decorations.iconFile(context, previewIcon).getPath());
    }
}
