/*
 * Shows photos full-screen in a swipeable pager, with edit, share and delete buttons on panels
 * that a tap on a photo shows or hides. The pages come from one of three sources: a single URI
 * from an outside ACTION_VIEW intent, a URI list passed in an extra, or, when neither is given,
 * every image in external media storage whose file still exists on disk, newest first. A content
 * observer on external images re-runs updateListAdapter on each change, so deletes made here or
 * elsewhere refresh the pages, and the activity closes once none are left.
 */
package peldetro.bright.camera.ui.gallery.detail;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Toast;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.model.sharelink.ShareLinkService;
import peldetro.bright.camera.ui.common.PagerGenericAdapter;
import peldetro.bright.camera.ui.common.ViewPagerWithHidingPanelsActivity;
import peldetro.bright.camera.ui.dialogs.AlertDialog;
import peldetro.bright.camera.ui.dialogs.share.OriginalImageShareAdapter;
import peldetro.bright.camera.ui.dialogs.share.ShareDialog;
import peldetro.bright.camera.ui.edit.EditPictureActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryDetailViewActivity extends ViewPagerWithHidingPanelsActivity {
	public static final String EXTRA_ITEMS_TO_SHOW = "items_to_show";
	public static final String EXTRA_INITIAL_IMAGE_URI = "initial_image_uri";

	private PagerSimpleAdapter adapter;
	private ArrayList<Uri> itemsToShow;
	private GalleryContentObserver galleryContentObserver;
	/**
	 * Holds the URI picked by the trash button until the confirm dialog's positive button reads
	 * it.
	 */
	private Uri itemToDelete;
	private final View.OnClickListener onEditClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Uri pictureUri = getCurrentImageUri();
			if (pictureUri != null)
				launchEditActivity(pictureUri, null);
		}
	};
	private final View.OnClickListener onShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetHideTimer();
			Uri pictureUri = getCurrentImageUri();
			if (pictureUri != null) {
				showShareDialog(pictureUri);
			}
		}
	};

	/**
	 * Creates the share adapter on first use and reuses it afterwards, pointing it at the given
	 * URI each time before a new dialog is built around it.
	 */
	protected void showShareDialog(Uri pictureUri) {
		if (shareAdapter == null) {
			shareAdapter = new OriginalImageShareAdapter(pictureUri, GalleryDetailViewActivity.this,
					ShareLinkService.class);
		}
		shareAdapter.setUriToShare(pictureUri);
		Auth auth = AppImpl.from(GalleryDetailViewActivity.this).auth();
		ShareDialog shareDialog = new ShareDialog(GalleryDetailViewActivity.this, auth, shareAdapter);
		shareDialog.setShowSendToBcamButton(false);
		shareDialog.show();
	}

	private OriginalImageShareAdapter shareAdapter;

	private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			togglePannelsVisibility();
		}
	};

	private final DialogInterface.OnClickListener onConfirmDeleteDialogConfirmPressedListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (itemToDelete != null) {
				try {
					// A successful delete of a row under Media.EXTERNAL_CONTENT_URI fires the
					// gallery observer, which reloads the pages, without the deleted one.
					if (getContentResolver().delete(itemToDelete, null, null) > 0 && itemsToShow != null)
						itemsToShow.remove(itemToDelete);
				} catch (Exception e) {
					// Any exception thrown by the delete lands here, and itemsToShow is left
					// unchanged.
					Toast.makeText(GalleryDetailViewActivity.this, R.string.galleryDetails_delete_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private final View.OnClickListener onTrashClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			resetHideTimer();
			Uri pictureUri = getCurrentImageUri();
			if (pictureUri != null) {
				// Kept in a field because the dialog listener runs later, by which time the
				// current page may have changed.
				itemToDelete = pictureUri;
				// No dialog is shown while the activity is finishing, since its window is going
				// away; itemToDelete is still set.
				if (!isFinishing()) {
					AlertDialog dialog = new AlertDialog(GalleryDetailViewActivity.this);
					dialog.setMessage(R.string.galleryDetails_confirmDelete_dialogMessage);
					dialog.setPositiveButton(R.string.dialog_deleteButton,
							onConfirmDeleteDialogConfirmPressedListener);
					dialog.setNegativeButton(R.string.dialog_cancelButton, null);
					dialog.show();
				}
			}
		}
	};

	private static class GalleryContentObserver extends ContentObserver {
		/**
		 * Weak, so the registered observer does not keep a destroyed activity in memory; onChange
		 * does nothing once the activity has been collected.
		 */
		private final WeakReference<GalleryDetailViewActivity> activityReference;

		public GalleryContentObserver(GalleryDetailViewActivity activity) {
			// The Handler binds to the thread that builds the observer, the main thread in
			// onCreate, so onChange runs there and may touch the adapter and views.
			super(new Handler());
			activityReference = new WeakReference<GalleryDetailViewActivity>(activity);
		}

		@Override
		public void onChange(boolean selfChange) {
			GalleryDetailViewActivity activity = activityReference.get();
			if (activity != null) {
				activity.updateListAdapter();

				// If empty, then close the activity because nothing to show.
				if (activity.adapter.getCount() == 0) {
					activity.finish();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_detail_view_activity);

		Intent intent = getIntent();
		// Can be null; getImageIndex then returns -1 and the pager stays on its first page.
		Uri initialImageUri = intent.getParcelableExtra(EXTRA_INITIAL_IMAGE_URI);
		// Try to open view intent from outside
		Uri data = intent.getData();
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null) {
			// Marks an outside launch, which changes how launchEditActivity hands the image to the
			// editor.
			internalLaunch = false;
			itemsToShow = new ArrayList<Uri>();
			itemsToShow.add(data);
		} else {
			// May be null when the extra is absent; updateListAdapter then loads the whole
			// gallery.
			itemsToShow = intent.getParcelableArrayListExtra(EXTRA_ITEMS_TO_SHOW);
		}
		findViewById(R.id.edit).setOnClickListener(onEditClickListener);
		View trash = findViewById(R.id.trash);
		trash.setOnClickListener(onTrashClickListener);
		findViewById(R.id.share).setOnClickListener(onShareClickListener);

		adapter = new PagerSimpleAdapter(this, onItemClickListener);
		PagerAdapter pagerAdapter = new PagerGenericAdapter(adapter);
		getViewPager().setAdapter(pagerAdapter);

		// Must run before getImageIndex, which only searches items already set;
		// markItemAsFirstPage likewise needs this fresh list, since setData recreates the items
		// unmarked.
		updateListAdapter();
		int imageIndex = adapter.getImageIndex(initialImageUri);
		if (imageIndex != -1) {
			getViewPager().setCurrentItem(imageIndex);
			adapter.markItemAsFirstPage(initialImageUri);
		}

		galleryContentObserver = new GalleryContentObserver(this);
		getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI,
				true, galleryContentObserver);

	}

	protected Uri getCurrentImageUri() {
		int currentImageIndex = getViewPager().getCurrentItem();
		// An empty adapter or an out-of-range pager position yields null, which the button
		// listeners treat as nothing to act on.
		return currentImageIndex < 0 || currentImageIndex >= adapter.getCount() ?
				null : adapter.getItem(currentImageIndex);
	}

	private void updateListAdapter() {
		// With no passed list, the gallery is queried anew on each call; otherwise the same list,
		// minus any items deleted here, is reused.
		if (itemsToShow == null) {
			ArrayList<Uri> galleryItems = loadDataFromGallery(this);
			adapter.setData(galleryItems);
		} else {
			adapter.setData(itemsToShow);
		}
	}

	private static ArrayList<Uri> loadDataFromGallery(Context context) {
		ArrayList<Uri> items = new ArrayList<Uri>();
		final String[] projection = {Media.DATA, Media._ID, Media.DESCRIPTION};

		final Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				projection, null, null, Media.DATE_ADDED + " DESC");
		// The query can return null; then an empty list is returned.
		if (cursor != null) {
			final int dataColumnIndex = cursor.getColumnIndex(Media.DATA);
			final int idColumnIndex = cursor.getColumnIndex(Media._ID);
			if (cursor.moveToFirst()) {
				do {
					final String imageFileName = cursor.getString(dataColumnIndex);
					final long id = cursor.getLong(idColumnIndex);
					// Rows whose path is null or whose file no longer exists on disk are skipped,
					// so no page is made for a missing file.
					if (imageFileName != null && new File(imageFileName).exists()) {
						// The content URI is rebuilt from the row id, not from the file path.
						Uri uri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id);
						items.add(uri);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return items;
	}

	/**
	 * True by default; only an outside ACTION_VIEW launch sets it false.
	 */
	private boolean internalLaunch = true;

	private void launchEditActivity(Uri uri, Bitmap picture) {
		Intent intent = new Intent(this, EditPictureActivity.class);
		intent.putExtra("internal_launch", internalLaunch);
		// An internal launch passes a card built from the URI; an outside one forwards the URI
		// itself as a VIEW intent and grants the editor read permission on it.
		if (internalLaunch) {
			CardData card = CardsUtils.createCardFromUri(this, uri);
			intent.putExtra("card_data", card);
			intent.putExtra("origin", 9);
		} else {
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
		}
		// The edit button passes null, so it sends no preview extra.
		if (picture != null)
			intent.putExtra("preview", picture);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(EXTRA_INITIAL_IMAGE_URI, getCurrentImageUri());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (galleryContentObserver != null) {
			// Stops callbacks into this activity once it is destroyed.
			getContentResolver().unregisterContentObserver(galleryContentObserver);
		}
	}

	@Override
	protected boolean isNeedFreeSelf(Intent intent) {
		return true;
	}
}
