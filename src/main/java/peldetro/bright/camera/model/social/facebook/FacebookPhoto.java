package peldetro.bright.camera.model.social.facebook;

public class FacebookPhoto { public FacebookPhoto(org.codehaus.jackson.JsonParser jp) throws java.io.IOException {} public String id; public String source; public ImageInfo[] images; }
