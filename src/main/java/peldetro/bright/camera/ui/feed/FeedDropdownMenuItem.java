/*
 * Immutable menu entry holding label text and an optional image URL, where null means no icon.
 */
package peldetro.bright.camera.ui.feed;

public class FeedDropdownMenuItem {

    public final String text;
    public final String imageUrl;

    public FeedDropdownMenuItem(String text, String imageUrl) {
        this.text = text;
        this.imageUrl = imageUrl;
    }

}
