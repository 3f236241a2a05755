/*
 * Event carrying the public page id passed to its constructor.
 */
package peldetro.bright.camera.ui.camera2.events;

public class SwipeUp  {
    public int pageId;

    public SwipeUp(int pageId) {
        this.pageId = pageId;
    }

}
