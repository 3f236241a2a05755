package peldetro.bright.camera.model.social.facebook;

/**
 * One size of a photo: its URL and pixel size.
 */
public class ImageInfo {
    public String url;
    public int width;
    public int height;
}
