package peldetro.bright.camera.model.card.post;

import mobi.bcam.common.message.Message;

/**
 * Posting the card of this request failed; it stays queued until retried or removed.
 */
public class CardPostFailed extends Message {
    public final String requestKey;

    public CardPostFailed(String requestKey) {
        this.requestKey = requestKey;
    }
}
