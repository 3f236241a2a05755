/*
 * Likes or unlikes one Instagram media item as a Callable. A like is a POST to the media's likes
 * endpoint with the access token in a multipart body; an unlike is a DELETE to the same endpoint
 * with the token in the query string.
 */
package peldetro.bright.camera.ui.social.instagram;

import peldetro.bright.camera.model.social.instagram.InstagramResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

import mobi.bcam.common.http.HttpClient;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class LikeInstagramPhotoCallable implements Callable<Void> {

    private final HttpClient httpClient;
    private final String mediaId;
    private final String accessToken;
    private final boolean like;

    public LikeInstagramPhotoCallable(HttpClient httpClient, String mediaId, String accessToken, boolean like) {
        this.httpClient = httpClient;
        this.mediaId = mediaId;
        this.accessToken = accessToken;
        this.like = like;
    }

    @Override
    public Void call() throws Exception {
        HttpUriRequest request = createRequest();
        // The handler is given no parser because the response body is not needed; call always
        // returns null.
        InstagramResponseHandler responseHandler = new InstagramResponseHandler(null);
        httpClient.execute(request, responseHandler);
        return null;
    }

    private HttpUriRequest createRequest() throws UnsupportedEncodingException {
        HttpUriRequest request;
        if (like) {
            String url = "https://api.instagram.com/v1/media/" + mediaId + "/likes";
            HttpPost post = new HttpPost(url);
            request = post;

            MultipartEntity entity = new MultipartEntity();
            entity.addPart("access_token", new StringBody(accessToken));
            post.setEntity(entity);
        } else {
            // A DELETE carries no body, so the token goes in the query string here.
            String url = "https://api.instagram.com/v1/media/" + mediaId + "/likes?access_token=" + accessToken;
            request = new HttpDelete(url);
        }
        return request;
    }
}
