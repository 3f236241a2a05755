/*
 * Trades an authorization code for access, refresh and token-type values. doTask builds the token
 * request with every parameter in the query string and POSTs it through the supplied HttpClient.
 * It then reads the JSON reply with a streaming Jackson parser, keeping five top-level string
 * fields and skipping the rest. An error field, a non-object reply or a missing token ends in an
 * OdnoklasnikiResponseException instead of a Result.
 */
package peldetro.bright.camera.ui.social;

import peldetro.bright.camera.model.social.odnoklasniki.OdnoklasnikiResponseException;

import java.net.URLEncoder;

import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.apache.http.client.methods.HttpPost;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class RequestTokenTask extends CallbackAsyncTask<Result> {

    private final HttpClient httpClient;
    private final String authorizationCode;

    public RequestTokenTask(final HttpClient httpClient, final String authorizationCode) {
        this.httpClient = httpClient;
        this.authorizationCode = authorizationCode;
    }

    @Override
    protected Result doTask() throws Exception {
        // Only the code is URL-encoded. The redirect URI is sent as is and must equal the one used
        // in the authorize request.
        final String url = "https://api.odnoklassniki.ru/oauth/token.do?code=" + URLEncoder.encode(authorizationCode, "UTF-8")
                + "&redirect_uri=" + OdnoklasnikiAuthActivity.REDIRECT_URI
                + "&grant_type=authorization_code"
                + "&client_id=" + "YOUR_APPLICATION_ID"
                + "&client_secret=" + "YOUR_CLIENT_SECRET";

        final HttpPost post = new HttpPost(url);
        post.setHeader("Content-type", "application/x-www-form-urlencoded");

        final String response = httpClient.execute(post, new StringResult());

        // Each field stays null unless the reply contains it, and the checks after the loop rely
        // on that.
        String accessToken = null;
        String tokenType = null;
        String refreshToken = null;
        String error = null;
        String errorDesc = null;
        final JsonParser jp = new JsonFactory().createJsonParser(response);
        // Moves onto the opening START_OBJECT; a reply that is no object counts as corrupted. The
        // loop then reads one top-level field value per pass until the closing brace.
        if (jp.nextToken() != JsonToken.START_OBJECT) {
            throw new OdnoklasnikiResponseException("OdnoklasnikiAuthData auth corrupted response", -1);
        }
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            final String valueName = jp.getCurrentName();
            // The field names matched here are the activity's extra keys, so a reply field such as
            // access_token maps straight onto the extra of the same name.
            if (valueName.equals(OdnoklasnikiAuthActivity.RESULT_EXTRA_ACCESS_TOKEN)) {
                accessToken = jp.getText();
            }
            else if (valueName.equals(OdnoklasnikiAuthActivity.RESULT_EXTRA_TOKEN_TYPE)) {
                tokenType = jp.getText();
            }
            else if (valueName.equals(OdnoklasnikiAuthActivity.RESULT_EXTRA_REFRESH_TOKEN)) {
                refreshToken = jp.getText();
            }
            else if(valueName.equals(OdnoklasnikiAuthActivity.RESULT_EXTRA_ERROR)) {
                error = jp.getText();
            }
            else if(valueName.equals("error_description")) {
                errorDesc = jp.getText();
            }
            else {
                // Skips the whole nested object or array of an unknown field, so its inner fields
                // are never read as top-level ones. On a scalar it does nothing.
                jp.skipChildren();
            }
        }
        jp.close();

        // An error field takes precedence even if tokens came with it. A missing description still
        // appears in the message, for example "invalid_grant, null".
        if(error != null) {
            throw new OdnoklasnikiResponseException(error + ", " + errorDesc);
        }
        else {
            // All three tokens are required, and a reply missing any of them is treated as
            // corrupted, like a non-object reply.
            if (accessToken == null || tokenType == null || refreshToken == null) {
                throw new OdnoklasnikiResponseException("OdnoklasnikiAuthData auth corrupted response", -1);
            }

            return new Result(accessToken, tokenType, refreshToken);
        }
    }

}
