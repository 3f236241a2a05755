package peldetro.bright.camera.model.card;

public class CardData implements java.io.Serializable { public CardData(){} public int watermark; public int sourceType; public float[] matrix; public float boundingX, boundingY, boundingRadius;
 public android.net.Uri source; public int origin; public int sourceService; public String sourceServiceShareId; public long createTime;
 public int getOrientation(){return 0;} public void sendCardStatistics(peldetro.bright.camera.decorations.Decorations d){} }
