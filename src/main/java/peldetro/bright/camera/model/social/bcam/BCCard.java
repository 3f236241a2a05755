package peldetro.bright.camera.model.social.bcam;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A card of a conversation, read from the JSON object the parser is on: {"id", "photo"}.
 */
public class BCCard {
    public String id;
    /** Picture URL. */
    public String photo;

    public BCCard(JsonParser jp) throws IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            if ("id".equals(fieldName)) {
                id = jp.getText();
            } else if ("photo".equals(fieldName)) {
                photo = jp.getText();
            } else {
                jp.skipChildren();
            }
        }
    }
}
