package peldetro.bright.camera.ui.gallery;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.View;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.ui.common.PictureLoader;
import peldetro.bright.camera.ui.common.ThreeColumnsAdapter;
import peldetro.bright.camera.ui.common.grid.DataSource;
import peldetro.bright.camera.ui.common.grid.ListItem;
import peldetro.bright.camera.ui.common.grid.PhotoGridSegment;
import peldetro.bright.camera.ui.gallery.detail.LoadPreviewCallable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.Ui;
import mobi.bcam.common.async.CallbackAsyncTask;

/**
 * The phone's pictures from MediaStore in a three-column grid, newest first, loaded a page at a
 * time as the list is scrolled down. Reloaded when the page is selected or the screen resumes, so
 * new and deleted pictures show.
 */
public class PhoneGallerySegment extends PhotoGridSegment implements TabCompatiblePage {
    private final GalleryDataSource dataSource;
    /**
     * Named in full: the simple name means PhotoGridSegment's own listener type in here.
     */
    private peldetro.bright.camera.ui.gallery.OnItemClickListener onGalleryItemClickListener;
    private float contentTopPadding;

    private final OnItemClickListener onGridItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(Object object, PhotoGridSegment segment) {
            if (onGalleryItemClickListener != null) {
                Picture picture = (Picture) object;
                Bitmap thumbnail = null;
                if (getActivity() instanceof PictureLoader.PictureLoaderProvider) {
                    thumbnail = ((PictureLoader.PictureLoaderProvider) getActivity()).getPictureLoader()
                            .getPicture(picture.pictureKey);
                }
                onGalleryItemClickListener.onItemClick(picture.id, thumbnail);
            }
        }
    };

    /**
     * mode is the way the page is used; MainActivity browses with 1, the only mode there is.
     */
    public PhoneGallerySegment(int mode) {
        this(new GalleryDataSource());
    }

    private PhoneGallerySegment(GalleryDataSource dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
        setOnItemClickListener(onGridItemClickListener);
    }

    public void setOnGalleryItemClickListener(
            peldetro.bright.camera.ui.gallery.OnItemClickListener onGalleryItemClickListener) {
        this.onGalleryItemClickListener = onGalleryItemClickListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataSource.context = activity.getApplicationContext();
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        View list = view.findViewById(R.id.list);
        list.setPadding(list.getPaddingLeft(), Ui.toPixels(context, contentTopPadding),
                list.getPaddingRight(), list.getPaddingBottom());
        super.onViewCreated(context, view);
    }

    /**
     * Read only when the view is created.
     */
    @Override
    public void setContentTopPadding(float paddingDips) {
        this.contentTopPadding = paddingDips;
    }

    @Override
    public void onPageSelected() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Skipped until the view exists (its first load starts then) and while a load runs.
     */
    private void refresh() {
        if (getView() != null && !dataSource.isLoading()) {
            dataSource.doUpdate();
        }
    }

    /**
     * A gallery picture: the data of a grid item.
     */
    private static class Picture {
        final long id;
        final long dateAdded;
        final String pictureKey;

        Picture(long id, long dateAdded, String pictureKey) {
            this.id = id;
            this.dateAdded = dateAdded;
            this.pictureKey = pictureKey;
        }
    }

    private static class Page {
        final List<ListItem> items = new ArrayList<ListItem>();
        /**
         * Rows read, including those left out.
         */
        int rows;
    }

    static class GalleryDataSource implements DataSource {
        static final int PAGE_SIZE = 30;

        private Context context;
        private LoadCallback loadCallback;
        private CallbackAsyncTask<Page> task;
        private boolean bottomReached;
        private int rowsLoaded;

        @Override
        public void setOnLoadCompleteCallback(LoadCallback callback) {
            this.loadCallback = callback;
        }

        /**
         * Pictures never change in place, so this callback is never called.
         */
        @Override
        public void setOnDataChangedCallback(DataChangedCallback callback) {
        }

        @Override
        public boolean isLoading() {
            return task != null;
        }

        @Override
        public void doUpdate() {
            load(LoadType.UPDATE, null);
        }

        @Override
        public boolean isBottomReached() {
            return bottomReached;
        }

        @Override
        public void loadMore(Object tail) {
            load(LoadType.LOAD_MORE, (Picture) ((ListItem) tail).data);
        }

        private void load(final LoadType loadType, final Picture after) {
            if (task != null) {
                task.abandon();
            }
            // A reload covers as many rows as are shown, so the list keeps its length and place.
            final int limit = loadType == LoadType.UPDATE ? Math.max(PAGE_SIZE, rowsLoaded) : PAGE_SIZE;
            task = new CallbackAsyncTask<Page>() {
                @Override
                protected Page doTask() throws Exception {
                    return query(after, limit);
                }
            };
            task.execute(new CallbackAsyncTask.Callback<Page>() {
                @Override
                public void onFinish(CallbackAsyncTask<Page> finished, Page page, Throwable error) {
                    task = null;
                    if (error == null) {
                        rowsLoaded = (loadType == LoadType.UPDATE ? 0 : rowsLoaded) + page.rows;
                        bottomReached = page.rows < limit;
                        loadCallback.onLoadComplete(loadType, page.items, null);
                    } else {
                        loadCallback.onLoadComplete(loadType, null, error);
                    }
                }
            });
        }

        /**
         * Up to limit rows of pictures taken before after (from the newest when null), newest first.
         * Rows whose file is gone are left out, as the viewer does.
         */
        private Page query(Picture after, int limit) {
            String selection = null;
            String[] selectionArgs = null;
            if (after != null) {
                selection = Media.DATE_ADDED + " < ? OR (" + Media.DATE_ADDED + " = ? AND " + Media._ID + " < ?)";
                selectionArgs = new String[] {String.valueOf(after.dateAdded), String.valueOf(after.dateAdded),
                        String.valueOf(after.id)};
            }
            String[] projection = {Media._ID, Media.DATA, Media.DATE_ADDED};
            int cellSize = ThreeColumnsAdapter.estimateCellSize(context.getResources().getDisplayMetrics());

            Page page = new Page();
            Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, Media.DATE_ADDED + " DESC, " + Media._ID + " DESC");
            if (cursor != null) {
                try {
                    while (page.rows < limit && cursor.moveToNext()) {
                        page.rows++;
                        long id = cursor.getLong(0);
                        String path = cursor.getString(1);
                        if (path == null || !new File(path).exists()) {
                            continue;
                        }
                        Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
                        LoadPreviewCallable callable = new LoadPreviewCallable(context, uri);
                        callable.setScaleParameters(cellSize, cellSize, true);
                        String key = uri + "_grid";
                        page.items.add(new ListItem(new Picture(id, cursor.getLong(2), key), key, callable));
                    }
                } finally {
                    cursor.close();
                }
            }
            return page;
        }
    }
}
