/*
 * Walks a streaming JSON parser that sits on an array and builds one picture per object in it.
 * Each picture gets the item's id and the url inside the thumbnail and standard_resolution entries
 * of images, and every other field is skipped whole. Pictures gather in the pictures list, which
 * holds the parsed items once parseValue returns true.
 */
package peldetro.bright.camera.ui.social.instagram;

import peldetro.bright.camera.model.social.instagram.InstagramPicture;
import peldetro.bright.camera.model.social.instagram.InstagramResponseHandler;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the media array of an Instagram reply into pictures: each item's id and the URLs of its
 * thumbnail and standard_resolution images.
 */
class MediaParser implements InstagramResponseHandler.DataParser {
    List<InstagramPicture> pictures = new ArrayList<InstagramPicture>();

    @Override
    public boolean parseValue(JsonParser jp) throws IOException {
        // Returns false without advancing the parser when the current token does not open an
        // array.
        if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
            return false;
        }
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            InstagramPicture picture = new InstagramPicture();
            // nextValue steps straight to each field's value, so getCurrentName gives that field's
            // name and a nested value starts at its opening token.
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if ("id".equals(name)) {
                    picture.id = jp.getText();
                } else if ("images".equals(name)) {
                    while (jp.nextValue() != JsonToken.END_OBJECT) {
                        String size = jp.getCurrentName();
                        if ("thumbnail".equals(size)) {
                            picture.thumbnail = readUrl(jp);
                        } else if ("standard_resolution".equals(size)) {
                            picture.standardResolution = readUrl(jp);
                        } else {
                            // skipChildren jumps past a nested object or array and does nothing on
                            // a scalar, so unknown sizes of any shape are passed over.
                            jp.skipChildren();
                        }
                    }
                } else {
                    jp.skipChildren();
                }
            }
            // An item lacking an id or either size is still added, with those fields left null.
            pictures.add(picture);
        }
        return true;
    }

    /**
     * Expects the parser on an image object's start and leaves it on that object's end; returns
     * null when the object has no url field.
     */
    private static String readUrl(JsonParser jp) throws IOException {
        String url = null;
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            if ("url".equals(jp.getCurrentName())) {
                url = jp.getText();
            } else {
                jp.skipChildren();
            }
        }
        return url;
    }
}
