package peldetro.bright.camera.model.social.facebook;

public class FacebookSessionStatusBroadcast extends mobi.bcam.common.message.Message { public Exception exception; public com.facebook.login.LoginResult loginResult; }
