/*
 * Fetches one page of the album list and parses it with a streaming Jackson parser, running
 * through CallbackAsyncTask. doTask reads the top-level object field by field: album objects from
 * data, the next page URL from paging, and an error object turned into a thrown FacebookError. Any
 * other field is skipped. A missing data or paging field just gives an empty list or a null next
 * URL.
 */
package peldetro.bright.camera.ui.social.facebook;

import peldetro.bright.camera.model.social.facebook.FacebookAlbum;
import peldetro.bright.camera.model.social.facebook.FacebookError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.StringResult;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class LoadAlbumsTask
    extends CallbackAsyncTask<LoadAlbumsTask.Result>
{
    public static class Result
    {
        public final List<FacebookAlbum> albums;
        public final String nextPageUrl;

        Result(List<FacebookAlbum> albums, String nextPageUrl)
        {
            this.albums = albums;
            this.nextPageUrl = nextPageUrl;
        }
    }

    private final HttpClient httpClient;
    private final String url;

    public LoadAlbumsTask(HttpClient httpClient, String url)
    {
        this.httpClient = httpClient;
        this.url = url;
    }

    @Override
    protected Result doTask() throws Exception
    {
        String response = httpClient.execute(url, new StringResult());
        JsonParser parser = new JsonFactory().createJsonParser(response);
        // Moves onto the opening brace of the response. The loop below walks its fields with
        // nextValue, which leaves the parser on each field's value while getCurrentName gives the
        // field name.
        parser.nextToken();
        List<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
        String nextPageUrl = null;
        while (parser.nextValue() != JsonToken.END_OBJECT)
        {
            String valueName = parser.getCurrentName();
            if (valueName.equals("data"))
            {
                while (parser.nextToken() != JsonToken.END_ARRAY)
                {
                    // FacebookAlbum reads from the parser starting at the album's start token; the
                    // loop expects it to stop at that album's end, so the next token is the next
                    // album or the array end.
                    FacebookAlbum album = new FacebookAlbum(parser);
                    albums.add(album);
                }
            }
            else if (valueName.equals("paging"))
            {
                nextPageUrl = parsePaging(parser);
            }
            else if (valueName.equals("error"))
            {
                // The whole response text is parsed again for the error, and any albums already
                // read are dropped.
                throw FacebookError.parseError(response);
            }
            else
            {
                // skipChildren moves past a nested object or array and does nothing for a plain
                // value.
                parser.skipChildren();
            }
        }

        return new Result(albums, nextPageUrl);
    }

    private static String parsePaging(JsonParser parser)
        throws IOException
    {
        String nextPageUrl = null;
        while (parser.nextValue() != JsonToken.END_OBJECT)
        {
            // Only next is kept, and other paging fields, nested or not, are skipped. With no next
            // field this is the last page, and the resulting null ends paging in AlbumsLoader.
            if(parser.getCurrentName().equals("next"))
            {
                nextPageUrl = parser.getText();
            }
            else
            {
                parser.skipChildren();
            }
        }
        return nextPageUrl;
    }
}
