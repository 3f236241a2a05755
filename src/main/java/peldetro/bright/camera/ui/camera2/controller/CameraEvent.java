package peldetro.bright.camera.ui.camera2.controller;

/**
 * Camera page event posted on the default EventBus. Types in use: 5 device moved, 9 delayed shot
 * fires, 10 countdown tick (extra data = tick index), 11 camera not responding.
 */
public class CameraEvent {
    private final int type;
    private int extraData;

    public CameraEvent(int type) {
        this.type = type;
    }

    public int getEventType() {
        return type;
    }

    public void setExtraData(int extraData) {
        this.extraData = extraData;
    }

    public int getExtraData() {
        return extraData;
    }
}
