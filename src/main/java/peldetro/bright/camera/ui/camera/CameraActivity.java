/*
 * An Activity that adds nothing of its own to BcamDefaultActivity.
 */
package peldetro.bright.camera.ui.camera;

import peldetro.bright.camera.ui.common.BcamDefaultActivity;

public class CameraActivity extends BcamDefaultActivity {

}
