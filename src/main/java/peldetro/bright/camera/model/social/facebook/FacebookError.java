package peldetro.bright.camera.model.social.facebook;

public class FacebookError extends java.io.IOException { public static FacebookError parseError(String body){return null;} }
