package peldetro.bright.camera.ui.edit;

public class EditPictureActivity extends android.app.Activity {}
