/*
 * Stands in for the app's own API, /api/v4 under api.photoapp.example, photoapp.example,
 * sharing.example, api.photo-service.example and photos.example, and for the picture files it
 * links (http://photos.example/img/<name>[_<w>x<h>].jpg|png generated, /files/<id>.jpg uploaded).
 * Replies are the envelope {"data": ..., "error_code": 0} or, for an API error (HTTP 200 still),
 * {"data": null, "error_code": n, "error": "..."}; a login sets the PHPSESSID cookie that later calls are known by.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps users, sessions, conversations and uploaded files in memory for as long as the instance
 * lives. One counter starting at 1000 supplies user ids, conversation ids without an invite_key,
 * card ids and avatar file suffixes alike. handle serves /img/ and /files/ directly and routes
 * each /api/v4/ request while holding the instance's lock. sessionUser, session and addCard take
 * the same lock, so CardsRoute, which calls them, shares this state. Conversations are inserted at
 * index 0, so they stay newest first, while cards are appended and stay oldest first. addCard
 * given an unknown or null conversation id only stores the file under its new card id.
 */
public class AppApiRoute implements StubServer.Route {
    private static final int CONVERSATIONS_PAGE = 10;
    private static final int CARDS_PAGE = 10;
    private static final Pattern LOGIN = Pattern.compile("/api/v4/service/(facebook|ok|instagram|device)/login/([^/]+)");
    private static final Pattern USER = Pattern.compile("/api/v4/users/(\\d+)(/relationship)?");
    private static final Pattern CONVERSATION = Pattern.compile("/api/v4/conversations/([^/]+)(/cards)?");

    public static class User {
        public final long id;
        public String pic;
        /** The install referrer a login sent, if any. */
        public String referrer;
        /** Other users' ids to what this user set: follow or block. */
        public final Map<Long, String> relationships = new HashMap<>();

        User(long id) {
            this.id = id;
            this.pic = "http://photos.example/img/user" + id + "_n.jpg";
        }

        Map<String, Object> toJson() {
            return StubServer.object("pic", pic);
        }
    }

    static class Conversation {
        final String id;
        final User creator;
        final long createdOn;
        String updatedOn;
        final List<String> cardIds = new ArrayList<>();

        Conversation(String id, User creator, long createdOn) {
            this.id = id;
            this.creator = creator;
            this.createdOn = createdOn;
            this.updatedOn = timestamp(createdOn);
        }

        Map<String, Object> toJson() {
            List<Object> users = new ArrayList<>();
            users.add(creator.toJson());
            String cover = cardIds.isEmpty() ? null : cardUrl(cardIds.get(cardIds.size() - 1));
            return StubServer.object("id", id, "created_on", createdOn, "updated_on", updatedOn,
                    "cover", cover, "creator", creator.toJson(), "users", users, "new_messages_count", 0);
        }
    }

    private final Map<String, User> usersByLogin = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** Newest first. */
    private final List<Conversation> conversations = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    @Override
    public boolean handle(String host, String method, String path, StubServer.Request request, HttpExchange exchange) throws IOException {
        if (path.startsWith("/img/")) {
            // A name ending in _<w>x<h> gives that size; the _n/_s size variants give the same picture.
            String name = path.substring(5).replaceAll("_[ns]\\.", ".");
            Matcher size = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.").matcher(name);
            boolean sized = size.find();
            boolean png = name.endsWith(".png");
            StubServer.send(exchange, 200, png ? "image/png" : "image/jpeg", StubServer.picture(name,
                    sized ? Integer.parseInt(size.group(1)) : 64, sized ? Integer.parseInt(size.group(2)) : 64, png));
            return true;
        }
        if (path.startsWith("/files/")) {
            byte[] file;
            synchronized (this) {
                file = files.get(path.substring(7));
            }
            if (file == null) {
                StubServer.send(exchange, 404, "text/plain", "no such file");
            } else {
                StubServer.send(exchange, 200, "image/jpeg", file);
            }
            return true;
        }
        if (!path.startsWith("/api/v4/")) {
            return false;
        }
        synchronized (this) {
            route(method, path, request, exchange);
        }
        return true;
    }

