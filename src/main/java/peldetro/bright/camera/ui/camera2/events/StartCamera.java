/*
 * Event type with no fields, so its instances carry no data.
 */
package peldetro.bright.camera.ui.camera2.events;

public class StartCamera {
    public StartCamera(int texture) {
    }
}
