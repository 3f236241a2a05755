package peldetro.bright.camera.ui.dialogs;

public class AlertBigYesDialog extends android.app.Dialog { public AlertBigYesDialog(android.content.Context c,int theme){super(c,theme);}
 public void setContent(int layoutId){} public void setPositiveButton(int resId, android.content.DialogInterface.OnClickListener l){} public void setNegativeButton(int resId, android.content.DialogInterface.OnClickListener l){} }
