package peldetro.bright.camera.ui.dialogs;

public class Banner { public Banner(int layoutId, String packageName, String url){} public boolean canBeShown(android.content.Context c){return false;} public void saveExitBannerTimestamp(android.content.Context c){} }
