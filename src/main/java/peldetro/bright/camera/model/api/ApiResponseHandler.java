package peldetro.bright.camera.model.api;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

/**
 * Reads an app API reply: an error in the envelope throws ApiException, any other HTTP failure
 * HttpResponseException; otherwise returns what the parser made of the data (null without one).
 */
public class ApiResponseHandler<T> implements ResponseHandler<T> {
    private final DataParser<T> responseParser;

    /** Checks the reply only. */
    public ApiResponseHandler() {
        this(new ResponseParserDefault<T>(null));
    }

    public ApiResponseHandler(DataParser<T> dataParser) {
        this(new ResponseParserDefault<T>(dataParser));
    }

    public ApiResponseHandler(ResponseParserDefault<T> responseParser) {
        this.responseParser = responseParser;
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        StatusLine status = response.getStatusLine();
        boolean success = status.getStatusCode() < 300;
        HttpEntity entity = response.getEntity();
        String body = entity != null ? EntityUtils.toString(entity, "UTF-8") : "";

        T result = null;
        // A failure's body is read for its error only when it is an envelope.
        if (success ? body.length() > 0 : body.trim().startsWith("{")) {
            JsonParser jp = new JsonFactory().createJsonParser(body);
            try {
                result = responseParser.parse(jp);
            } finally {
                jp.close();
            }
        }
        if (!success) {
            throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
        }
        return result;
    }
}
