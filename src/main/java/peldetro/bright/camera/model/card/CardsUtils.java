package peldetro.bright.camera.model.card;

public class CardsUtils { public static String CARDS_FOLDER; public static java.util.List<Integer> watermarks;
 public static String generateCardFileName(String folder){return null;}
 public static void renderCard(CardData c, String destPath, android.content.Context ctx, peldetro.bright.camera.decorations.Decorations d) throws java.io.IOException {}
 public static android.net.Uri saveInCameraRoll(CardData c, boolean b1, String path, boolean b2, android.content.Context ctx){return null;}
 public static void cursorRowToContentValues(android.database.Cursor c, android.content.ContentValues v){}
 public static void setCenterTextureMatrix(android.graphics.Matrix m,int w,int h){}
 public static int cardWatermark(CardData c, peldetro.bright.camera.decorations.Decorations d){return 0;}
 public static void loadWatermarkIds(android.content.Context c){}
 public static CardData createCardFromUri(android.content.Context c, android.net.Uri u){return null;} }
