package peldetro.bright.camera.gl;

public class GLHelper { public static void bgrToRgb(int[] data){} }
