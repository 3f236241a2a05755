/*
 * Stands in for the app API's card posting and decoration packs (api.photoapp.example):
 * POST /api/v4/cards (multipart card[file], flags) stores the card with the app API's files, for
 * the session user, and replies {"id": <card id>}; the card is then at http://photos.example/files/<id>.jpg.
 * GET /api/v4/decorations replies the packs (one paid effects pack, one free frames pack), their
 * icons at http://photos.example/img/... .
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardsRoute implements StubServer.Route {
    private final AppApiRoute app;

    public CardsRoute(AppApiRoute app) {
        this.app = app;
    }

    @Override
    public boolean handle(String host, String method, String path, StubServer.Request request, HttpExchange exchange) throws IOException {
        if (path.equals("/api/v4/cards") && method.equals("POST")) {
            byte[] card = request.files.get("card[file]");
            if (app.sessionUser(request) == null) {
                reply(exchange, null, 401, "not logged in");
            } else if (card == null) {
                reply(exchange, null, 400, "card[file] missing");
            } else {
                reply(exchange, StubServer.object("id", Long.parseLong(app.addCard(null, card))), 0, null);
            }
            return true;
        }
        if (path.equals("/api/v4/decorations") && method.equals("GET")) {
            reply(exchange, packs(), 0, null);
            return true;
        }
        return false;
    }

    private static List<Object> packs() {
        List<Object> effects = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            float s = 0.2f * i;
            // Greyscale blended with the picture by s, warmed a little.
            float r = 0.213f * (1 - s), g = 0.715f * (1 - s), b = 0.072f * (1 - s);
            effects.add(StubServer.object("id", 5011 + i, "title", "Retro " + (i + 1),
                    "preview_icon", "http://photos.example/img/retro" + i + ".png",
                    "color_matrix", Arrays.asList(r + s, g, b, 0, 20, r, g + s, b, 0, 10, r, g, b + s, 0, 0, 0, 0, 0, 1, 0)));
        }
        List<Object> frames = new ArrayList<>();
        frames.add(StubServer.object("id", 5021, "title", "Gold", "border_color", "#d4af37", "border_width", 0.08,
                "typeface", "SERIF", "text_style", 1, "text_color", "#ffffff", "shadow", "stroke",
                "shadow_radius", 2, "shadow_dx", 0, "shadow_dy", 0, "shadow_color", "#000000"));
        List<Object> packs = new ArrayList<>();
        packs.add(StubServer.object("id", 501, "type", "effects", "title", "Retro", "name", "Retro pack", "payed", true,
                "preview_icon", "http://photos.example/img/pack501.png", "store_icon", "http://photos.example/img/store501.png",
                "preview_cards", "http://photos.example/img/card501a_640x640.jpg;http://photos.example/img/card501b_640x640.jpg",
                "items", effects));
        packs.add(StubServer.object("id", 502, "type", "frames", "title", "Gold", "name", "Gold frames", "payed", false,
                "preview_icon", "http://photos.example/img/pack502.png", "items", frames));
        return packs;
    }

    private static void reply(HttpExchange exchange, Object data, int errorCode, String error) throws IOException {
        StubServer.sendJson(exchange, 200, error == null ? StubServer.object("data", data, "error_code", errorCode)
                : StubServer.object("data", data, "error_code", errorCode, "error", error));
    }
}
