/*
 * Prepares the user's avatar for upload as a smaller JPEG. The picture is read twice through the
 * content resolver: a first pass reads only its size, and a second pass decodes pixels at a
 * power-of-two sample size picked from that size. The result goes to a fresh temporary file in the
 * cache folder.
 */
package peldetro.bright.camera.model.social.bcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The user's own profile values as sent to the app API.
 */
public class Profile {
    private static final int AVATAR_SIZE = 256;

    /**
     * Writes the avatar picture, scaled down to fit AVATAR_SIZE, as a JPEG in the cache folder;
     * null when there is no avatar or it can't be read.
     */
    public static File createAvatarFileForUpload(Context context, Uri avatarUri) {
        if (avatarUri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            decode(context, avatarUri, options);
            // A stream that is not a decodable image leaves the bounds unset, here caught as a
            // non-positive size.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Halves while the next halving still keeps the longer side at 256 or more. For
            // 1000x800: 1000/2=500 gives 2, then 1000/4=250 stops, so the picture decodes at about
            // 500x400. A picture under 512 on its longer side keeps 1.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= AVATAR_SIZE) {
                options.inSampleSize *= 2;
            }
            // Opens a new stream, since the first one was used up by the bounds pass.
            Bitmap bitmap = decode(context, avatarUri, options);
            if (bitmap == null) {
                return null;
            }
            // createTempFile gives each call its own file name in the cache folder.
            File file = File.createTempFile("avatar", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
                // Frees the bitmap's pixels once the JPEG is written, or after a failed write.
                bitmap.recycle();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // An unreadable URI throws an IOException here, which the caller turns into null.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
