/*
 * Supplies JsonResponseHandler with a parser that walks the top-level object of an API reply. It
 * collects error_code and error_msg and hands every other field to an optional DataParser. After
 * the whole object has been read, it throws OdnoklasnikiResponseException if error_code was
 * nonzero.
 */
package peldetro.bright.camera.model.social.odnoklasniki;

import java.io.IOException;

import mobi.bcam.common.http.results.JsonResponseHandler;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class OdnoklasnikiResponseHandler extends JsonResponseHandler<Void> {
    public OdnoklasnikiResponseHandler(DataParser dataParser) {
        super(new ResponseParser(dataParser));
    }

    private static class ResponseParser implements JsonResponseHandler.Parser<Void> {
        private final DataParser dataParser;

        public ResponseParser(DataParser dataParser) {
            this.dataParser = dataParser;
        }

        @Override
        public Void parse(JsonParser parser) throws IOException {
            int resultCode = 0;
            String resultMessage = null;

            // The first token is taken to be the opening brace and is not checked.
            parser.nextToken(); // START_OBJECT
            while (parser.nextValue() != JsonToken.END_OBJECT) {
                String fieldname = parser.getCurrentName();
                if (fieldname.equals("error_code")) {
                    resultCode = parser.getIntValue();
                } else if (fieldname.equals("error_msg")) {
                    resultMessage = parser.getText();
                } else {
                    // parseValue returns true when it has consumed the value. When it returns
                    // false, or there is no DataParser, skipChildren drops nested content so the
                    // loop stays on top-level fields.
                    if (dataParser == null || !dataParser.parseValue(parser)) {
                        parser.skipChildren();
                    }
                }
            }

            // The check comes after the whole object, so the DataParser may already have received
            // fields from a reply that reports an error.
            if (resultCode != 0) {
                throw new OdnoklasnikiResponseException(resultMessage, resultCode);
            }

            // The result is always null. Parsed data reaches the caller only through the
            // DataParser's own state.
            return null;
        }
    }

    public static interface DataParser {
        public boolean parseValue(JsonParser parser) throws IOException;

    }
}
