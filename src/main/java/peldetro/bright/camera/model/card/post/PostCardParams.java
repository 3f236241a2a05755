/*
 * Holds the posting options for one card; being Serializable, it can travel in an Intent extra to
 * the service and be stored as a blob in the queue table.
 */
package peldetro.bright.camera.model.card.post;

import java.io.Serializable;

public class PostCardParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public final boolean postInFacebook;
    public final boolean saveCard;
    public final boolean keepLocation;

    public boolean postToPhotoOfTheDay;
    public boolean postOriginal;

    public PostCardParams(boolean postInFacebook, boolean saveCard, boolean keepLocation) {
        this.postInFacebook = postInFacebook;
        this.saveCard = saveCard;
        this.keepLocation = keepLocation;
    }
}
