/*
 * Downloads one page of conversations as JSON and turns it into a Result holding the parsed list
 * and the next page's URL. The parser walks the fields of the top-level object. "data" may be a
 * single object or an array of objects, and each object is read by the BCConversation constructor
 * from the shared parser. A nonzero "error_code" is only logged, and any other field is skipped
 * along with its children.
 */
package peldetro.bright.camera.ui.conversation;

import android.content.Context;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.social.bcam.BCConversation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

@SuppressWarnings("hiding")
class LoadConversationListTask extends CallbackAsyncTask<LoadConversationListTask.Result> {
    private final HttpClient httpClient;
    private final String loadUrl;

    /**
     * Inner, non-static class, so only a task instance can create it, which doTask does.
     */
    public class Result {
        public List<BCConversation> conversationsList;
        public String nextPageUrl;
    }

    LoadConversationListTask(Context context, String loadUrl) {
    	httpClient = AppImpl.from(context).httpClient();
        this.loadUrl = loadUrl;
        
    }

    @Override
    protected Result doTask() throws Exception {
        Result result = new Result();

        String response = httpClient.execute(loadUrl, new StringResult());

        JsonParser parser = new JsonFactory().createJsonParser(response);
        List<BCConversation> conversationsList = new ArrayList<BCConversation>();

        // Moves onto the opening brace of the top-level object so that nextValue below steps
        // through its fields.
        parser.nextToken();

        while (parser.nextValue() != JsonToken.END_OBJECT) {
            String valueName = parser.getCurrentName();
            if (valueName != null && valueName.equals("data")) {
            	if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                	BCConversation conversation = new BCConversation(parser);
                	conversationsList.add(conversation);
            	}
            	else {
	                // Array form of "data": elements that are not objects are passed over.
	                while (parser.nextValue() != JsonToken.END_ARRAY) {

	                    if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
	                    	BCConversation conversation = new BCConversation(parser);
	                        conversationsList.add(conversation);
	                    }
	                }
            	}
            }
            else if (valueName != null && valueName.equals("error_code")) {
                int errorCode = parser.getIntValue();
                if (errorCode != 0) {
                    Log.d("conversations list error: " + errorCode);
                }
            } else {
                // skipChildren jumps past nested objects or arrays in fields not read here, so an
                // inner END_OBJECT is never taken as the end of the top level.
                parser.skipChildren();
            }
        }
        parser.close();

        result.conversationsList = conversationsList;

        // The cursor asks for conversations older than the last one on this page, built from its
        // uid and URL-encoded updatedOn. An empty page gives null, which the loader reads as the
        // end of the list.
        int size = conversationsList.size();
    	if (size > 0) {
        	BCConversation lastConversation = conversationsList.get(size - 1);
        	result.nextPageUrl = "http://api.photo-service.example/api/v4/conversations" +
    									  "?conversation_id=" + lastConversation.uid +
    									  "&timestamp=" + URLEncoder.encode(lastConversation.updatedOn) + 
    									  "&type=older_than";
    	} else {
    		result.nextPageUrl = null;
    	}
        return result;
    }
}
