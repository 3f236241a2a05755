package peldetro.bright.camera.model.social.facebook;

public class FacebookUtils { public static void showLoginDialog(android.app.Activity a, com.facebook.FacebookCallback<com.facebook.login.LoginResult> cb){}
 public static void showPublishPermissionsDialog(android.app.Activity a){} public static void clearData(android.content.Context c){} }
