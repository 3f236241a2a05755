/*
 * Declares the camera controller operations: preview and camera lifecycle, shots, switching
 * cameras, face detection, flash mode, and loading and saving settings through SharedPreferences.
 */
package peldetro.bright.camera.ui.camera2.controller;

import android.content.SharedPreferences;

public interface CamControllerInterface {


    void startPreview();

    void openCamera();

    void takeShot();

    void releaseCamera();

    void toggleCamera();

    void startFaceDetecion();

    void stopFaceDetection();

    void setFlashMode(String flashMode);

    void loadSettings(SharedPreferences sharedPref);

    void saveSettings(SharedPreferences.Editor ed);

}