    /** The user whose session cookie the request carries, or null. */
    public User sessionUser(StubServer.Request request) {
        return session(request.cookies.get("PHPSESSID"));
    }

    /** The user a PHPSESSID value belongs to, or null. */
    public synchronized User session(String session) {
        return session == null ? null : sessions.get(session);
    }

    private void route(String method, String path, StubServer.Request request, HttpExchange exchange) throws IOException {
        Matcher m;
        if ((m = LOGIN.matcher(path)).matches() && method.equals("POST")) {
            login(m.group(1), m.group(2), request, exchange);
        } else if ((m = USER.matcher(path)).matches()) {
            User user = users.get(Long.parseLong(m.group(1)));
            if (user == null) {
                error(exchange, 404, "no such user");
            } else if (m.group(2) == null && method.equals("GET")) {
                ok(exchange, user.toJson());
            } else if (m.group(2) != null && method.equals("POST")) {
                relationship(user, request, exchange);
            } else {
                error(exchange, 405, "method not allowed");
            }
        } else if (path.equals("/api/v4/conversations") && method.equals("GET")) {
            listConversations(request, exchange);
        } else if (path.equals("/api/v4/conversations") && method.equals("POST")) {
            createConversation(request, exchange);
        } else if ((m = CONVERSATION.matcher(path)).matches()) {
            Conversation conversation = find(m.group(1));
            if (conversation == null) {
                error(exchange, 404, "no such conversation");
            } else if (m.group(2) != null && method.equals("GET")) {
                listCards(conversation, request, exchange);
            } else if (m.group(2) == null && method.equals("DELETE")) {
                User user = sessionUser(request);
                if (user != conversation.creator) {
                    error(exchange, 403, "not the conversation's creator");
                } else {
                    conversations.remove(conversation);
                    ok(exchange, null);
                }
            } else {
                error(exchange, 405, "method not allowed");
            }
        } else {
            error(exchange, 404, "no such method");
        }
    }

