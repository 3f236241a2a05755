package peldetro.bright.camera.model.social.bcam;

public class Profile { public static java.io.File createAvatarFileForUpload(android.content.Context c, android.net.Uri avatar){return null;} }
