package peldetro.bright.camera.ui.conversation.gallery;

public class PicturesGalleryActivity extends android.app.Activity {}
