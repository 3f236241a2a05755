package peldetro.bright.camera.vending.util;

public class IabResult { public boolean isFailure(){return false;} public boolean isSuccess(){return false;} public int getResponse(){return 0;} }
