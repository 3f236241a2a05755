/*
 * Loads a thumbnail bitmap of the image at a URI, sized by the width, height and rough flag set
 * through the inherited setScaleParameters.
 */
package peldetro.bright.camera.ui.gallery.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

import mobi.bcam.common.BitmapLoader;

public class LoadPreviewCallable extends BaseLoadAndCacheCallable {
	public LoadPreviewCallable(Context context, Uri uri) {
		super(context, uri, "preview");
	}

	@Override
	protected Bitmap getBitmap() throws IOException {
		return BitmapLoader.createBitmapThumbnail(context, uri, width, height, rough);
	}
}
