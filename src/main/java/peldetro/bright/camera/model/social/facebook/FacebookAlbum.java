package peldetro.bright.camera.model.social.facebook;

public class FacebookAlbum implements java.io.Serializable { public FacebookAlbum(org.codehaus.jackson.JsonParser jp) throws java.io.IOException {} public String id; public String name; public String coverPhotoId; public int count; }
