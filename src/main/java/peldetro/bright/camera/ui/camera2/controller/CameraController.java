/*
 * Wraps a single android.hardware.Camera for the camera page. openCamera opens the selected id,
 * picks the largest preview and picture sizes and tells the frame provider the preview size and
 * orientation. startPreview then binds the provider's SurfaceTexture, and takeShot needs a running
 * preview. The picture callback writes the JPEG on a background task and reports a CardData or an
 * error to the ShotListener. The previewing and takingShot flags stop double starts and
 * overlapping shots, and the camera id and flash mode persist through loadSettings and
 * saveSettings.
 */
package peldetro.bright.camera.ui.camera2.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;

import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.ui.edit.CameraFrameProvider;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import mobi.bcam.common.FileDir;
import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;

/**
 * Camera controller over android.hardware.Camera. The preview goes into the frame provider's
 * SurfaceTexture; a shot is written as a JPEG file and handed back as a CardData. A camera that
 * can't be opened posts CameraEvent 11.
 */
public class CameraController implements CamControllerInterface {
    private static final String KEY_CAMERA_ID = "camera_id";
    private static final String KEY_FLASH_MODE = "flash_mode";

    public interface ShotListener {
        void onShot(CardData card);

        void onShotFailed(Throwable error);
    }

    private final Context context;
    private final CameraFrameProvider frameProvider;
    private final ShotListener shotListener;
    private Camera camera;
    /**
     * Index passed to Camera.open. loadSettings keeps it in range, and cameraInfo still checks it
     * against the camera count.
     */
    private int cameraId;
    /**
     * The mode asked for; it is applied only where the open camera supports it, so it can differ
     * from the camera's real mode.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private boolean previewing;
    /**
     * Set from takePicture until the save task reports back, so a second tap while saving is
     * ignored.
     */
    private boolean takingShot;

    public CameraController(Context context, CameraFrameProvider frameProvider, ShotListener shotListener) {
        this.context = context.getApplicationContext();
        this.frameProvider = frameProvider;
        this.shotListener = shotListener;
    }

    private boolean isFrontCamera() {
        return cameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public String getFlashMode() {
        return flashMode;
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // For an id out of range the returned CameraInfo keeps its default fields, 0 for both
        // facing (back) and orientation.
        if (cameraId < Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(cameraId, info);
        }
        return info;
    }

    @Override
    public void openCamera() {
        if (camera != null) return;
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened; both that
            // and a null return post the failure event and leave camera null.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(e);
            camera = null;
        }
        if (camera == null) {
            EventBus.getDefault().post(new CameraEvent(11));
            return;
        }
        Camera.CameraInfo info = cameraInfo();
        camera.setDisplayOrientation(info.orientation);
        Camera.Parameters parameters = camera.getParameters();
        // Largest by area: from 1920x1080 and 1280x720, 1920x1080 wins.
        Camera.Size previewSize = largest(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes());
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        // The JPEG is tagged with the sensor rotation, so the card is upright in portrait.
        parameters.setRotation(info.orientation);
        applyFlashMode(parameters);
        camera.setParameters(parameters);

        // Re-read from the camera after setParameters, so the frame provider gets the preview size
        // the camera reports.
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            frameProvider.setPictureSize(size.width, size.height);
        }
        frameProvider.setOrientation(info.orientation);
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size result = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The strict comparison means a size with the same area as the current best does
                // not replace it.
                if (result == null || size.width * size.height > result.width * result.height) {
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * Needs an open camera and the frame provider's SurfaceTexture, which the renderer creates on
     * the GL thread; until then it does nothing and is called again on SurfaceTextureCreated.
     */
    @Override
    public void startPreview() {
        SurfaceTexture texture = frameProvider.surfaceTexture;
        // Returns quietly when there is no camera, no texture yet or a preview already running, so
        // callers can invoke it repeatedly.
        if (camera == null || texture == null || previewing) return;
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            Log.e(e);
        } catch (RuntimeException e) {
            Log.e(e);
            // A RuntimeException posts the camera failure event; an IOException from
            // setPreviewTexture is only logged and leaves previewing false, so a later call tries
            // again.
            EventBus.getDefault().post(new CameraEvent(11));
        }
    }

