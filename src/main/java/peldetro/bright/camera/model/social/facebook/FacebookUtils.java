package peldetro.bright.camera.model.social.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import peldetro.bright.camera.common.AppImpl;

import java.util.Arrays;

/**
 * Facebook login through the SDK's LoginManager. Results come back through the app's
 * CallbackManager, which the activity feeds from onActivityResult.
 */
public class FacebookUtils {
    /**
     * The albums need user_photos.
     */
    public static void showLoginDialog(Activity activity, FacebookCallback<LoginResult> callback) {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(AppImpl.from(activity).getCallbackManager(), callback);
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_photos"));
    }

    public static void showPublishPermissionsDialog(Activity activity) {
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    /**
     * Forgets the SDK's token and profile.
     */
    public static void clearData(Context context) {
        LoginManager.getInstance().logOut();
    }
}
