/*
 * Fetches a page of cards for one conversation in the background and parses the JSON reply into
 * BCCard objects, using Parser through ApiResponseHandler. Without an anchor card, the request
 * asks for the conversation's cards with no query string. With an anchor, it passes the anchor id
 * and the direction string the caller chose. getDirection lets whoever handles the result tell
 * which kind of page came back.
 */
package peldetro.bright.camera.ui.conversation.gallery;

import android.content.Context;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.api.ApiResponseHandler;
import peldetro.bright.camera.model.social.bcam.BCCard;

import java.util.List;

import mobi.bcam.common.async.CallbackAsyncTask;

import org.apache.http.client.ResponseHandler;

public class LoadPictureListTask extends CallbackAsyncTask<List<BCCard>> {

    private Context context;
    private final String conversationId;

    public static final String DIRECTION_NEWER_THAN = "newer_than";
    public static final String DIRECTION_OLDER_THAN = "older_than";
    public static final String DIRECTION_MEDIUM = "medium";
    private final String direction;
    private final String anchorCardId;

    public LoadPictureListTask(Context context, String uid, String cardId, String direction) {
        this.context = context;
        this.conversationId = uid;
        this.anchorCardId = cardId;
        this.direction = direction;
    }

    /**
     * For the first load the direction is set to medium, but it never reaches the URL because
     * anchorCardId is null.
     */
    public LoadPictureListTask(Context context, String uid) {
        this.context = context;
        this.conversationId = uid;
        this.anchorCardId = null;
        this.direction = DIRECTION_MEDIUM;
    }

    public String getDirection() {
        return direction;
    }

    @Override
    protected List<BCCard> doTask() throws Exception {
        Parser parser = new Parser();

        ResponseHandler<List<BCCard>> responseHandler = new ApiResponseHandler<List<BCCard>>(parser);

        String url;
        // For example, conversation c1 with anchor k9 and older_than gives
        // /conversations/c1/cards?card_id=k9&type=older_than; the values are appended without
        // encoding, so they must already be valid in a URL.
        if (anchorCardId == null) {
            url = "http://photos.example/api/v4/conversations/" + conversationId + "/cards";
        } else {
            url = "http://photos.example/api/v4/conversations/" + conversationId + "/cards?card_id="
                    + anchorCardId + "&type=" + direction;
        }

        // Exceptions from the request or the parsing propagate out of doTask.
        return AppImpl.from(
                context).httpClient().execute(url, responseHandler);
    }

}
