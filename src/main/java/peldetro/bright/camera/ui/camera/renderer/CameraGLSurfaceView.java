/*
 * A GL surface view that draws through one PreviewRenderer whose frameProvider is swapped between
 * two sources. One is a CameraFrameProvider built once in the constructor, and the other is a
 * PictureRendererFrameProvider built for a card. Frames are drawn only when a render is requested.
 * Saving and restoring state is delegated to the renderer, and the camera SurfaceTexture is
 * exposed through getTexture.
 */
package peldetro.bright.camera.ui.camera.renderer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.gl.PreviewRenderer;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.ui.edit.CameraFrameProvider;
import peldetro.bright.camera.ui.edit.PictureRendererFrameProvider;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class CameraGLSurfaceView extends GLSurfaceView {
    public CameraFrameProvider cameraFrameProvider;
    public PreviewRenderer renderer;

    public CameraGLSurfaceView(Context context) {
        super(context);
        // Asks for an OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil.
        // The surface format is set to match those 8-bit channels.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);

        Decorations decorations = new Decorations(AppImpl.from(context).db());

        cameraFrameProvider = new CameraFrameProvider(context, this);
        renderer = new PreviewRenderer(context, cameraFrameProvider, decorations, true);
        setRenderer(renderer);

        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // A fixed id lets other code find this view as R.id.cam_surface.
        setId(R.id.cam_surface);
    }

    public Bundle onSaveState() {
        Bundle state = new Bundle();
        state.putAll(renderer.onSaveInstanceState());
        return state;
    }

    public void onRestoreState(Bundle state) {
        renderer.onRestoreInstanceState(state);
    }
    /**
     * Acts only while the camera texture is showing, and each switch builds a new provider for the
     * card. Unlike switchToCamera, it does not call requestRender.
     */
    public void switchToCard(Context context, CardData card) {
        if (renderer.isCameraTex()) {
            renderer.frameProvider = new PictureRendererFrameProvider(context, card, this);
            renderer.switchTexture();
        }
    }

    public void switchToCamera(Context context) {
        if (!renderer.isCameraTex()) {
            renderer.frameProvider = cameraFrameProvider;
            renderer.switchTexture();
            requestRender();
        }
    }

    public SurfaceTexture getTexture() {
        return cameraFrameProvider.surfaceTexture;
    }

    public void releaseTexture() {
    }

    /**
     * Coming from the camera, it first switches to a card provider. An existing card provider is
     * reused, and any other provider makes the method return without change. In both cases that
     * continue, frameProvider is a PictureRendererFrameProvider, which the cast below relies on,
     * before the card's parameters are copied and its picture loaded.
     */
    public void updateCard(Context context, CardData card) {
        if (renderer.isCameraTex()) {
            switchToCard(context, card);
        } else if (renderer.frameProvider instanceof PictureRendererFrameProvider) {
        } else {
            return;
        }
        renderer.copyParams(card);
        ((PictureRendererFrameProvider)renderer.frameProvider).load(context, card);
    }
}
