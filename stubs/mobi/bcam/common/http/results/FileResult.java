package mobi.bcam.common.http.results;

public class FileResult implements org.apache.http.client.ResponseHandler<Void> { public FileResult(java.io.File f){} public Void handleResponse(org.apache.http.HttpResponse r){return null;} }
