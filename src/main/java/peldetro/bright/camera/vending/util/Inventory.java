package peldetro.bright.camera.vending.util;

public class Inventory { public boolean was(android.content.Context c){return false;} public boolean hasAnyPurchase(){return false;} public void save(android.content.Context c){}
 public void addPurchase(Purchase p){} public SkuDetails getSkuDetails(String sku){return null;} }
