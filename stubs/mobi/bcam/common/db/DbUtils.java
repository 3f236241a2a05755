package mobi.bcam.common.db;

public class DbUtils { public static java.io.Serializable blobToSerializable(android.database.Cursor c,int col) throws Exception {return null;}
 public static byte[] serializableToBlob(java.io.Serializable s){return null;} }
