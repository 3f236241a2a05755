package peldetro.bright.camera.model.social.facebook;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;
import java.io.Serializable;

/**
 * One album of a Graph /albums reply. Serializable, as it travels as an intent extra.
 */
public class FacebookAlbum implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    /**
     * Null when the album has no cover.
     */
    public String coverPhotoId;
    public int count;

    /**
     * Reads the album object the parser stands on, up to and including its END_OBJECT. The cover
     * comes as an id or, in newer Graph versions, as an object holding the id.
     */
    public FacebookAlbum(JsonParser jp) throws IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            if ("id".equals(name)) {
                id = jp.getText();
            } else if ("name".equals(name)) {
                this.name = jp.getText();
            } else if ("count".equals(name)) {
                count = jp.getIntValue();
            } else if ("cover_photo".equals(name) && jp.getCurrentToken() == JsonToken.START_OBJECT) {
                while (jp.nextValue() != JsonToken.END_OBJECT) {
                    if ("id".equals(jp.getCurrentName())) {
                        coverPhotoId = jp.getText();
                    } else {
                        jp.skipChildren();
                    }
                }
            } else if ("cover_photo".equals(name)) {
                coverPhotoId = jp.getText();
            } else {
                jp.skipChildren();
            }
        }
    }
}
