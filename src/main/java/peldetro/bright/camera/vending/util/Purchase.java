package peldetro.bright.camera.vending.util;

public class Purchase { public String getSku(){return null;} }
