/*
 * Lists the editing modes as plain constants, including an OFF value.
 */
package peldetro.bright.camera.ui.edit.adapter;

public enum Mode {
    CIRCLES,
    FRAMES,
    BEAUTIFIERS,
    EFFECTS,
    GLOWS,
    OFF,
}
