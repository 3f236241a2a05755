/*
 * Shows an image in two steps: a small thumbnail first, then one bounded by the screen size,
 * cross-faded over it. Both bitmaps live in the shared PictureLoader under the URI string plus a
 * suffix, and updateView picks the next step from which of the two are cached. A listener
 * registered at construction re-runs updateView whenever a bitmap arrives under either current
 * key, so each finished load moves the view one step on.
 */
package peldetro.bright.camera.ui.gallery.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.ImageView;

import peldetro.bright.camera.ui.common.PictureLoader;

public class SteppedImageLoader {
	private static final int ANIMATION_DURATION = 150;
	/**
	 * Bound on the longer side of the small step; the shorter side follows the screen's aspect
	 * ratio.
	 */
	private static final int SMALL_IMAGE_MAX_SIZE = 200;

	private final Context context;
	private final ImageView imageView;
	private final PictureLoader pictureLoader;

	private final int suggestedMaxWidth;
	private final int suggestedMaxHeight;

	private final PictureLoader.OnPictureLoadedListener onPictureLoadedListener = new PictureLoader.OnPictureLoadedListener() {
		public void onPictureLoaded(String pictureId, Bitmap picture) {
			// Loads finished under other keys, such as another page sharing the loader, are
			// ignored.
			if (pictureId.equals(imageUriStringSmall) || pictureId.equals(imageUriStringFull)) {
				updateView();
			}
		}
	};

	private Uri imageUri;
	private String imageUriStringSmall;
	private String imageUriStringFull;
	private boolean isBlocking;
	private final int smallImageWidth;
	private final int smallImageHeight;

	public SteppedImageLoader(Context context, ImageView imageView,
	                          PictureLoader pictureLoader, int suggestedMaxWidth, int suggestedMaxHeight) {
		this.context = context;
		this.imageView = imageView;
		this.pictureLoader = pictureLoader;
		this.suggestedMaxWidth = suggestedMaxWidth;
		this.suggestedMaxHeight = suggestedMaxHeight;

		// Example: a 1080x1920 portrait screen gives height 200 and width Math.round(1080 * 200 /
		// 1920f) = round(112.5) = 113; 1920x1080 gives 200 by 113, and a square screen 200 by 200.
		if (suggestedMaxWidth >= suggestedMaxHeight) {
			smallImageWidth = SMALL_IMAGE_MAX_SIZE;
			smallImageHeight = Math.round(suggestedMaxHeight * SMALL_IMAGE_MAX_SIZE / (float)suggestedMaxWidth);
		} else {
			smallImageHeight = SMALL_IMAGE_MAX_SIZE;
			smallImageWidth = Math.round(suggestedMaxWidth * SMALL_IMAGE_MAX_SIZE / (float)suggestedMaxHeight);
		}

		pictureLoader.addOnPictureLoadedListener(onPictureLoadedListener);
	}

	public void setData(Uri uri, boolean isBlocking) {
		// Updated on every call, but it only matters when updateView next requests the small
		// image.
		this.isBlocking = isBlocking;
		// An unchanged URI stops here, so rebinding a view to the same page keeps its current
		// bitmaps.
		if (imageUri == null || !imageUri.equals(uri)) {
			imageUri = uri;
			imageUriStringFull = (uri != null ? uri.toString() + "_full" : null);
			imageUriStringSmall = (uri != null ? uri.toString() + "_small" : null);

			// These cancel by the keys just assigned, those of the new URI, before updateView
			// issues its own requests.
			pictureLoader.cancelRequest(imageUriStringFull);
			pictureLoader.cancelRequest(imageUriStringSmall);

			updateView();
		}
	}

	protected void updateView() {
		Bitmap imageFull = pictureLoader.getPicture(imageUriStringFull);
		Bitmap imageSmall = pictureLoader.getPicture(imageUriStringSmall);

		// Both cached: cross-fade from small to full in ANIMATION_DURATION ms; full only: show it
		// directly.
		if (imageFull != null) {
			if (imageSmall != null) {
				BitmapDrawable drawablSmall = new BitmapDrawable(imageSmall);
				BitmapDrawable drawablFull = new BitmapDrawable(imageFull);
				Drawable[] layers = new Drawable[2];
				layers[0] = drawablSmall;
				layers[1] = drawablFull;
				TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
				imageView.setImageDrawable(transitionDrawable);
				transitionDrawable.startTransition(ANIMATION_DURATION);
			} else {
				imageView.setImageBitmap(imageFull);
			}
		} else if (imageSmall != null) {
			imageView.setImageBitmap(imageSmall);
			LoadPreviewCallable loadPictureCallable = new LoadPreviewCallable(context, imageUri);
			loadPictureCallable.setScaleParameters(suggestedMaxWidth, suggestedMaxHeight, true);
			pictureLoader.requestPhoto(imageUriStringFull, loadPictureCallable);
		} else {
			// Nothing cached: clear the view and request the small image, through
			// requestPhotoBlocking for a page marked as first.
			imageView.setImageBitmap(null);
			LoadPreviewCallable loadPictureCallable = new LoadPreviewCallable(context, imageUri);
			loadPictureCallable.setScaleParameters(smallImageWidth, smallImageHeight, true);
			if (isBlocking) {
				pictureLoader.requestPhotoBlocking(imageUriStringSmall, loadPictureCallable);
			} else {
				pictureLoader.requestPhoto(imageUriStringSmall, loadPictureCallable);
			}
		}
	}
}
