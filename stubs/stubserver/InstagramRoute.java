/*
 * Stands in for Instagram's v1 API (api.instagram.com): users/self/media/recent (paged by
 * pagination.next_url) and media/{id}/likes (POST likes, DELETE unlikes). Each access token is its
 * own user, whose media are made the first time it is seen; each media keeps who likes it, shown
 * to the token as user_has_liked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramRoute implements StubServer.Route {
    private static final int MEDIA_PER_USER = 7;
    private static final int PAGE = 3;
    private static final Pattern LIKES = Pattern.compile("/v1/media/([^/]+)/likes/?");

    private final Map<String, List<String>> mediaByToken = new HashMap<>();
    /** Media id to the tokens that like it. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private long nextUser = 300;
    private long nextMedia = 9000;

    @Override
    public synchronized boolean handle(String host, String method, String path, StubServer.Request request, HttpExchange exchange) throws IOException {
        if (!"api.instagram.com".equals(host)) {
            return false;
        }
        String token = request.params.get("access_token");
        Matcher m;
        if (token == null || token.isEmpty()) {
            error(exchange, "OAuthParameterException", "Missing client_id or access_token URL parameter.");
        } else if (path.matches("/v1/users/self/media/recent/?") && method.equals("GET")) {
            recent(token, request.params.get("max_id"), exchange);
        } else if ((m = LIKES.matcher(path)).matches() && likes.containsKey(m.group(1))
                && (method.equals("POST") || method.equals("DELETE"))) {
            if (method.equals("POST")) {
                likes.get(m.group(1)).add(token);
            } else {
                likes.get(m.group(1)).remove(token);
            }
            StubServer.sendJson(exchange, 200, StubServer.object("meta", StubServer.object("code", 200), "data", null));
        } else {
            error(exchange, "APINotFoundError", "this request does not exist or the media id is invalid");
        }
        return true;
    }

    /** The token's media newest first, PAGE at a time after max_id. */
    private void recent(String token, String maxId, HttpExchange exchange) throws IOException {
        List<String> media = mediaByToken.get(token);
        if (media == null) {
            media = new ArrayList<>();
            long user = nextUser++;
            for (int i = 0; i < MEDIA_PER_USER; i++) {
                String id = (nextMedia++) + "_" + user;
                media.add(0, id);
                likes.put(id, new LinkedHashSet<String>());
            }
            mediaByToken.put(token, media);
        }
        int from = maxId == null ? 0 : media.indexOf(maxId) + 1;
        int to = Math.min(media.size(), from + PAGE);
        List<Object> data = new ArrayList<>();
        for (String id : media.subList(from, to)) {
            data.add(StubServer.object("id", id,
                    "images", StubServer.object("thumbnail", image(id, 150), "standard_resolution", image(id, 640)),
                    "user_has_liked", likes.get(id).contains(token)));
        }
        Map<String, Object> pagination = StubServer.object();
        if (to < media.size()) {
            String last = media.get(to - 1);
            pagination.put("next_url", "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + token + "&max_id=" + last);
        }
        StubServer.sendJson(exchange, 200, StubServer.object("pagination", pagination,
                "meta", StubServer.object("code", 200), "data", data));
    }

    private static Map<String, Object> image(String id, int size) {
        return StubServer.object("url", "http://photos.example/img/ig" + id + "_" + size + "x" + size + ".jpg");
    }

    private static void error(HttpExchange exchange, String type, String message) throws IOException {
        StubServer.sendJson(exchange, 400, StubServer.object("meta",
                StubServer.object("error_type", type, "code", 400, "error_message", message)));
    }
}
