/*
 * Keeps the post queue in the queued_cards table and mirrors it in a list loaded in id order at
 * construction. Callers take tasks in order with next(), then update or delete the one they took
 * through the current-task methods. nextTaskIndex marks the first task not yet handed out,
 * currentTaskIndex the last one handed out. All public methods are synchronized on this object.
 */
package peldetro.bright.camera.model.card.post;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import peldetro.bright.camera.model.card.CardData;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.Log;
import mobi.bcam.common.Utils;
import mobi.bcam.common.db.DbUtils;

public class TaskQueue {
    private final ArrayList<PostCardTask> queue = new ArrayList<PostCardTask>();
    /**
     * -1 when nothing is current: none handed out yet, or the current task was deleted or removed.
     */
    private int currentTaskIndex = -1;
    /**
     * Tasks appended by addTask land at or after this index, so they are handed out later in
     * order.
     */
    private int nextTaskIndex = 0;
    private final Uri queuedCardsUri;
    private final ContentResolver contentResolver;

    public TaskQueue(Context context) {
        this.queuedCardsUri = QueuedCards.getContentUri(context);
        this.contentResolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            // Ordering by _ID restores insertion order.
            cursor = contentResolver.query(queuedCardsUri, null, null, null, QueuedCards._ID);
            if (cursor != null && cursor.getCount() > 0) {
                int cardColumn = cursor.getColumnIndex(QueuedCards.CARD);
                int paramsColumn = cursor.getColumnIndex(QueuedCards.PARAMS);
                int statusColumn = cursor.getColumnIndex(QueuedCards.STATUS);
                int idColumn = cursor.getColumnIndex(QueuedCards._ID);
                int requestKeyColumn = cursor.getColumnIndex(QueuedCards.REQUEST_KEY);

                while(cursor.moveToNext()) {
                    CardData card = (CardData) DbUtils.blobToSerializable(cursor, cardColumn);
                    PostCardParams params = (PostCardParams) DbUtils.blobToSerializable(cursor, paramsColumn);
                    int status = cursor.getInt(statusColumn);
                    long id = cursor.getLong(idColumn);
                    String requestKey = cursor.getString(requestKeyColumn);

                    PostCardTask task = new PostCardTask(card, params, status, id, requestKey);
                    queue.add(task);
                }
            }
        } catch (Exception e) {
            Log.e("TaskQueue", e);
            AssertDebug.fail(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized boolean hasNext() {
        return nextTaskIndex < queue.size();
    }

    public synchronized PostCardTask next() {
        if (nextTaskIndex >= queue.size()) {
            throw new NoSuchElementException();
        }

        // Example: three tasks and nextTaskIndex 1 give queue[1], currentTaskIndex 1,
        // nextTaskIndex 2.
        currentTaskIndex = nextTaskIndex;
        nextTaskIndex++;

        return queue.get(currentTaskIndex);
    }

    public synchronized void addTask(CardData card, PostCardParams params, String requestKey) {
        ContentValues cv = new ContentValues();
        cv.put(QueuedCards.CARD, DbUtils.serializableToBlob(card));
        cv.put(QueuedCards.PARAMS, DbUtils.serializableToBlob(params));
        cv.put(QueuedCards.STATUS, QueuedCards.STATUS_NEW);
        cv.put(QueuedCards.REQUEST_KEY, requestKey);
        Uri uri = contentResolver.insert(queuedCardsUri, cv);
        long id = Utils.getIdFromUri(uri);

        // A -1 id from the insert URI leaves the task out of the list, so it is not posted in this
        // run.
        if (id != -1) {
            PostCardTask task = new PostCardTask(card, params, QueuedCards.STATUS_NEW, id, requestKey);
            queue.add(task);
        }
    }

    public synchronized void deleteCurrent() {
        // Both this and updateCurentTaskStatus need a task from next() that has not been deleted
        // or removed since.
        if (currentTaskIndex < 0 || currentTaskIndex >= queue.size()) {
            throw new IllegalStateException();
        }

        long id = queue.get(currentTaskIndex).id;
        String idStr = Long.toString(id);
        contentResolver.delete(queuedCardsUri, QueuedCards._ID + "=?", new String[] { idStr });
        queue.remove(currentTaskIndex);

        // The deleted task sat at nextTaskIndex - 1, so the decrement keeps nextTaskIndex on the
        // following task: current 1, next 2 becomes current -1, next 1.
        currentTaskIndex = -1;
        nextTaskIndex--;
    }

    public synchronized void updateCurentTaskStatus(int newStatus) {
        if (currentTaskIndex < 0 || currentTaskIndex >= queue.size()) {
            throw new IllegalStateException();
        }

        long id = queue.get(currentTaskIndex).id;
        String idStr = Long.toString(id);

        ContentValues cv = new ContentValues();
        cv.put(QueuedCards.STATUS, newStatus);
        // The row is updated before the list copy, keeping the two in step.
        contentResolver.update(queuedCardsUri, cv, QueuedCards._ID + "=?", new String[] { idStr });

        queue.get(currentTaskIndex).status = newStatus;
    }

    public synchronized void remove(long id) {
        for (int i = 0; i < queue.size(); i += 1) {
            PostCardTask task = queue.get(i);

            if (task.id == id) {
                String cardIdStr = Long.toString(task.id);
                contentResolver.delete(queuedCardsUri, QueuedCards._ID + "=?", new String[] { cardIdStr });
                queue.remove(i);
                // Later tasks shift down by one, so indexes past i follow them, as in deleteCurrent.
                if (i < nextTaskIndex) {
                    nextTaskIndex--;
                }
                // Example: current 2, next 3; removing index 0 gives 1 and 2, removing index 2
                // gives -1 and 2.
                if (i < currentTaskIndex) {
                    currentTaskIndex--;
                } else if (i == currentTaskIndex) {
                    currentTaskIndex = -1;
                }
                break;
            }
        }
    }

    /**
     * Resets status to STATUS_CARD_SAVED in the row and the list; an unknown id does nothing. No
     * index moves, so a task already handed out is not returned by next() again.
     */
    public synchronized void retry(long id) {
        for (PostCardTask task : queue) {
            if (task.id == id) {
                String cardIdStr = Long.toString(task.id);

                ContentValues cv = new ContentValues();
                cv.put(QueuedCards.STATUS, QueuedCards.STATUS_CARD_SAVED);
                contentResolver.update(queuedCardsUri, cv, QueuedCards._ID + "=?", new String[] { cardIdStr });

                task.status = QueuedCards.STATUS_CARD_SAVED;
                break;
            }
        }
    }
}
