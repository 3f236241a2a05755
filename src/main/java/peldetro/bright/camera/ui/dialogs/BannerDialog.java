package peldetro.bright.camera.ui.dialogs;

public class BannerDialog extends android.app.Dialog { public BannerDialog(android.content.Context c, android.content.DialogInterface.OnClickListener l, Banner b){super(c);} }