    private void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    @Override
    public void takeShot() {
        // A shot needs a running preview, and only one may be in flight.
        if (camera == null || !previewing || takingShot) return;
        takingShot = true;
        try {
            camera.takePicture(null, null, pictureCallback);
        } catch (RuntimeException e) {
            // Cleared so the next shot can try again; the failure reaches the listener on the
            // calling thread.
            takingShot = false;
            shotListener.onShotFailed(e);
        }
    }

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera c) {
            // The preview stops with a shot; it starts again when the shot is rejected.
            previewing = false;
            new SaveShotTask(context, data).execute(new CallbackAsyncTask.Callback<CardData>() {
                @Override
                public void onFinish(CallbackAsyncTask<CardData> task, CardData card, Throwable error) {
                    // Cleared before the listener runs, so onShot or onShotFailed may start
                    // another shot.
                    takingShot = false;
                    if (error == null) {
                        shotListener.onShot(card);
                    } else {
                        Log.e(error);
                        shotListener.onShotFailed(error);
                    }
                }
            });
        }
    };

    private static class SaveShotTask extends CallbackAsyncTask<CardData> {
        private final Context context;
        private final byte[] jpeg;

        SaveShotTask(Context context, byte[] jpeg) {
            this.context = context;
            this.jpeg = jpeg;
        }

        @Override
        protected CardData doTask() throws Exception {
            if (jpeg == null || jpeg.length == 0) {
                throw new IOException("The camera returned no picture");
            }
            // Each shot gets its own file under the cache's shots folder, named by the current
            // time in milliseconds.
            File folder = new File(FileDir.cache(), "shots");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, "shot_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream output = new FileOutputStream(file);
            // The stream closes even when write throws, and the exception then fails the task.
            try {
                output.write(jpeg);
            } finally {
                output.close();
            }
            return CardsUtils.createCardFromUri(context, Uri.fromFile(file));
        }
    }

    @Override
    public void releaseCamera() {
        if (camera != null) {
            // The preview stops before release, and previewing is cleared even when it was not
            // running.
            stopPreview();
            camera.release();
            camera = null;
        }
        takingShot = false;
    }

    /**
     * Switches between the back and the front camera when the device has both.
     */
    @Override
    public void toggleCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) return;
        // Picks the first camera whose facing differs from the current one: with back at 0 and
        // front at 1, a current id of 0 gives 1.
        boolean front = isFrontCamera();
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) != front) {
                boolean wasOpened = camera != null;
                releaseCamera();
                cameraId = i;
                // A closed camera only has its id changed; it opens with the new id on the next
                // openCamera.
                if (wasOpened) {
                    openCamera();
                    startPreview();
                }
                return;
            }
        }
    }

    @Override
    public void startFaceDetecion() {
        // Face detection starts only on an open, previewing camera that reports support for at
        // least one face.
        if (camera != null && previewing && camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
    }

    @Override
    public void stopFaceDetection() {
        if (camera != null && camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.stopFaceDetection();
        }
    }

    @Override
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlashMode(parameters);
            camera.setParameters(parameters);
        }
    }

    /**
     * The flash mode is applied only when the camera supports it (front cameras often have none).
     */
    private void applyFlashMode(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
    }

    @Override
    public void loadSettings(SharedPreferences sharedPref) {
        cameraId = sharedPref.getInt(KEY_CAMERA_ID, 0);
        // A stored id beyond the device's camera count falls back to 0, for example 1 on a device
        // with a single camera.
        if (cameraId != 0 && cameraId >= Camera.getNumberOfCameras()) {
            cameraId = 0;
        }
        flashMode = sharedPref.getString(KEY_FLASH_MODE, Camera.Parameters.FLASH_MODE_OFF);
    }

    @Override
    public void saveSettings(SharedPreferences.Editor ed) {
        ed.putInt(KEY_CAMERA_ID, cameraId);
        ed.putString(KEY_FLASH_MODE, flashMode);
    }
}
