package peldetro.bright.camera.decorations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A colour transform: a 4x5 ColorMatrix, row by row, offsets in 0..255 as ColorMatrix has them.
 */
public class Effect extends CardDecoration {
    public float[] colorMatrix;

    /**
     * Without a downloaded icon, a colour sample drawn through the effect.
     */
    @Override
    public Bitmap getPreviewIcon(Context context) {
        Bitmap icon = super.getPreviewIcon(context);
        if (icon == null) {
            icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 64, 64,
                    new int[] {0xffe04040, 0xfff0c060, 0xff40a0e0}, null, Shader.TileMode.CLAMP));
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            new Canvas(icon).drawRect(0, 0, 64, 64, paint);
        }
        return icon;
    }
}
