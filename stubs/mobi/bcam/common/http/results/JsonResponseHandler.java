package mobi.bcam.common.http.results;

public class JsonResponseHandler<T> implements org.apache.http.client.ResponseHandler<T> { public JsonResponseHandler(Parser<T> p){}
 public T handleResponse(org.apache.http.HttpResponse r){return null;}
 public interface Parser<T> { T parse(org.codehaus.jackson.JsonParser p) throws java.io.IOException; } }
