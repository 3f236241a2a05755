package peldetro.bright.camera.model.social.bcam;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * An app user, read from the JSON object the parser is on; only its "pic" is kept.
 */
public class BCUser {
    /** Picture URL. */
    public String pic;

    public BCUser(JsonParser jp) throws IOException {
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            if ("pic".equals(fieldName)) {
                pic = jp.getText();
            } else {
                jp.skipChildren();
            }
        }
    }
}
