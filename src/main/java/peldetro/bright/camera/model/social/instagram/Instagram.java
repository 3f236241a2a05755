package peldetro.bright.camera.model.social.instagram;

public class Instagram { public static Instagram instance(android.content.Context c){return null;} public boolean isLoggedIn(){return false;}
 public void login(String token){} public String getToken(){return null;} public void logout(){} }
