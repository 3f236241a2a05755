/*
 * Message carrying upload progress for one queued item, identified by itemId: whether its picture
 * has been rendered, plus bytes sent out of the file size.
 */
package peldetro.bright.camera.model.card.post;

import mobi.bcam.common.message.Message;

public class PostProgress extends Message {
    public final long bytesSend;
    public final long fileSize;

    public final long itemId;

    public final boolean pictureRendered;

    public PostProgress(long itemId, boolean pictureRendered, long fileSize, long bytesSend) {
        this.bytesSend = bytesSend;
        this.fileSize = fileSize;
        this.itemId = itemId;
        this.pictureRendered = pictureRendered;
    }
}
