/*
 * Event carrying one public int position, set once by the constructor.
 */
package peldetro.bright.camera.ui.camera2.events;

public class SideBarClick {
    public int pos;

    public SideBarClick(int pos) {
        this.pos = pos;
    }

}
