/*
 * Callbacks for taps on a decoration, a group header, or the retry control.
 */
package peldetro.bright.camera.ui.edit.adapter;

import peldetro.bright.camera.decorations.CardDecoration;

public interface OnItemClickListener {
    public void onDecorationItemClick(Mode mode, CardDecoration decoration);
    public void onGroupItemClick(int position, boolean expanded);
    public void onRetryClick();
}
