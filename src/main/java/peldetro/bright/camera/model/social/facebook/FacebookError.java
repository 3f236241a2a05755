package peldetro.bright.camera.model.social.facebook;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;

/**
 * A Graph API error reply, {"error":{"message":..}}, as an exception whose message is the reply's
 * message.
 */
public class FacebookError extends IOException {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }

    /**
     * A body that is no Graph error still gives an error, with the body as its message.
     */
    public static FacebookError parseError(String body) {
        String message = null;
        try {
            JsonParser jp = new JsonFactory().createJsonParser(body);
            jp.nextToken();
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                if ("error".equals(jp.getCurrentName()) && jp.getCurrentToken() == JsonToken.START_OBJECT) {
                    while (jp.nextValue() != JsonToken.END_OBJECT) {
                        if ("message".equals(jp.getCurrentName())) {
                            message = jp.getText();
                        } else {
                            jp.skipChildren();
                        }
                    }
                } else {
                    jp.skipChildren();
                }
            }
            jp.close();
        } catch (IOException e) {
            // Not JSON: the body itself becomes the message below.
        }
        return new FacebookError(message != null ? message : body);
    }
}
