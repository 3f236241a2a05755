package peldetro.bright.camera.decorations;

public class Effect { public int id; }
