package peldetro.bright.camera.decorations;

public class Frame { public String typeface; public int textStyle; public int textColor; public Shadow shadowType; public float textShadowRadius, textShadowOffsetX, textShadowOffsetY; public int textShadowColor;
 public enum Shadow { OUTER, STROKE } }
