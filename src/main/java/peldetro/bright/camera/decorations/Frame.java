package peldetro.bright.camera.decorations;

/**
 * A border round the card, borderWidth a fraction of the card's side, and the style of the
 * caption written on the card. Shadow sizes are in dp.
 */
public class Frame extends CardDecoration {
    public int borderColor;
    public float borderWidth;

    public String typeface;
    public int textStyle;
    public int textColor;
    public Shadow shadowType;
    public float textShadowRadius, textShadowOffsetX, textShadowOffsetY;
    public int textShadowColor;

    public enum Shadow { OUTER, STROKE }
}
