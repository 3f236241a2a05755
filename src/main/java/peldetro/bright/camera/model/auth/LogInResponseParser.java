/*
 * Reads a login response object, storing its "id" and "status" fields in public fields that the
 * caller reads after parsing; parse itself returns null.
 */
package peldetro.bright.camera.model.auth;

import peldetro.bright.camera.model.api.DataParser;

import java.io.IOException;

import mobi.bcam.common.Log;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LogInResponseParser implements DataParser<Void> {

    public long userId;
    public String status;

    @Override
    public Void parse(JsonParser jp) throws IOException {
        // Steps onto the opening token; nextValue then moves to each field's value until the
        // object closes.
        jp.nextToken();
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            if (fieldname.equals("id")) {
                // The id is parsed from its text, so a non-numeric value throws
                // NumberFormatException.
                userId = Long.parseLong(jp.getText());
            } else if (fieldname.equals("status")) {
                status = jp.getText();
            } else {
                // skipChildren passes over nested objects or arrays so the loop stays on top-level
                // fields.
                jp.skipChildren();
                Log.w("Unrecognized response fild: " + fieldname);
            }
        }
        return null;
    }

}
