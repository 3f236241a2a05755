/*
 * Holds one intent action string for opening a picture full screen.
 */
package peldetro.bright.camera.ui.social;

public abstract class Social {

    public static final String ACTION_OPEN_INSTAGRAM_PICTURE_FULLSREEN = "peldetro.bright.camera.ui.social.action.OPEN_INSTAGRAM_PICTURE_FULLSREEN";

}
