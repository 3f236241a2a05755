// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.http.results;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * The response body as text, in the charset the response names, UTF-8 if it names none; "" for
 * no body.
 */
public class StringResult implements ResponseHandler<String> {
    @Override
    public String handleResponse(HttpResponse response) throws IOException {
        return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
