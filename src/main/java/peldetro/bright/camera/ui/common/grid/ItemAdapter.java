package peldetro.bright.camera.ui.common.grid;

public class ItemAdapter { public Object getData(){return null;} public interface OnViewClickListener { void onClick(ItemAdapter a); } }
