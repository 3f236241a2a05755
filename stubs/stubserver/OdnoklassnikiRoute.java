/*
 * Stands in for Odnoklassniki's OAuth token endpoint (api.odnoklassniki.ru/oauth/token.do):
 * grant_type=authorization_code turns a code (once) into an access and a refresh token,
 * grant_type=refresh_token turns a refresh token it issued into a new access token. A refused
 * request gets {"error", "error_description"}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OdnoklassnikiRoute implements StubServer.Route {
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();

    @Override
    public synchronized boolean handle(String host, String method, String path, StubServer.Request request, HttpExchange exchange) throws IOException {
        if (!"api.odnoklassniki.ru".equals(host) || !path.equals("/oauth/token.do")) {
            return false;
        }
        Map<String, String> params = request.params;
        String grantType = params.get("grant_type");
        if (!method.equals("POST")) {
            error(exchange, "invalid_request", "POST only");
        } else if (params.get("client_id") == null || params.get("client_secret") == null) {
            error(exchange, "invalid_client", "client_id and client_secret are required");
        } else if ("authorization_code".equals(grantType)) {
            String code = params.get("code");
            if (code == null || code.isEmpty() || !usedCodes.add(code)) {
                error(exchange, "invalid_grant", "the code is missing or already used");
            } else {
                String refreshToken = newToken();
                refreshTokens.add(refreshToken);
                StubServer.sendJson(exchange, 200, StubServer.object("access_token", newToken(),
                        "token_type", "session", "refresh_token", refreshToken));
            }
        } else if ("refresh_token".equals(grantType)) {
            if (!refreshTokens.contains(params.get("refresh_token"))) {
                error(exchange, "invalid_grant", "unknown refresh_token");
            } else {
                StubServer.sendJson(exchange, 200, StubServer.object("access_token", newToken(), "token_type", "session"));
            }
        } else {
            error(exchange, "unsupported_grant_type", "grant_type " + grantType + " is not supported");
        }
        return true;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void error(HttpExchange exchange, String error, String description) throws IOException {
        StubServer.sendJson(exchange, 200, StubServer.object("error", error, "error_description", description));
    }
}
