package peldetro.bright.camera.model.card.post;

import mobi.bcam.common.message.Message;

/**
 * A queued card reached the server: the posted file, the sender's request key and the card's id
 * on the server.
 */
public class CardPosted extends Message {
    public final String fileName;
    public final String requestKey;
    public final long postedCardId;

    public CardPosted(String fileName, String requestKey, long postedCardId) {
        this.fileName = fileName;
        this.requestKey = requestKey;
        this.postedCardId = postedCardId;
    }
}
