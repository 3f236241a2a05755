/*
 * Background task that decodes a card's picture within a memory budget, copies its pixels into an
 * int array run through GLHelper.bgrToRgb, and returns them with the width and height as a Result.
 */
package peldetro.bright.camera.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;

import peldetro.bright.camera.gl.GLHelper;
import peldetro.bright.camera.model.card.CardData;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.async.CallbackAsyncTask;

class PhotoLoader extends CallbackAsyncTask<PhotoLoader.Result> {
    private final CardData card;

    private final int memoryClass;

    private final Context context;

    public PhotoLoader(Context context, CardData card, int memoryClass) {
        this.card = card;
        this.memoryClass = memoryClass;
        this.context = context;
    }

    @Override
    protected Result doTask() throws Exception {
        // getMemoryClass reports megabytes, so this budget is an eighth of it in bytes; a memory
        // class of 64 gives 8,388,608.
        int maxSize = 1024 * 1024 * memoryClass / 8;
        Bitmap bitmap;
        // Cards with sourceType 0 go through the bordered variant; any other value takes the plain
        // one.
        if (card.sourceType == 0) {
            bitmap = BitmapLoader.createOptimizedPictureWithBorders(context, card, maxSize);
        } else {
            bitmap = BitmapLoader.createOptimizedPicture(context, card, maxSize);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] data = new int[width * height];
        bitmap.getPixels(data, 0, width, 0, 0, width, height);
        // Recycled once its pixels are copied, so the int array in the Result is the only copy
        // kept.
        bitmap.recycle();
        GLHelper.bgrToRgb(data);
        return new Result(width, height, data);
    }

    public static class Result {
        public final int width;

        public final int height;

        public final int[] data;

        public Result(int width, int height, int[] data) {
            this.width = width;
            this.height = height;
            this.data = data;
        }
    }
}
