package peldetro.bright.camera.model.card;

import android.net.Uri;

import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.Effect;
import peldetro.bright.camera.decorations.Frame;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import mobi.bcam.common.Log;

/**
 * A picture with its edit state. Travels as a Serializable intent extra and is stored as a blob in
 * the queued_cards table; the Uri source, not itself Serializable, is written as its string.
 */
public class CardData implements Serializable {
    /**
     * Changing this makes cards already serialized into queued rows fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public transient Uri source;
    /** 0: the picture is bordered to a square; otherwise it is cropped. */
    public int sourceType;
    /** Clockwise rotation of the source picture in degrees. */
    public int orientation;
    /**
     * Maps the picture, rotated about its centre, to the card's unit square (see
     * CardsUtils.setCenterTextureMatrix); null means centred.
     */
    public float[] matrix;
    public float boundingX, boundingY, boundingRadius;

    /** Effect and frame ids (0: none), and the caption written on the frame. */
    public int effect;
    public int frame;
    public String caption;
    /** 1-based index into CardsUtils.watermarks. */
    public int watermark;

    public int origin;
    public int sourceService;
    public String sourceServiceShareId;
    public long createTime;

    public CardData() {
    }

    public int getOrientation() {
        return orientation;
    }

    public void sendCardStatistics(Decorations decorations) {
        Effect cardEffect = decorations.getEffect(effect);
        Frame cardFrame = decorations.getFrame(frame);
        Log.toFlurry("Card created",
                "Effect", cardEffect != null ? cardEffect.groupId + "/" + cardEffect.id : "none",
                "Frame", cardFrame != null ? cardFrame.groupId + "/" + cardFrame.id : "none",
                "Caption", caption != null && caption.length() > 0 ? "yes" : "no",
                "Origin", Integer.toString(origin));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(source != null ? source.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uri = (String) in.readObject();
        source = uri != null ? Uri.parse(uri) : null;
    }
}
