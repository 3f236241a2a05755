/*
 * Stands in for Facebook's Graph API (graph.facebook.com): me/albums, {album}/photos and
 * {photo}/picture, paged by paging.next. Each access token is its own user, whose albums and
 * photos are made the first time it is seen; pictures are generated under http://photos.example/img/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers only requests whose host is graph.facebook.com. Each new token gets three generated
 * albums of 2, 5 and 3 photos, kept in memory with ids from one counter starting at 5000. Unlike
 * the Graph API, the after parameter here is a plain numeric offset, replies carry no
 * paging.cursors, and an error object holds only message, without type or code.
 */
public class GraphRoute implements StubServer.Route {
    private static final int PAGE = 2;
    private static final String[] ALBUM_NAMES = {"Profile Pictures", "Mobile Uploads", "Summer"};
    private static final int[] ALBUM_SIZES = {2, 5, 3};

    private final Map<String, List<String>> albumsByToken = new HashMap<>();
    private final Map<String, String> albumNames = new HashMap<>();
    private final Map<String, List<String>> photosByAlbum = new HashMap<>();
    private long nextId = 5000;

    @Override
    public synchronized boolean handle(String host, String method, String path, StubServer.Request request, HttpExchange exchange) throws IOException {
        if (!"graph.facebook.com".equals(host)) {
            return false;
        }
        String token = request.params.get("access_token");
        if (token == null || token.isEmpty()) {
            error(exchange, 400, "An active access token must be used to query information about the current user.");
            return true;
        }
        String[] parts = path.substring(1).split("/");
        if (parts.length != 2 || !method.equals("GET")) {
            error(exchange, 400, "Unsupported request");
        } else if (parts[0].equals("me") && parts[1].equals("albums")) {
            List<Object> albums = new ArrayList<>();
            for (String id : albums(token)) {
                List<String> photos = photosByAlbum.get(id);
                albums.add(StubServer.object("id", id, "name", albumNames.get(id), "count", photos.size(),
                        "cover_photo", StubServer.object("id", photos.get(0))));
            }
            page(exchange, request, albums, "https://graph.facebook.com/me/albums?access_token=" + token);
        } else if (parts[1].equals("photos") && photosByAlbum.containsKey(parts[0]) && albums(token).contains(parts[0])) {
            List<Object> photos = new ArrayList<>();
            for (String id : photosByAlbum.get(parts[0])) {
                List<Object> images = new ArrayList<>();
                for (int size : new int[] {320, 130}) {
                    images.add(StubServer.object("height", size, "width", size,
                            "source", "http://photos.example/img/fb" + id + "_" + size + "x" + size + ".jpg"));
                }
                photos.add(StubServer.object("id", id, "source", "http://photos.example/img/fb" + id + "_640x640.jpg",
                        "images", images));
            }
            page(exchange, request, photos, "https://graph.facebook.com/" + parts[0] + "/photos?access_token=" + token);
        } else if (parts[1].equals("picture") && isPhoto(parts[0])) {
            StubServer.send(exchange, 200, "image/jpeg", StubServer.picture("fb" + parts[0], 100, 100, false));
        } else {
            error(exchange, 404, "Unsupported get request. Object with ID '" + parts[0] + "' does not exist");
        }
        return true;
    }

    private List<String> albums(String token) {
        List<String> albums = albumsByToken.get(token);
        if (albums == null) {
            albums = new ArrayList<>();
            for (int a = 0; a < ALBUM_NAMES.length; a++) {
                String albumId = String.valueOf(nextId++);
                albumNames.put(albumId, ALBUM_NAMES[a]);
                List<String> photos = new ArrayList<>();
                for (int p = 0; p < ALBUM_SIZES[a]; p++) {
                    photos.add(String.valueOf(nextId++));
                }
                photosByAlbum.put(albumId, photos);
                albums.add(albumId);
            }
            albumsByToken.put(token, albums);
        }
        return albums;
    }

    private boolean isPhoto(String id) {
        for (List<String> photos : photosByAlbum.values()) {
            if (photos.contains(id)) return true;
        }
        return false;
    }

    /** One page from the "after" offset, with paging.next while more remain. */
    private static void page(HttpExchange exchange, StubServer.Request request, List<Object> items, String url) throws IOException {
        String after = request.params.get("after");
        int from = after == null ? 0 : Integer.parseInt(after);
        int to = Math.min(items.size(), from + PAGE);
        Map<String, Object> reply = StubServer.object("data", new ArrayList<>(items.subList(Math.min(from, to), to)));
        if (to < items.size()) {
            reply.put("paging", StubServer.object("next", url + "&after=" + to));
        }
        StubServer.sendJson(exchange, 200, reply);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        StubServer.sendJson(exchange, status, StubServer.object("error", StubServer.object("message", message)));
    }
}
