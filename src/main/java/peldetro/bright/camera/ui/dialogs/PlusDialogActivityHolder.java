/*
 * Wraps a single final PlusDialogActivity reference and has no behavior.
 */
package peldetro.bright.camera.ui.dialogs;

class PlusDialogActivityHolder {
    final PlusDialogActivity activity;

    PlusDialogActivityHolder(PlusDialogActivity activity) {
        this.activity = activity;
    }
}
