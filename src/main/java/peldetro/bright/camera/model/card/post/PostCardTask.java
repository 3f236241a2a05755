/*
 * In-memory copy of one queued_cards row; card, params and request key are fixed, while status is
 * rewritten as TaskQueue updates the row.
 */
package peldetro.bright.camera.model.card.post;

import peldetro.bright.camera.model.card.CardData;

public class PostCardTask {
    public final CardData card;
    public final PostCardParams params;
    public final String requestKey;

    public int status;
    public long id;

    public PostCardTask(CardData card, PostCardParams params, int status, long id, String requestKey) {
        this.card = card;
        this.params = params;
        this.status = status;
        this.id = id;
        this.requestKey = requestKey;
    }
}
