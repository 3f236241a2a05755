package peldetro.bright.camera.ui.camera2.controller;

public class CameraEvent { public CameraEvent(int type){} public void setExtraData(Object o){} public int getEventType(){return 0;} }
