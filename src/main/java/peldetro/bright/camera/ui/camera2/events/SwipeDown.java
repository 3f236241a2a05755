/*
 * Event carrying the public page id passed to its constructor.
 */
package peldetro.bright.camera.ui.camera2.events;

public class SwipeDown {
    public int pageId;

    public SwipeDown(int pageId) {
        this.pageId = pageId;
    }

}
