package peldetro.bright.camera.ui.camera2.events;

/**
 * Event indicates that there is no taken shot anymore and none of the related UI
 * should be used or displayed
 */
public final class RejectShot {
}
