package peldetro.bright.camera.model.social.facebook;

public class ImageInfo { public String url; public int width; public int height; }
