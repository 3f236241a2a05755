package peldetro.bright.camera.decorations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A border round the card, borderWidth a fraction of the card's side, and the style of the
 * caption written on the card. Shadow sizes are in dp.
 */
public class Frame extends CardDecoration {
    public int borderColor;
    public float borderWidth;

    public String typeface;
    public int textStyle;
    public int textColor;
    public Shadow shadowType;
    public float textShadowRadius, textShadowOffsetX, textShadowOffsetY;
    public int textShadowColor;

    public enum Shadow { OUTER, STROKE }

    /**
     * Without a downloaded icon, the border round a grey picture.
     */
    @Override
    public Bitmap getPreviewIcon(Context context) {
        Bitmap icon = super.getPreviewIcon(context);
        if (icon == null) {
            icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            icon.eraseColor(borderColor);
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            int border = Math.max(2, Math.round(borderWidth * 64));
            new Canvas(icon).drawRect(border, border, 64 - border, 64 - border, paint);
        }
        return icon;
    }
}
