package peldetro.bright.camera.model.api;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads the "data" value of an app API reply. The parser is handed with that value's first token
 * current (its '{' or '[') and is left on the value's last token.
 */
public interface DataParser<T> {
    T parse(JsonParser jp) throws IOException;
}
