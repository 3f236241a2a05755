/*
 * Stand-in for the system's MediaStore images provider (authority "media"), which the test runtime
 * does not have: rows of content://media/external/images/media in an in-memory SQLite table with
 * the columns the app and MediaStore.Images.Media.insertImage write or read, observers told of every
 * change, and a row's file at its _data path, which a row inserted without one gets where the system
 * puts it (external storage, relative_path, _display_name). Tests and the start (StartApp) register
 * it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY); it is
 * in no manifest.
 */
package stubmediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                + "date_added INTEGER, datetaken INTEGER, description TEXT, mime_type TEXT, orientation INTEGER, "
                + "_display_name TEXT, title TEXT, relative_path TEXT, is_pending INTEGER, _size INTEGER, "
                + "date_modified INTEGER, latitude REAL, longitude REAL)");
        return true;
    }

    /** The row id of an item URI, or null for the whole table. */
    private static String rowId(Uri uri) {
        return uri.getPathSegments().size() > Media.EXTERNAL_CONTENT_URI.getPathSegments().size()
                ? uri.getLastPathSegment() : null;
    }

    private static String where(Uri uri, String selection) {
        String id = rowId(uri);
        if (id == null) return selection;
        String byId = "_id = " + Long.parseLong(id);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return rowId(uri) == null ? "vnd.android.cursor.dir/image" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        if (!values.containsKey(Media.DATA) && values.containsKey(Media.DISPLAY_NAME)) {
            String folder = values.containsKey(Media.RELATIVE_PATH) ? values.getAsString(Media.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
            values.put(Media.DATA, new File(new File(Environment.getExternalStorageDirectory(), folder), values.getAsString(Media.DISPLAY_NAME)).getPath());
        }
        if (!values.containsKey(Media.DATE_ADDED)) values.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert("images", null, values);
        if (id == -1) return null;
        Uri row = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("images", where(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("images", values, where(uri, selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[] {"_data"}, null, null, null);
        try {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(cursor.getString(0));
            int fileMode = ParcelFileDescriptor.parseMode(mode);
            if ((fileMode & ParcelFileDescriptor.MODE_CREATE) != 0) file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, fileMode);
        } finally {
            cursor.close();
        }
    }
}
