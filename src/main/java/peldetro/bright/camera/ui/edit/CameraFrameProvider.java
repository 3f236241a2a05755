/*
 * Holds the state a GL renderer reads to show live camera frames: orientation, a transform matrix,
 * four bounding values and the picture size, behind getters and setters that lock the instance.
 * Setters for the matrix and bounding ask the GLSurfaceView to redraw. createSurfaceTexture wraps
 * a GL texture in a SurfaceTexture whose every new frame also requests a render, then posts
 * SurfaceTextureCreated on the default EventBus. Width and height read -1 until setPictureSize is
 * called.
 */
package peldetro.bright.camera.ui.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;

import peldetro.bright.camera.gl.FrameProvider;

import de.greenrobot.event.EventBus;

import java.nio.IntBuffer;

public class CameraFrameProvider implements FrameProvider {
    private int orientation;

    private Matrix matrix;

    private float[] boundingParam;

    private GLSurfaceView glView;

    private int width;

    private int height;

    public SurfaceTexture surfaceTexture;

    /**
     * Empty event posted on the default EventBus once createSurfaceTexture has built the texture,
     * telling subscribers the public surfaceTexture field is ready.
     */
    public static class SurfaceTextureCreated {
    }

    public CameraFrameProvider(final Context context, final GLSurfaceView glView) {
        this.boundingParam = new float[4];
        this.matrix = new Matrix();
        // -1 marks a size not yet known; setPictureSize replaces it.
        this.width = -1;
        this.height = -1;
        setGLView(glView);
    }

    public void setGLView(GLSurfaceView glView) {
        this.glView = glView;
    }

    @Override
    public synchronized int getFrameWidth() {
        return width;
    }

    @Override
    public synchronized int getFrameHeight() {
        return height;
    }

    @Override
    public synchronized IntBuffer getFrame() {
        // This provider offers no pixel buffer, so the result is null.
        return null;
    }

    @Override
    public boolean frameCanChange() {
        return false;
    }

    @Override
    public synchronized int getOrientation() {
        return orientation;
    }

    public synchronized void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public synchronized Matrix getMatrix() {
        return matrix;
    }

    public synchronized void setMatrix(Matrix matrix) {
        // Copies the values into the owned matrix rather than keeping the caller's object, so the
        // caller's later edits reach the renderer only through another setMatrix.
        this.matrix.set(matrix);
        glView.requestRender();
    }

    @Override
    public synchronized float[] getBoundingParameters() {
        return boundingParam;
    }

    @Override
    public synchronized boolean isTouchInAction() {
        return false;
    }

    public synchronized void setTouchInAction(boolean isInAction) {
    }

    @Override
    public void setBoundingParameters(float[] boundingInfo) {
        // Keeps the given array itself, so later setBounding calls write into that array.
        this.boundingParam = boundingInfo;
    }

    public synchronized void setBounding(float radius, float centerX, float centerY, float imageRatio) {
        // Slot order read back through getBoundingParameters: centre x, centre y, radius, image
        // ratio.
        boundingParam[0] = centerX;
        boundingParam[1] = centerY;
        boundingParam[2] = radius;
        boundingParam[3] = imageRatio;
        glView.requestRender();
    }

    public void setPictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void createSurfaceTexture(int textureID) {
        surfaceTexture = new SurfaceTexture(textureID);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // A new frame only triggers a redraw here; the texture image itself is not updated
                // in this listener.
                glView.requestRender();
            }
        });
        // Posted after surfaceTexture is assigned, so a subscriber reading the field sees the new
        // texture.
        EventBus.getDefault().post(new SurfaceTextureCreated());
    }
}
