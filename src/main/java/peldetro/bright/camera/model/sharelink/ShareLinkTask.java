/*
 * Uploads one queued share-link job on a background thread and reports the result to the callback
 * given to execute. doTask resolves the photo to a local file path, re-encodes the image to a
 * square CardsUtils.CARD_SIZE JPEG in the cache when its size differs, and makes sure some login
 * exists. It then posts a multipart request built from the job's fields and the image. Any
 * temporary file it made is deleted at the end, whether the upload succeeded or not.
 */
package peldetro.bright.camera.model.sharelink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import peldetro.bright.camera.model.api.ApiResponseHandler;
import peldetro.bright.camera.model.api.ResponseParserDefault;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.card.CardsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import mobi.bcam.common.BitmapInput;
import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.FileDir;
import mobi.bcam.common.Utils;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ShareLinkTask extends CallbackAsyncTask<Void> {
    private final Context context;
    private final ShareLinkTaskParams params;
    private final Auth auth;
    private final HttpClient httpClient;
    /**
     * Set only when prepareImage has to re-encode the photo; doTask deletes it.
     */
    private File tempFile;

    public ShareLinkTask(Context context, ShareLinkTaskParams params, Auth auth, HttpClient httpClient) {
        this.context = context.getApplicationContext();
        this.params = params;
        this.auth = auth;
        this.httpClient = httpClient;
    }

    public ShareLinkTaskParams getParams() {
        return params;
    }

    @Override
    protected Void doTask() throws Exception {
        try {
            String imagePath = prepareImage();
            // A phantom login is made only when neither a real login nor a phantom login is
            // present.
            if (!auth.isLoggedInNotPhantom() && !auth.isPhantomLoggedIn()) {
                auth.doPhantomLogIn();
            }

            HttpUriRequest request = createRequest(imagePath);
            ResponseParserDefault<Void> responseParser = new ResponseParserDefault<>(null);
            ApiResponseHandler<Void> responseHandler = new ApiResponseHandler<>(responseParser);

            httpClient.execute(request, responseHandler);

        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
        return null;
    }

    private String prepareImage() throws IOException {
        String path = null;

        if (params.photoUri != null) {
            // A file URI maps directly to a path; otherwise the photo's DATA path is looked up
            // through the content resolver.
            String pathFromUri = params.photoUri.getPath();
            File file = new File(pathFromUri);
            if (file.exists()) {
                path = file.getAbsolutePath();
            } else {
                Cursor cursor = null;
                try {
                    String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
                    cursor = context.getContentResolver().query(params.photoUri, projection, null, null, null);
                    // Only the first row is used; if there is no row, path stays null and a
                    // FileNotFoundException follows.
                    if (cursor != null && cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        CardsUtils.cursorRowToContentValues(cursor, values);
                        path = values.getAsString(MediaStore.Images.Media.DATA);
                    }

                } finally {
                    Utils.closeSilently(cursor);
                }
            }
        }

        if (path == null) {
            throw new FileNotFoundException("No file for " + params.photoUri);
        }

        BitmapInput input = new BitmapInput(path);
        BitmapFactory.Options checkSizeOptions = new BitmapFactory.Options();
        // Decodes only the header to read the width and height, without allocating pixels.
        checkSizeOptions.inJustDecodeBounds = true;
        input.decode(checkSizeOptions);
        // The file is sent unchanged only when both sides equal CARD_SIZE exactly; any other size
        // is re-encoded.
        if (checkSizeOptions.outWidth != CardsUtils.CARD_SIZE || checkSizeOptions.outHeight != CardsUtils.CARD_SIZE) {
            Bitmap bitmap = BitmapLoader.createBitmapThumbnail(path, CardsUtils.CARD_SIZE, CardsUtils.CARD_SIZE, false);

            if (bitmap != null) {
                tempFile = reserveTempFile(FileDir.cache());
                FileOutputStream fOut = new FileOutputStream(tempFile);
                try {
                    // JPEG at quality 95; the stream is closed and the bitmap recycled even if
                    // compression throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);

                    fOut.flush();
                } finally {
                    fOut.close();

                    bitmap.recycle();
                }
                path = tempFile.getAbsolutePath();
            } else {
                // A null thumbnail is reported as an OutOfMemoryError, so the callback still gets
                // a throwable and the job is retried later.
                throw new OutOfMemoryError("Can't load bitmap");
            }
        }

        return path;
    }

    /**
     * Creates the directory when needed and returns a path that does not exist yet; the file
     * itself is created when it is first written.
     */
    private File reserveTempFile(String whereToPutTemp) throws IOException {
        File hopefullyCache = new File(whereToPutTemp);
        if (!hopefullyCache.exists()) {
            boolean created = hopefullyCache.mkdirs();
            if (!created) {
                throw new IOException("Can't create directory");
            }
        }
        File tempFile;
        // Names come from System.nanoTime() and are drawn again until no existing file has that
        // name.
        do {
            String name = System.nanoTime() + ".tmp";
            tempFile = new File(hopefullyCache, name);
        } while (tempFile.exists());
        return tempFile;
    }

    /**
     * Adds each text field only when it is non-empty, so a null or empty value leaves out its
     * part; the image goes under card[file].
     */
    private HttpUriRequest createRequest(String path) throws UnsupportedEncodingException {
        HttpPost httpRequest = new HttpPost("http://sharing.example/api/v4/conversations");
        MultipartEntity reqEntity = new MultipartEntity();

        if (!TextUtils.isEmpty(params.linkId)) {
            StringBody linkId = new StringBody(params.linkId);
            reqEntity.addPart("invite_key", linkId);
        }

        if (!TextUtils.isEmpty(params.title)) {
            StringBody title = new StringBody(params.title);
            reqEntity.addPart("title", title);
        }

        if (!TextUtils.isEmpty(params.deviceTimeStamp)) {
            StringBody timeStamp = new StringBody(params.deviceTimeStamp);
            reqEntity.addPart("device_timestamp", timeStamp);
        }

        if (!TextUtils.isEmpty(params.expireOn)) {
            StringBody expiringDate = new StringBody(params.expireOn);
            reqEntity.addPart("expire_on", expiringDate);
        }

        // A lifetime or show time of 0, which is the intent default, is treated as unset and not
        // sent.
        if (params.lifeTime != 0) {
            StringBody lifeTime = new StringBody(Integer.toString(params.lifeTime));
            reqEntity.addPart("lifetime", lifeTime);
        }

        if (params.showTime != 0) {
            StringBody showTime = new StringBody(Integer.toString(params.showTime));
            reqEntity.addPart("showtime", showTime);
        }

        if (path != null) {
            FileBody bin = new FileBody(new File(path));
            reqEntity.addPart("card[file]", bin);
        }

        httpRequest.setEntity(reqEntity);

        return httpRequest;
    }
}
