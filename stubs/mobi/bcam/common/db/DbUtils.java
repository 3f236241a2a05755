// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.db;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Serializable kept in a BLOB column as Java serialisation bytes.
 */
public class DbUtils {
    public static byte[] serializableToBlob(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(bytes);
            output.writeObject(object);
            output.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // Only a field that is not Serializable gets here, which is a fault of the class.
            throw new IllegalArgumentException("Not serializable: " + object, e);
        }
    }

    /**
     * The object in the cursor's column, or null for a NULL column.
     */
    public static Serializable blobToSerializable(Cursor cursor, int column) throws Exception {
        byte[] blob = cursor.getBlob(column);
        if (blob == null) {
            return null;
        }
        ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(blob));
        try {
            return (Serializable) input.readObject();
        } finally {
            input.close();
        }
    }
}
