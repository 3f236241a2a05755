package peldetro.bright.camera.model.social.instagram;

public class InstagramPicture { public String id; public String thumbnail; public String standardResolution; }
