/*
 * Event carrying the public page id passed to its constructor.
 */
package peldetro.bright.camera.ui.camera2.events;

public class SwipeRight {
    public int pageId;

    public SwipeRight(int pageId) {
        this.pageId = pageId;
    }

}
