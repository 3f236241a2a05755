package peldetro.bright.camera.model.social.instagram;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;

/**
 * Reads an Instagram API reply, {"meta":{"code":..},"data":..,"pagination":{"next_url":..}}. A meta
 * code other than 200 is thrown as an IOException with the reply's error message. The data value
 * goes to the parser, if there is one, and the result is pagination.next_url, or null.
 */
public class InstagramResponseHandler implements ResponseHandler<String> {
    private final DataParser parser;

    public InstagramResponseHandler(DataParser parserOrNull) {
        this.parser = parserOrNull;
    }

    @Override
    public String handleResponse(HttpResponse response) throws IOException {
        String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
        int code = response.getStatusLine().getStatusCode();
        String errorType = null;
        String errorMessage = null;
        String nextUrl = null;

        JsonParser jp = new JsonFactory().createJsonParser(body);
        if (jp.nextToken() != JsonToken.START_OBJECT) {
            throw new IOException("Instagram: unexpected reply, HTTP " + code);
        }
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            if ("meta".equals(name)) {
                while (jp.nextValue() != JsonToken.END_OBJECT) {
                    String field = jp.getCurrentName();
                    if ("code".equals(field)) {
                        code = jp.getIntValue();
                    } else if ("error_type".equals(field)) {
                        errorType = jp.getText();
                    } else if ("error_message".equals(field)) {
                        errorMessage = jp.getText();
                    } else {
                        jp.skipChildren();
                    }
                }
            } else if ("pagination".equals(name)) {
                while (jp.nextValue() != JsonToken.END_OBJECT) {
                    if ("next_url".equals(jp.getCurrentName())) {
                        nextUrl = jp.getText();
                    } else {
                        jp.skipChildren();
                    }
                }
            } else if (!("data".equals(name) && parser != null && parser.parseValue(jp))) {
                jp.skipChildren();
            }
        }
        jp.close();

        if (code != 200) {
            throw new IOException("Instagram " + code + " " + errorType + ": " + errorMessage);
        }
        return nextUrl;
    }

    /**
     * Reads the value of "data", the parser standing on its first token. Returns false to leave
     * the value unread, and then it is skipped.
     */
    public interface DataParser {
        boolean parseValue(JsonParser jp) throws IOException;
    }
}
