/*
 * Supplies a GL renderer with a still picture of a card. load reads the card's orientation,
 * optional nine-value matrix and bounding centre and radius, then starts a PhotoLoader whose
 * callback stores the pixel buffer and its size. The getters and setters lock the instance, the
 * same lock the callback holds while it publishes width, height, matrix and data, so a reader sees
 * them change together. Until loading succeeds, width and height are -1 and getFrame returns null;
 * the orientation, matrix, touch and bounding setters each request a redraw.
 */
package peldetro.bright.camera.ui.edit;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import peldetro.bright.camera.gl.FrameProvider;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;

import java.nio.IntBuffer;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;

public class PictureRendererFrameProvider implements FrameProvider {
    private int orientation;

    private Matrix matrix;

    private float[] boundingParam;

    private IntBuffer data;

    private GLSurfaceView glView;

    private PhotoLoader photoLoader;

    private int width;
    
    private int height;
    
    private boolean touchInAction;

    /**
     * Runs when PhotoLoader finishes; on error it only logs, leaving the size and frame as they
     * were, and in both cases it drops the reference to the finished task.
     */
    private CallbackAsyncTask.Callback<PhotoLoader.Result> photoLoaderCallback = new CallbackAsyncTask.Callback<PhotoLoader.Result>() {
        @Override
        public void onFinish(CallbackAsyncTask<PhotoLoader.Result> task, PhotoLoader.Result result, Throwable error) {
            if (error == null) {
                synchronized (PictureRendererFrameProvider.this) {
                    width = result.width;
                    height = result.height;
                    // A matrix from card.matrix or setMatrix is kept; with none the picture is
                    // centred.
                    if (matrix.isIdentity()) {
                        CardsUtils.setCenterTextureMatrix(matrix, width, height);
                    }
                    data = IntBuffer.wrap(result.data);
                }
                // The redraw is requested after the lock is released.
                glView.requestRender();
            } else {
                Log.e(error);
            }

            photoLoader = null;
        }
    };

    public PictureRendererFrameProvider(final Context context, final CardData card, final GLSurfaceView glView) {
        this.boundingParam = new float[4];
        this.matrix = new Matrix();
        this.width = -1;
        this.height = -1;

        setGLView(glView);

        load(context, card);
    }

    public void setGLView(GLSurfaceView glView) {
        this.glView = glView;
    }

    public void load(final Context context, final CardData card) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.orientation = card.getOrientation();
        // The card's matrix is used only when it has exactly nine values, the row-major 3x3 layout
        // setValues reads; otherwise the current matrix is kept.
        if (card.matrix != null && card.matrix.length == 9) {
            this.matrix.setValues(card.matrix);
        }
        // Slot 3, the image ratio, is not taken from the card and keeps its value until
        // setBounding.
        this.boundingParam[0] = card.boundingX;
        this.boundingParam[1] = card.boundingY;
        this.boundingParam[2] = card.boundingRadius;

        // The device memory class sets the decoding budget inside PhotoLoader.
        photoLoader = new PhotoLoader(context, card, am.getMemoryClass());
        photoLoader.execute(photoLoaderCallback);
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
    public synchronized int getOrientation() {
        return orientation;
    }

    public synchronized void setOrientation(int orientation) {
        this.orientation = orientation;
        glView.requestRender();
    }

    @Override
    public synchronized Matrix getMatrix() {
        return matrix;
    }

    public synchronized void setMatrix(Matrix matrix) {
        // Copies into the owned matrix, so the caller's object is not kept.
        this.matrix.set(matrix);
        glView.requestRender();
    }

    @Override
    public synchronized float[] getBoundingParameters() {
        return boundingParam;
    }

    @Override
    public void setBoundingParameters(float[] boundingInfo) {
        // Keeps the given array itself, so later setBounding calls write into it.
        this.boundingParam = boundingInfo;
    }
    
    @Override
    public synchronized boolean isTouchInAction() {
        return touchInAction;
    }

    public synchronized void setTouchInAction(boolean isInAction) {
        this.touchInAction = isInAction;
        glView.requestRender();
    }

    @Override
    public synchronized IntBuffer getFrame() {
        return data;
    }

    @Override
    public boolean frameCanChange() {
        return false;
    }

    public synchronized void setBounding(float radius, float centerX, float centerY, float imageRatio) {
        // Slot order: centre x, centre y, radius, image ratio, the same layout load fills.
        boundingParam[0] = centerX;
        boundingParam[1] = centerY;
        boundingParam[2] = radius;
        boundingParam[3] = imageRatio;
        glView.requestRender();
    }
}
