package peldetro.bright.camera.common;

public class App { public static peldetro.bright.camera.model.auth.Auth getAuthStatic(){return null;} }
