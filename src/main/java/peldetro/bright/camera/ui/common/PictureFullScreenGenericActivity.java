package peldetro.bright.camera.ui.common;

public class PictureFullScreenGenericActivity extends android.app.Activity {}
