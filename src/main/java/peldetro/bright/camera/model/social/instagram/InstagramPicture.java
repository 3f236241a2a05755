package peldetro.bright.camera.model.social.instagram;

/**
 * One Instagram media item: its id and the URLs of its thumbnail and standard-size image.
 */
public class InstagramPicture {
    public String id;
    public String thumbnail;
    public String standardResolution;
}
