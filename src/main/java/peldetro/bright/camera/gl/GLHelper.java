package peldetro.bright.camera.gl;

public class GLHelper {
    /**
     * Swaps red and blue of each ARGB pixel in place, so that the ints, read as bytes in a little
     * endian memory, are the RGBA that glTexImage2D takes.
     */
    public static void bgrToRgb(int[] data) {
        for (int i = 0; i < data.length; i++) {
            int p = data[i];
            data[i] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
        }
    }
}
