/*
 * Sends one relationship change (follow, unfollow, block or unblock) for a user id as a form POST
 * on a background task, and returns the integer "error_code" from the JSON reply.
 * CallbackAsyncTask runs doTask. The switch turns the enum into the form's "action" value. The
 * app-wide HTTP client sends the request, and the first line of the reply is streamed through a
 * Jackson parser before the reader and entity are closed.
 */
package peldetro.bright.camera.ui.profile;

import android.content.Context;

import peldetro.bright.camera.common.AppImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import mobi.bcam.common.Log;
import mobi.bcam.common.Utils;
import mobi.bcam.common.async.CallbackAsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CommonLoadFollowRelationTask extends CallbackAsyncTask<Integer> {

    /**
     * The server-side user id, placed as a path segment in the request URL.
     */
    private final String bcUserId;
    private final RelationAction relation;
    /**
     * Only used to reach the app's shared HTTP client.
     */
    private Context context;

    public CommonLoadFollowRelationTask(Context context, String bcUserId, RelationAction relation) {
        super();
        this.bcUserId = bcUserId;
        this.relation = relation;
        this.context = context;
    }

    @Override
    protected Integer doTask() throws Exception {
        // Stays 0 if the reply has no top-level "error_code" field, so 0 is what the callback sees
        // in that case.
        int error_code = 0;
        String url = "https://photoapp.example/api/v4/users/" + bcUserId + "/relationship";

        String action;
        // A null relation makes this switch throw NullPointerException, which ends the task with
        // that exception.
        switch (relation) {
            case RELATION_FOLLOW:
                action = "follow";
                break;
            case RELATION_UNFOLLOW:
                action = "unfollow";
                break;
            case RELATION_BLOCK:
                action = "block";
                break;
            case RELATION_UNBLOCK:
                action = "unblock";
                break;
            default:
                action = "unknown";
                Log.d("Unknodw action in relationship update task");
                break;
        }
        HttpClient httpclient = AppImpl.from(context).httpClient().client();

        HttpPost httppost = new HttpPost(url);

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("action", action));
        // Encodes the single pair as a form body, for example action=block.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
        httppost.setEntity(formEntity);
        HttpResponse response = httpclient.execute(httppost);

        final HttpEntity entity = response.getEntity();
        final BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));

        try {
            // Only the first line of the body is parsed, so the reply's JSON object has to arrive
            // on one line.
            String result = br.readLine();
            JsonParser parser = new JsonFactory().createJsonParser(result);

            // The first nextToken steps onto the opening brace. Each nextValue then moves to the
            // next field's value until the closing brace, and getCurrentName gives that field's
            // name. For example, {"ok":true,"error_code":3} returns 3.
            parser.nextToken();
            while (parser.nextValue() != JsonToken.END_OBJECT) {

                String valueName = parser.getCurrentName();
                if ("error_code".equals(valueName)) {
                    error_code = parser.getIntValue();
                }
            }
        } finally {
            // Runs even when reading or parsing throws, and the exception still reaches the
            // caller.
            Utils.closeSilently(br);
            Utils.closeSilently(entity);
        }
        return error_code;
    }

    public static enum RelationAction {
        RELATION_FOLLOW, RELATION_UNFOLLOW, RELATION_BLOCK, RELATION_UNBLOCK
    }
}
