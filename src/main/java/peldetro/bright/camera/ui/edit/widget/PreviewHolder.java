/*
 * Adds nothing to SquareLayouter beyond the two-argument constructor used when inflating from XML.
 */
package peldetro.bright.camera.ui.edit.widget;

import android.content.Context;
import android.util.AttributeSet;

import peldetro.bright.camera.vending.SquareLayouter;

public final class PreviewHolder extends SquareLayouter {

    public PreviewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
