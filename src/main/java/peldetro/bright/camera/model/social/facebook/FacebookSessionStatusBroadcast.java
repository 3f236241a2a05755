package peldetro.bright.camera.model.social.facebook;

import com.facebook.login.LoginResult;

import mobi.bcam.common.message.Message;

/**
 * Posted when a Facebook login ends: loginResult on success, exception on cancel or error.
 */
public class FacebookSessionStatusBroadcast extends Message {
    public Exception exception;
    public LoginResult loginResult;
}
