// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.http.results;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;

/**
 * Hands a Jackson parser over the response body to the Parser, positioned before the first token,
 * and returns what it returns.
 */
public class JsonResponseHandler<T> implements ResponseHandler<T> {
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private final Parser<T> parser;

    public JsonResponseHandler(Parser<T> parser) {
        this.parser = parser;
    }

    @Override
    public T handleResponse(HttpResponse response) throws IOException {
        if (response.getEntity() == null) {
            throw new IOException("Empty response");
        }
        JsonParser jsonParser = JSON_FACTORY.createJsonParser(response.getEntity().getContent());
        try {
            return parser.parse(jsonParser);
        } finally {
            jsonParser.close();
        }
    }

    public interface Parser<T> {
        T parse(JsonParser parser) throws IOException;
    }
}
