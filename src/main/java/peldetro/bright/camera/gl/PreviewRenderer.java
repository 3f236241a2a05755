package peldetro.bright.camera.gl;

public class PreviewRenderer implements android.opengl.GLSurfaceView.Renderer { public FrameProvider frameProvider;
 public PreviewRenderer(android.content.Context c, FrameProvider p, peldetro.bright.camera.decorations.Decorations d, boolean b){}
 public android.os.Bundle onSaveInstanceState(){return null;} public void onRestoreInstanceState(android.os.Bundle b){} public boolean isCameraTex(){return false;}
 public void switchTexture(){} public void copyParams(peldetro.bright.camera.model.card.CardData c){}
 public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 g, javax.microedition.khronos.egl.EGLConfig c){} public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 g,int w,int h){} public void onDrawFrame(javax.microedition.khronos.opengles.GL10 g){} }
