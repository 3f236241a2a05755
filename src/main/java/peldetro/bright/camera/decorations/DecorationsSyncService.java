package peldetro.bright.camera.decorations;

public class DecorationsSyncService extends android.app.Service { public android.os.IBinder onBind(android.content.Intent i){return null;}
 public class Binder extends android.os.Binder { public boolean isRunning(){return false;} public boolean isReloading(){return false;} }
 public static class UpdateStatusChanged extends mobi.bcam.common.message.Message {} }
