/*
 * Exposes the queued cards table through the content provider interface, mapping each of query,
 * insert, update and delete directly onto that table. The URI path plays no part in choosing rows;
 * callers select with selection and arguments. The table is created on the first database access,
 * not in onCreate.
 */
package peldetro.bright.camera.model.card.post;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import peldetro.bright.camera.common.AppImpl;

/**
 * content://<AppImpl.getContentProviderAuthority()>/queued_cards over the app database's table of
 * the same name.
 */
public class QueuedCardsProvider extends ContentProvider {
    /**
     * Kept per provider instance and read only inside the synchronized db(), so the create
     * statement runs once per process.
     */
    private boolean tableCreated;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db() {
        SQLiteDatabase db = AppImpl.from(getContext()).db();
        if (!tableCreated) {
            // IF NOT EXISTS keeps rows queued before a restart; _ID is the task id that names the
            // card file.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + QueuedCards.TABLE + " ("
                    + QueuedCards._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + QueuedCards.CARD + " BLOB, "
                    + QueuedCards.PARAMS + " BLOB, "
                    + QueuedCards.STATUS + " INTEGER, "
                    + QueuedCards.REQUEST_KEY + " TEXT)");
            tableCreated = true;
        }
        return db;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are always null.
        return db().query(QueuedCards.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(QueuedCards.TABLE, null, values);
        // SQLite returns -1 on a failed insert, which becomes null; otherwise row 7 gives
        // .../queued_cards/7.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed.
        return db().update(QueuedCards.TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed.
        return db().delete(QueuedCards.TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI.
        return null;
    }
}
