/*
 * Shows one picture from a URL full screen and lets the user open it in the editor. onCreate maps
 * the URL to a cache file and starts a background task that downloads into that file if it is
 * missing and then decodes it with the screen size as the target. The callback shows either the
 * bitmap or an error text, and only on success enables the edit button, whose click builds a card
 * from the cached file and the intent's source extras. onDestroy abandons a task that has not
 * finished yet.
 */
package peldetro.bright.camera.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.ui.edit.EditPictureActivity;

import java.io.File;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.FileDir;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

/**
 * Shows a social network's picture, given by the "image_url" extra, full screen. Edit opens the
 * editor on a card of the downloaded file, marked with the "origin", "source_type" and
 * "source_service_share_id" extras.
 */
public class PictureFullScreenGenericActivity extends BcamDefaultActivity {
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_ORIGIN = "origin";
    public static final String EXTRA_SOURCE_TYPE = "source_type";
    public static final String EXTRA_SOURCE_SERVICE_SHARE_ID = "source_service_share_id";

    private ImageView image;
    private View progress;
    private TextView errorText;
    private View editButton;
    private File pictureFile;
    private LoadPictureTask loadPictureTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_full_screen_activity);
        image = (ImageView) findViewById(R.id.image);
        progress = findViewById(R.id.progress);
        errorText = (TextView) findViewById(R.id.listEmptyText);
        editButton = findViewById(R.id.edit);
        // Stays disabled until a bitmap is shown, so the editor is only opened on a file that was
        // loaded.
        editButton.setEnabled(false);
        editButton.setOnClickListener(onEditClickListener);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        String url = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        // The name comes from the URL's hash in hex, so the same URL maps to the same file and a
        // later visit reuses the download.
        pictureFile = new File(FileDir.cache() + "/social/pictures/" + Integer.toHexString(url.hashCode()) + ".jpg");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen's width and height in pixels are passed as the size to decode for.
        loadPictureTask = new LoadPictureTask(AppImpl.from(this).httpClient(), url, pictureFile,
                metrics.widthPixels, metrics.heightPixels);
        loadPictureTask.execute(loadPictureCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback clears this field when the task ends, so only a task still running is
        // abandoned here.
        if (loadPictureTask != null) {
            loadPictureTask.abandon();
            loadPictureTask = null;
        }
    }

    private final CallbackAsyncTask.Callback<Bitmap> loadPictureCallback = new CallbackAsyncTask.Callback<Bitmap>() {
        @Override
        public void onFinish(CallbackAsyncTask<Bitmap> task, Bitmap result, Throwable error) {
            // Clearing the field marks the task as finished for onDestroy.
            loadPictureTask = null;
            progress.setVisibility(View.GONE);
            // A thrown error and a null bitmap both lead to the error text; the progress view is
            // hidden either way.
            if (error == null && result != null) {
                image.setImageBitmap(result);
                editButton.setEnabled(true);
            } else {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(R.string.pictureFullScreen_couldntLoadPicture);
            }
        }
    };

    private final View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent extras = getIntent();
            CardData card = new CardData();
            card.createTime = System.currentTimeMillis();
            card.source = Uri.fromFile(pictureFile);
            // Missing extras give 0 for origin and source type and null for the share id.
            card.origin = extras.getIntExtra(EXTRA_ORIGIN, 0);
            card.sourceType = extras.getIntExtra(EXTRA_SOURCE_TYPE, 0);
            card.sourceServiceShareId = extras.getStringExtra(EXTRA_SOURCE_SERVICE_SHARE_ID);

            Intent intent = new Intent(PictureFullScreenGenericActivity.this, EditPictureActivity.class);
            // The editor gets the card under "card_data", with "internal_launch" set to true.
            intent.putExtra("card_data", card);
            intent.putExtra("internal_launch", true);
            Activities.startActivity(PictureFullScreenGenericActivity.this, intent);
        }
    };

    /**
     * Downloads the picture once into its cache file, then decodes it scaled to the screen.
     */
    private static class LoadPictureTask extends CallbackAsyncTask<Bitmap> {
        private final HttpClient httpClient;
        private final String url;
        private final File file;
        private final int width;
        private final int height;

        LoadPictureTask(HttpClient httpClient, String url, File file, int width, int height) {
            this.httpClient = httpClient;
            this.url = url;
            this.file = file;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doTask() throws Exception {
            // An existing file skips the download, so a picture fetched once is decoded from disk
            // on later visits.
            if (!file.exists()) {
                httpClient.execute(url, new FileResult(file));
            }
            return BitmapLoader.createBitmapThumbnail(file.getPath(), width, height, false);
        }
    }
}
