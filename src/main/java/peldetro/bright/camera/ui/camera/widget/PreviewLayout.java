/*
 * Hosts one camera GL surface view that can be added and removed on demand, and keeps its saved
 * state across removal so the next enableSurface restores it. The holder callback tracks
 * readiness, which is true only after surfaceChanged and false after destroy or removal. It also
 * forwards every surface event to an optional external listener. The child is measured as a square
 * of the layout's width, placed at the left edge, and set a third of the spare height from the
 * top.
 */
package peldetro.bright.camera.ui.camera.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.ui.camera.renderer.CameraGLSurfaceView;

import mobi.bcam.common.ui.LayoutUtils;

public class PreviewLayout extends ViewGroup {
    public CameraGLSurfaceView surfaceView;
    private boolean surfaceReady;
    private Bundle savedState;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (surfaceListerCallback != null) {
                surfaceListerCallback.surfaceCreated(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Readiness waits for surfaceChanged rather than surfaceCreated, so isSurfaceReady
            // implies the surface already has a format and size.
            surfaceReady = true;
            if (surfaceListerCallback != null) {
                surfaceListerCallback.surfaceChanged(holder, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            if (surfaceListerCallback != null) {
                surfaceListerCallback.surfaceDestroyed(holder);
            }
        }

    };

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSurface() {
        // Does nothing when a surface view already exists. A state bundle kept by removeSurface is
        // applied once and then dropped.
        if (surfaceView == null) {
            surfaceView = new CameraGLSurfaceView(getContext());
            if (savedState != null) {
                surfaceView.onRestoreState(savedState);
                savedState = null;
            }
            final SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            addView(surfaceView);
        }
    }

    public void removeSurface() {
        if (surfaceView != null) {
            removeView(surfaceView);
            savedState = surfaceView.onSaveState();
            final SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceView = null;
            // Cleared directly, because the callback has already been detached from the holder.
            surfaceReady = false;
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    /**
     * Optional receiver of the forwarded surface events. It may be null and is read on each event.
     */
    private SurfaceHolder.Callback surfaceListerCallback;

    public void setSurfaceListenerCallback(SurfaceHolder.Callback callback) {
        surfaceListerCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (surfaceView != null) {
            LayoutUtils.measureChildExactly(surfaceView, width, width);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (surfaceView != null) {
            // Example: a 1920-pixel-tall layout with a 1080-pixel child gives (1920 - 1080) / 3 =
            // 280 pixels above the child.
            int surfaceTop = (getHeight() - surfaceView.getMeasuredHeight()) / 3;
            LayoutUtils.layoutChild(surfaceView, 0, surfaceTop);
        }
    }

    /**
     * Needs a surface view from enableSurface, because after removeSurface the field is null.
     */
    public void switchToCard(CardData cardData) {
        surfaceView.switchToCard(getContext(), cardData);
    }
}
