package peldetro.bright.camera.model.auth;

public class Auth { public Auth(android.content.Context c, mobi.bcam.common.http.HttpClient h){} public enum LoginType { FACEBOOK, ODNOKLASNIKI, INSTAGRAM, PHANTOM }
 public static class ProfileValues { public String userName; public android.net.Uri avatarUri; }
 public static String getPhandomId(android.content.Context c){return null;} public boolean isLoggedInNotPhantom(){return false;} public boolean isPhantomLoggedIn(){return false;}
 public void doPhantomLogIn() throws Exception {} public long getUserId(){return 0;} public void facebookLogIn(String token, long expires, String origin){} public void logout(){}
 public boolean hasAuthData(LoginType t){return false;} public void clearAuthData(LoginType t){} public boolean isLoggingIn(){return false;} }
