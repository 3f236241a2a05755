/*
 * Supplies the gallery pager's pages: it holds the URIs to show, inflates or reuses a zoomable
 * image view per position, and hands each view's URI to a SteppedImageLoader that loads it in two
 * sizes. All loaders share one PictureLoader created here, and the screen size in pixels is the
 * full-image target. A flag per item lets the initially shown page have its first load issued as a
 * blocking request.
 */
package peldetro.bright.camera.ui.gallery.detail;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.PictureLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.widgets.ZoomableImageView;

public final class PagerSimpleAdapter extends BaseAdapter {
	/**
	 * Pairs a URI with the flag that markItemAsFirstPage sets; new items start with it false.
	 */
	private static class Item {
		public final Uri uri;
		public boolean isBlocking;

		public Item(Uri uri) {
			this.uri = uri;
		}
	}

	private final ArrayList<Item> items = new ArrayList<Item>();
	private final Context context;
	private final PictureLoader pictureLoader;
	private final View.OnClickListener onItemClickListener;
	private final LayoutInflater layoutInflater;
	private final int suggestedMaxWidth;
	private final int suggestedMaxHeight;

	public PagerSimpleAdapter(Context context, View.OnClickListener onItemClickListener) {
		// The application context goes to the image loaders; the inflater still comes from the
		// context passed in.
		this.context = context.getApplicationContext();
		this.pictureLoader = new PictureLoader(context, 8, 3);
		this.layoutInflater = LayoutInflater.from(context);
		this.onItemClickListener = onItemClickListener;

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Screen pixels bound the full image and give the aspect ratio of the small first step.
		this.suggestedMaxWidth = displayMetrics.widthPixels;
		this.suggestedMaxHeight = displayMetrics.heightPixels;
	}

	/**
	 * Replaces every item, so any mark from markItemAsFirstPage is lost; a null list leaves the
	 * adapter empty.
	 */
	public void setData(List<Uri> uris) {
		items.clear();
		if (uris != null) {
			for (Uri uri : uris) {
				Item item = new Item(uri);
				items.add(item);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only affects items already set; every item equal to the URI is marked, and nothing happens
	 * when none match.
	 */
	public void markItemAsFirstPage(Uri uri) {
		for (Item item : items) {
			if (item.uri.equals(uri)) {
				item.isBlocking = true;
			}
		}
	}

	public ArrayList<Uri> getData() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (Item item : items) {
			uris.add(item.uri);
		}
		return uris;
	}

	/**
	 * Linear search for the first equal URI; returns -1 when absent, including for a null
	 * argument.
	 */
	public int getImageIndex(Uri imageUri) {
		for (int i = 0; i < items.size(); i++) {
			Uri uri = items.get(i).uri;
			if (uri.equals(imageUri)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Uri getItem(int position) {
		return items.get(position).uri;
	}

	@Override
	public long getItemId(int position) {
		// The id is parsed from the URI's last path segment, as in the content URIs the activity
		// builds from row ids.
		return ContentUris.parseId(items.get(position).uri);
	}

	private class ViewWrapper {
		private final View view;
		private final SteppedImageLoader steppedImageLoader;
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onClick(v);
				}
			}
		};

		public ViewWrapper(View view) {
			this.view = view;
			ZoomableImageView imageView = (ZoomableImageView) view.findViewById(R.id.zoomable_image);
			imageView.setOnClickListener(onClickListener);
			// Each wrapper gets its own loader bound to its image view, so reusing a view reuses
			// the loader and its current URI.
			this.steppedImageLoader = new SteppedImageLoader(context, imageView, pictureLoader,
					suggestedMaxWidth, suggestedMaxHeight);
		}

		public void setData(Item item) {
			steppedImageLoader.setData(item.uri, item.isBlocking);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup view;
		ViewWrapper viewWrapper;
		// A new view gets double-tap zoom and a wrapper stored in its tag; a recycled view's tag
		// gives back that wrapper.
		if (convertView == null) {
			view = (ViewGroup) layoutInflater.inflate(R.layout.gallery_detail_photo_item, parent, false);
			((ZoomableImageView) view.findViewById(R.id.zoomable_image)).setZoomInOnDoubleTap(true);
			viewWrapper = new ViewWrapper(view);
			view.setTag(viewWrapper);
		} else {
			view = (ViewGroup) convertView;
			viewWrapper = (ViewWrapper) view.getTag();
		}
		// Binding the same URI again does not reload, since SteppedImageLoader.setData ignores an
		// unchanged URI.
		viewWrapper.setData(items.get(position));
		return view;
	}
}
