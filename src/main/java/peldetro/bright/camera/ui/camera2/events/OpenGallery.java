/*
 * Event type with no fields, so instances carry only their type.
 */
package peldetro.bright.camera.ui.camera2.events;

public final class OpenGallery {
}
