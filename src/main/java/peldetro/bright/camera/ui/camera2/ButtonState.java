/*
 * Pairs a mode string with a drawable resource id; both fields are final.
 */
package peldetro.bright.camera.ui.camera2;

public class ButtonState {
    public final String mode;
    public final int drawableId;

    public ButtonState(String aMode, int aDrawableId) {
        this.drawableId = aDrawableId;
        this.mode = aMode;
    }

}
