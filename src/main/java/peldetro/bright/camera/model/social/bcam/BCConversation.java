package peldetro.bright.camera.model.social.bcam;

public class BCConversation { public BCConversation(org.codehaus.jackson.JsonParser jp) throws java.io.IOException {}
 public String uid; public String updatedOn; public String cover; public BCUser creator; public java.util.List<BCUser> users; public int newMessagesCount; public long createdOn; }
