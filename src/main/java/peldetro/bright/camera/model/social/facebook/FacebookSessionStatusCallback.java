package peldetro.bright.camera.model.social.facebook;

public class FacebookSessionStatusCallback implements com.facebook.FacebookCallback<com.facebook.login.LoginResult> {
 public FacebookSessionStatusCallback(peldetro.bright.camera.model.auth.Auth a, String origin){}
 public void onSuccess(com.facebook.login.LoginResult r){} public void onCancel(){} public void onError(com.facebook.FacebookException e){} }
