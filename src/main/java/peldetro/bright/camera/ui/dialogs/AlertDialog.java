package peldetro.bright.camera.ui.dialogs;

public class AlertDialog extends android.app.Dialog { public AlertDialog(android.content.Context c){super(c);}
 public AlertDialog setMessage(int resId){return this;} public AlertDialog setMessage(String s){return this;}
 public AlertDialog setPositiveButton(int resId, android.content.DialogInterface.OnClickListener l){return this;} public AlertDialog setNegativeButton(int resId, android.content.DialogInterface.OnClickListener l){return this;} }
