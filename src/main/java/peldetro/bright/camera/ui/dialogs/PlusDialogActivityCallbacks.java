/*
 * Holds a PlusDialogActivity and provides connection callbacks, onConnected and
 * onConnectionSuspended, whose bodies are empty.
 */
package peldetro.bright.camera.ui.dialogs;

import android.os.Bundle;

class PlusDialogActivityCallbacks {
    final PlusDialogActivity activity;

    PlusDialogActivityCallbacks(PlusDialogActivity activity) {
        this.activity = activity;
    }

    public void onConnected(Bundle connectionHint) {
    }

    public void onConnectionSuspended(int cause) {
    }
}
