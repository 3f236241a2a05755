/*
 * Names the queued_cards table, its columns and status codes, and builds its content URI from the
 * app's provider authority so TaskQueue can query and change rows through a ContentResolver.
 */
package peldetro.bright.camera.model.card.post;

import android.content.Context;
import android.net.Uri;

import peldetro.bright.camera.common.AppImpl;

public final class QueuedCards {
    public static final String TABLE = "queued_cards";

    public static final String _ID = "_id";
    public static final String CARD = "card";
    public static final String PARAMS = "params";
    public static final String STATUS = "status"; 
    public static final String REQUEST_KEY = "request_key";

    public static final int STATUS_NEW = 0;
    public static final int STATUS_CARD_SAVED = 1;
    /**
     * TaskQueue.retry sets a task back to STATUS_CARD_SAVED.
     */
    public static final int STATUS_SEND_FAILED = 9999;

    public static Uri getContentUri(Context context) {
        String authority = AppImpl.from(context).getContentProviderAuthority();
        return Uri.parse("content://" + authority +"/" + TABLE);
    }
}
