package peldetro.bright.camera.gl;

import android.graphics.Matrix;

import java.nio.IntBuffer;

/**
 * What PreviewRenderer draws: a frame of getFrameWidth x getFrameHeight pixels (-1 while unknown),
 * either in getFrame (RGBA ints) or, for the camera, in a SurfaceTexture; rotated by
 * getOrientation degrees about its centre and mapped to the card's unit square by getMatrix.
 */
public interface FrameProvider {
    int getFrameWidth();

    int getFrameHeight();

    IntBuffer getFrame();

    boolean frameCanChange();

    int getOrientation();

    Matrix getMatrix();

    /** centerX, centerY, radius, imageRatio. */
    float[] getBoundingParameters();

    void setBoundingParameters(float[] boundingInfo);

    boolean isTouchInAction();
}
