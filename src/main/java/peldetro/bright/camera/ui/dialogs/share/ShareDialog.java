package peldetro.bright.camera.ui.dialogs.share;

public class ShareDialog extends android.app.Dialog { public ShareDialog(android.app.Activity a, peldetro.bright.camera.model.auth.Auth auth, ShareDialogController c){super(a);} public void setShowSendToBcamButton(boolean b){} }
