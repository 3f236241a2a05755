package peldetro.bright.camera.common;

public class AppImpl { public static CommonApp from(android.content.Context c){return null;} }
