package peldetro.bright.camera.vending.util;

public class SkuDetails { public String getPrice(){return null;} public String getTitle(){return null;} public String getDescription(){return null;} }
