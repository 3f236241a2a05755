package mobi.bcam.common.http.results;

public class StringResult implements org.apache.http.client.ResponseHandler<String> { public StringResult(){} public String handleResponse(org.apache.http.HttpResponse r){return null;} }
