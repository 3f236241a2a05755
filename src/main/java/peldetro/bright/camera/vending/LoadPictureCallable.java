/*
 * Its call downloads the picture only when the target file is missing and falls back to a second
 * URL if the first leaves no file. It then decodes the file, either fitted for a center crop or at
 * full size. It throws an Exception when decoding fails.
 */
package peldetro.bright.camera.vending;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.Callable;

import mobi.bcam.common.BitmapLoader;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;

/**
 * Downloads the URL in pictureUrl to photoFilePath unless that file already exists, then decodes
 * it.
 */
class LoadPictureCallable implements Callable<Bitmap> {
private final HttpClient client;
private final String photoFilePath;
private final String pictureUrl;
private final int width, height;

public LoadPictureCallable(HttpClient client, String pictureUrl, String photoFilePath, int width, int height) {
    this.pictureUrl = pictureUrl;
    this.photoFilePath = photoFilePath;
    this.width = width;
    this.height = height;
    this.client = client;
  }

@Override
  public Bitmap call() throws Exception {
    File file = new File(photoFilePath);
    // An existing file is reused as is, whatever URL it came from.
    if (!file.exists()) {
      client.execute(pictureUrl, new FileResult(file));

      if (!file.exists()) {
        // Fallback URL: for example "a_n.jpg" becomes "a_s.jpg". If neither download creates the
        // file, decoding fails below.
        String tmpURL = pictureUrl.replace("_n.", "_s.");
        client.execute(tmpURL, new FileResult(file));
        }
      }
    Bitmap thumbnail;
    // A zero width or height selects a full-size decode instead of the center-crop-sized load.
    if (width != 0 && height != 0) {
      thumbnail = BitmapLoader.loadOptimizedForCenterCrop(photoFilePath, width, height, true);
      } else {
      thumbnail = BitmapFactory.decodeFile(photoFilePath);
      }
    if (thumbnail == null) {
      throw new Exception("Failed to decode bitmap");
      }
    return thumbnail;
  }
}