    private void login(String service, String token, StubServer.Request request, HttpExchange exchange) throws IOException {
        if (service.equals("ok") && request.params.get("refresh_token") == null) {
            error(exchange, 400, "refresh_token missing");
            return;
        }
        User user = usersByLogin.get(service + ":" + token);
        String status = "active";
        if (user == null) {
            user = new User(nextId++);
            usersByLogin.put(service + ":" + token, user);
            users.put(user.id, user);
            status = "new";
        }
        if (request.params.get("referrer") != null) {
            user.referrer = request.params.get("referrer");
        }
        byte[] avatar = request.files.get("avatar");
        if (avatar != null) {
            String file = "avatar" + user.id + "_" + (nextId++) + ".jpg";
            files.put(file, avatar);
            user.pic = "http://photos.example/files/" + file;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; Path=/");
        ok(exchange, StubServer.object("id", user.id, "status", status));
    }

    /** Replies on one line, as CommonLoadFollowRelationTask reads only the first. */
    private void relationship(User other, StubServer.Request request, HttpExchange exchange) throws IOException {
        User user = sessionUser(request);
        String action = request.params.get("action");
        if (user == null) {
            error(exchange, 401, "not logged in");
        } else if ("follow".equals(action) || "block".equals(action)) {
            user.relationships.put(other.id, action);
            ok(exchange, null);
        } else if ("unfollow".equals(action) || "unblock".equals(action)) {
            user.relationships.remove(other.id);
            ok(exchange, null);
        } else {
            error(exchange, 400, "unknown action");
        }
    }

    /** The session user's conversations, newest first; type=older_than pages on from conversation_id. */
    private void listConversations(StubServer.Request request, HttpExchange exchange) throws IOException {
        User user = sessionUser(request);
        if (user == null) {
            error(exchange, 401, "not logged in");
            return;
        }
        List<Conversation> own = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation.creator == user) own.add(conversation);
        }
        int from = 0;
        String anchor = request.params.get("conversation_id");
        if (anchor != null && "older_than".equals(request.params.get("type"))) {
            from = own.size();
            for (int i = 0; i < own.size(); i++) {
                if (own.get(i).id.equals(anchor)) from = i + 1;
            }
        }
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(own.size(), from + CONVERSATIONS_PAGE); i++) {
            page.add(own.get(i).toJson());
        }
        ok(exchange, page);
    }

    /** A share-link upload: a new conversation of the session user, its first card the uploaded picture. */
    private void createConversation(StubServer.Request request, HttpExchange exchange) throws IOException {
        User user = sessionUser(request);
        byte[] picture = request.files.get("card[file]");
        if (user == null) {
            error(exchange, 401, "not logged in");
            return;
        }
        if (picture == null) {
            error(exchange, 400, "card[file] missing");
            return;
        }
        String key = request.params.get("invite_key");
        String id = key != null ? key : String.valueOf(nextId++);
        if (find(id) != null) {
            error(exchange, 409, "invite_key already used");
            return;
        }
        Conversation conversation = new Conversation(id, user, System.currentTimeMillis());
        String cardId = String.valueOf(nextId++);
        files.put(cardId + ".jpg", picture);
        conversation.cardIds.add(cardId);
        conversations.add(0, conversation);
        ok(exchange, conversation.toJson());
    }

    /**
     * Cards oldest first: the newest page without an anchor; with card_id, the page before it
     * (older_than), after it (newer_than) or around it (medium).
     */
    private void listCards(Conversation conversation, StubServer.Request request, HttpExchange exchange) throws IOException {
        List<String> ids = conversation.cardIds;
        String anchor = request.params.get("card_id");
        String type = request.params.get("type");
        int at = anchor == null ? -1 : ids.indexOf(anchor);
        int from;
        int to;
        if (anchor == null) {
            from = Math.max(0, ids.size() - CARDS_PAGE);
            to = ids.size();
        } else if (at < 0) {
            error(exchange, 404, "no such card");
            return;
        } else if ("older_than".equals(type)) {
            from = Math.max(0, at - CARDS_PAGE);
            to = at;
        } else if ("newer_than".equals(type)) {
            from = at + 1;
            to = Math.min(ids.size(), at + 1 + CARDS_PAGE);
        } else {
            from = Math.max(0, at - CARDS_PAGE / 2);
            to = Math.min(ids.size(), from + CARDS_PAGE);
        }
        List<Object> page = new ArrayList<>();
        for (String id : ids.subList(from, to)) {
            page.add(StubServer.object("id", id, "photo", cardUrl(id)));
        }
        ok(exchange, page);
    }

    /** Adds a card picture to a conversation (for other routes, e.g. card posting). */
    public synchronized String addCard(String conversationId, byte[] picture) {
        Conversation conversation = find(conversationId);
        String cardId = String.valueOf(nextId++);
        files.put(cardId + ".jpg", picture);
        if (conversation != null) {
            conversation.cardIds.add(cardId);
            conversation.updatedOn = timestamp(System.currentTimeMillis());
        }
        return cardId;
    }

    private Conversation find(String id) {
        for (Conversation conversation : conversations) {
            if (conversation.id.equals(id)) return conversation;
        }
        return null;
    }

    static String cardUrl(String cardId) {
        return "http://photos.example/files/" + cardId + ".jpg";
    }

    private static String timestamp(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void ok(HttpExchange exchange, Object data) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", data);
        reply.put("error_code", 0);
        StubServer.sendJson(exchange, 200, reply);
    }

    /** An API error: HTTP 200, the code and message in the envelope. */
    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        StubServer.sendJson(exchange, 200, StubServer.object("data", null, "error_code", code, "error", message));
    }
}
