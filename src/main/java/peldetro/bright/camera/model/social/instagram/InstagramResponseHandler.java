package peldetro.bright.camera.model.social.instagram;

public class InstagramResponseHandler implements org.apache.http.client.ResponseHandler<String> { public InstagramResponseHandler(DataParser p){}
 public String handleResponse(org.apache.http.HttpResponse r){return null;}
 public interface DataParser { boolean parseValue(org.codehaus.jackson.JsonParser jp) throws java.io.IOException; } }
