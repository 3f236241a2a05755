/*
 * Callback that receives the data object of a clicked item.
 */
package peldetro.bright.camera.ui.common.list;

public interface OnItemClickListener {

    void onItemClick(Object data);

}
