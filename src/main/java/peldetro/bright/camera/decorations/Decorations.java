package peldetro.bright.camera.decorations;

public class Decorations { public Decorations(Object db){}
 public java.util.Map<Long, Group> getGroups(){return null;} public java.util.ArrayList<Effect> getEffects(Group g){return null;}
 public boolean isNew(android.content.Context c, Group g){return false;} public java.util.List<Group> getPayedPacks(){return null;}
 public boolean isPurchased(android.content.Context c, long id){return false;} }
