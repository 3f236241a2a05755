package peldetro.bright.camera.model.api;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads the app API's reply envelope {"data": ..., "error_code": int, "error": "..."} from its
 * start, hands the data value to the data parser (none: the data is skipped) and throws
 * ApiException when error_code is not 0.
 */
public class ResponseParserDefault<T> implements DataParser<T> {
    private final DataParser<T> dataParser;

    public ResponseParserDefault(DataParser<T> dataParser) {
        this.dataParser = dataParser;
    }

    @Override
    public T parse(JsonParser jp) throws IOException {
        if (jp.nextToken() != JsonToken.START_OBJECT) {
            throw new IOException("API reply is not a JSON object");
        }
        T data = null;
        int errorCode = 0;
        String error = null;
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            JsonToken token = jp.getCurrentToken();
            if ("data".equals(fieldName) && dataParser != null && token != JsonToken.VALUE_NULL) {
                data = dataParser.parse(jp);
            } else if ("error_code".equals(fieldName)) {
                errorCode = jp.getIntValue();
            } else if ("error".equals(fieldName) && token == JsonToken.VALUE_STRING) {
                error = jp.getText();
            } else {
                jp.skipChildren();
            }
        }
        if (errorCode != 0) {
            throw new ApiException(errorCode, error);
        }
        return data;
    }
}
