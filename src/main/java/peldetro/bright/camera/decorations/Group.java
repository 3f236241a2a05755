package peldetro.bright.camera.decorations;

public class Group { public long id; public String title; public String name; public int previewIconId; public String previewIconIdString;
 public String price; public String previewCards; public String storeIcon; public android.graphics.Bitmap getPreviewIcon(android.content.Context c){return null;} }
