package peldetro.bright.camera.vending.util;

public class IabHelper { public boolean mSetupDone; public IabHelper(android.content.Context c, String base64PublicKey){}
 public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult r); }
 public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult r, Purchase p); }
 public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult r, Inventory inv); }
 public void enableDebugLogging(boolean b){} public void startSetup(OnIabSetupFinishedListener l){}
 public void launchPurchaseFlow(android.app.Activity a, String sku, int requestCode, OnIabPurchaseFinishedListener l){}
 public boolean handleActivityResult(int req,int res, android.content.Intent d){return false;}
 public void queryInventoryAsync(boolean details, java.util.List<String> skus, QueryInventoryFinishedListener l){} public void dispose(){} }
