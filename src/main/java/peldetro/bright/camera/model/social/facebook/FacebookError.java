package peldetro.bright.camera.model.social.facebook;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;

/**
 * A Graph API error reply, {"error":{"message":..,"type":..,"code":..}}, as an exception whose
 * message is the reply's message.
 */
public class FacebookError extends IOException {
    private static final long serialVersionUID = 1L;

    public final String type;
    public final int code;

    public FacebookError(String message, String type, int code) {
        super(message);
        this.type = type;
        this.code = code;
    }

    /**
     * A body that is no Graph error still gives an error, with the body as its message.
     */
    public static FacebookError parseError(String body) {
        String message = null;
        String type = null;
        int code = 0;
        try {
            JsonParser jp = new JsonFactory().createJsonParser(body);
            jp.nextToken();
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                if ("error".equals(jp.getCurrentName()) && jp.getCurrentToken() == JsonToken.START_OBJECT) {
                    while (jp.nextValue() != JsonToken.END_OBJECT) {
                        String name = jp.getCurrentName();
                        if ("message".equals(name)) {
                            message = jp.getText();
                        } else if ("type".equals(name)) {
                            type = jp.getText();
                        } else if ("code".equals(name)) {
                            code = jp.getIntValue();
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
        return new FacebookError(message != null ? message : body, type, code);
    }
}
