package peldetro.bright.camera.common;

import peldetro.bright.camera.model.auth.Auth;

/**
 * Static access to the app object for code that holds no Context.
 */
public class App {
    private static CommonApp instance;

    static void set(CommonApp app) {
        instance = app;
    }

    public static Auth getAuthStatic() {
        return instance.auth();
    }
}
