/*
 * Maps a Graph photo object onto plain fields by walking the JSON stream by hand. Unknown fields
 * are skipped with their nested content, so the parser always ends on the photo's own END_OBJECT.
 * Each entry of the images array is read by parseImage into one ImageInfo.
 */
package peldetro.bright.camera.model.social.facebook;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One photo of a Graph /photos reply: its id, full-size source and the sizes it comes in.
 */
public class FacebookPhoto {
    public String id;
    public String source;
    /**
     * Stays an empty array, never null, when the reply has no images.
     */
    public ImageInfo[] images = new ImageInfo[0];

    /**
     * Reads the photo object the parser stands on, up to and including its END_OBJECT.
     */
    public FacebookPhoto(JsonParser jp) throws IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            if ("id".equals(name)) {
                id = jp.getText();
            } else if ("source".equals(name)) {
                source = jp.getText();
            } else if ("images".equals(name)) {
                List<ImageInfo> list = new ArrayList<ImageInfo>();
                // nextToken steps onto each element's START_OBJECT, which parseImage then reads to
                // its END_OBJECT. The loop stops at the array's end, keeping the reply's order.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(parseImage(jp));
                }
                images = list.toArray(new ImageInfo[list.size()]);
            } else {
                jp.skipChildren();
            }
        }
    }

    /**
     * A field missing from the reply leaves url null or width and height 0.
     */
    private static ImageInfo parseImage(JsonParser jp) throws IOException {
        ImageInfo image = new ImageInfo();
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            if ("source".equals(name)) {
                image.url = jp.getText();
            } else if ("width".equals(name)) {
                image.width = jp.getIntValue();
            } else if ("height".equals(name)) {
                image.height = jp.getIntValue();
            } else {
                // Skips nested values as a whole, so the loop's END_OBJECT check meets only this
                // image's end.
                jp.skipChildren();
            }
        }
        return image;
    }
}
