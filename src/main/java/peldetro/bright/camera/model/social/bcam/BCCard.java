package peldetro.bright.camera.model.social.bcam;

public class BCCard { public BCCard(org.codehaus.jackson.JsonParser jp) throws java.io.IOException {} public String id; public String photo; }
