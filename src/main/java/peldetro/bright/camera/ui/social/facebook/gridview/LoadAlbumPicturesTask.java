/*
 * Background task that fetches one page of an album's photo list as JSON text and streams through
 * it with a Jackson parser. Each element of the top-level data array becomes a FacebookPhoto, the
 * paging object yields the next page's URL, and an error field is thrown as a parsed error. Other
 * top-level fields are skipped. The Result pairs the parsed photos with that URL, which is null
 * when the page has no next link.
 */
package peldetro.bright.camera.ui.social.facebook.gridview;

import peldetro.bright.camera.model.social.facebook.FacebookError;
import peldetro.bright.camera.model.social.facebook.FacebookPhoto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class LoadAlbumPicturesTask extends CallbackAsyncTask<LoadAlbumPicturesTask.Result> {
    private final HttpClient httpClient;
    private final String url;

    public LoadAlbumPicturesTask(HttpClient httpClient, String url) {
        this.httpClient = httpClient;
        this.url = url;
    }
    
    private static String parsePaging(JsonParser jp) throws IOException {
    	String nextPageUrl = null; 
    	// The parser starts on the paging object's opening brace. The loop reads up to its closing
    	// brace, keeps only the next value and skips anything nested.
    	while (jp.nextValue() != JsonToken.END_OBJECT) {
    		String name = jp.getCurrentName();
		    if (name.equals("next")) {
		        nextPageUrl = jp.getText();
		    } else {
		        jp.skipChildren();
		    }
    	}
    	return nextPageUrl;
    }
    
    public static class Result {
    	public final List<FacebookPhoto> photos;
    	public final String nextPageUrl;
    	
    	Result(List<FacebookPhoto> photos, String nextPageUrl) {
    		this.photos = photos;
    		this.nextPageUrl = nextPageUrl;
    	}
    }
    
    @Override
    protected Result doTask() throws Exception {
        String responseStr = httpClient.execute(url, new StringResult());
        JsonParser jp = new JsonFactory().createJsonParser(responseStr);
        // Moves onto the opening brace so the loop below walks the top-level fields.
        jp.nextToken();
        List<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();
        String nextPageUrl = null;
        while (jp.nextValue() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            if (name.equals("data")) {
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // Each FacebookPhoto constructor must consume exactly one array element, so
                    // the next nextToken call lands on the following element or on the closing
                    // bracket.
                    FacebookPhoto photo = new FacebookPhoto(jp);
                    photos.add(photo);
                }
            } else if (name.equals("paging")) {
            	nextPageUrl = parsePaging(jp);
            } else if (name.equals("error")) {
                throw FacebookError.parseError(responseStr);
            } else {
                jp.skipChildren();
            }
        }
        return new Result(photos, nextPageUrl);
    }
}
