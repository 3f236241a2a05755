package peldetro.bright.camera.model.api;

public class ApiResponseHandler<T> implements org.apache.http.client.ResponseHandler<T> { public ApiResponseHandler(){} public ApiResponseHandler(DataParser<T> p){}
 public T handleResponse(org.apache.http.HttpResponse r){return null;} }
