// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers. It runs over Apache HttpClient 4.5.
package mobi.bcam.common.http;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * The app's one HTTP client (AppImpl makes it): one DefaultHttpClient with one cookie store, which
 * keeps the API session cookie, shared by all threads. The execute methods hand every response,
 * whatever its status, to the handler, as Apache's client does: the callers read error replies
 * (a Graph or Odnoklassniki "error" body, the API's error envelope), and a download that fails
 * leaves no file (FileResult), after which they try another size.
 *
 * Local server setting: while the system property "bright.camera.server" holds "host:port", a
 * request to one of SERVER_HOSTS goes to http://host:port with the same path and query, with the
 * header X-Original-Host: the host the code named. This holds for requests through client() too.
 * Unset, every request goes where the code says.
 */
public class HttpClient {
    private static final String SERVER_PROPERTY = "bright.camera.server";
    private static final String ORIGINAL_HOST_HEADER = "X-Original-Host";
    private static final List<String> SERVER_HOSTS = Arrays.asList("api.photoapp.example", "photoapp.example",
            "sharing.example", "api.photo-service.example", "photos.example", "graph.facebook.com",
            "api.instagram.com", "api.odnoklassniki.ru");

    private final DefaultHttpClient client;

    public HttpClient() {
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
        connectionManager.setDefaultMaxPerRoute(8);
        client = new DefaultHttpClient(connectionManager);
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 60000);

        final HttpRoutePlanner routePlanner = client.getRoutePlanner();
        client.setRoutePlanner(new HttpRoutePlanner() {
            @Override
            public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
                HttpHost server = localServer(target == null ? null : target.getHostName());
                return server != null ? new HttpRoute(server) : routePlanner.determineRoute(target, request, context);
            }
        });
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                if (request instanceof RequestWrapper) {
                    URI uri = ((RequestWrapper) request).getOriginal() instanceof HttpUriRequest
                            ? ((HttpUriRequest) ((RequestWrapper) request).getOriginal()).getURI() : null;
                    if (uri != null && localServer(uri.getHost()) != null) {
                        request.setHeader(ORIGINAL_HOST_HEADER, uri.getHost());
                    }
                }
            }
        });
    }

    /**
     * The local server that stands in for the host, or null when the setting is unset or the host is
     * not one of SERVER_HOSTS.
     */
    private static HttpHost localServer(String host) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || host == null
                || !SERVER_HOSTS.contains(host.toLowerCase(Locale.US))) {
            return null;
        }
        int colon = server.lastIndexOf(':');
        if (colon < 0) {
            return new HttpHost(server, 80, "http");
        }
        return new HttpHost(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)), "http");
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<T> handler) throws IOException {
        return client.execute(request, handler);
    }

    /**
     * A GET of the url.
     */
    public <T> T execute(String url, ResponseHandler<T> handler) throws IOException {
        return execute(new HttpGet(url), handler);
    }

    public <T> T executeDelete(String url, ResponseHandler<T> handler) throws IOException {
        return execute(new HttpDelete(url), handler);
    }

    /**
     * The Apache client itself, for its cookie store or for requests whose response the caller
     * reads on its own.
     */
    public DefaultHttpClient client() {
        return client;
    }
}
