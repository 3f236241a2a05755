package peldetro.bright.camera.decorations;

public class CardDecoration { public int titleResId; public String title; public int previewIconId; public android.graphics.Bitmap getPreviewIcon(android.content.Context c){return null;} }
