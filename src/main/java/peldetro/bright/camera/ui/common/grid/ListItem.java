package peldetro.bright.camera.ui.common.grid;

public class ListItem {}
