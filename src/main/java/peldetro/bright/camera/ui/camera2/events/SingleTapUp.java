package peldetro.bright.camera.ui.camera2.events;

/**
 * Event indicates that user made single tap.
 */
public final class SingleTapUp {
}
