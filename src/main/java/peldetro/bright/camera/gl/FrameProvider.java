package peldetro.bright.camera.gl;

public interface FrameProvider { int getFrameWidth(); int getFrameHeight(); java.nio.IntBuffer getFrame(); boolean frameCanChange(); int getOrientation();
 android.graphics.Matrix getMatrix(); float[] getBoundingParameters(); boolean isTouchInAction(); void setBoundingParameters(float[] b); }
