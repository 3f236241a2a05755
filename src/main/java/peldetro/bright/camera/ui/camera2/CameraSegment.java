package peldetro.bright.camera.ui.camera2;

public class CameraSegment extends mobi.bcam.common.segment.UiSegment { public CameraSegment(){}
 protected android.view.View onCreateView(android.content.Context c, android.view.LayoutInflater i, android.view.ViewGroup g){return null;}
 public void setParams(com.facebook.messenger.MessengerThreadParams p){} public boolean isPreviewOpened(){return false;} public boolean isSideBarOpened(){return false;}
 public void setActive(boolean b){} public void resume(){} public void pause(){} }
