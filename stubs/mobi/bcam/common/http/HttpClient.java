package mobi.bcam.common.http;

public class HttpClient {
 public <T> T execute(org.apache.http.client.methods.HttpUriRequest r, org.apache.http.client.ResponseHandler<T> h) throws java.io.IOException {return null;}
 public <T> T execute(String url, org.apache.http.client.ResponseHandler<T> h) throws java.io.IOException {return null;}
 public <T> T executeDelete(String url, org.apache.http.client.ResponseHandler<T> h) throws java.io.IOException {return null;}
 public org.apache.http.impl.client.DefaultHttpClient client(){return null;} }
