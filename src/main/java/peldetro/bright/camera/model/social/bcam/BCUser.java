package peldetro.bright.camera.model.social.bcam;

public class BCUser { public BCUser(org.codehaus.jackson.JsonParser jp) throws java.io.IOException {} public String pic; }
