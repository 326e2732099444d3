/*
 * Stand-in for the play authorisation server (a sign-in service, not rebuilt), the one that
 * NewtvSdk's server address "ACCOUNT_CENTER" names: POST /goldenpheasant/api/orders/check on
 * 127.0.0.1 (ephemeral port). It checks the Authorization token against the tokens it knows (those
 * the user centre stand-in, stubs.newtvsdk.ShadowNativeApiClass, issues to its registered clients,
 * and those a test gives it) and answers in AuthResponseBean's form: errorCode "0" with the play
 * URL of the programme that the request's id names, or an error code for a bad token or an unknown
 * programme. It can also answer a request once with 992013, the code for a token gone stale.
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.newtvsdk.ShadowNativeApiClass;

public class AuthServer {
    public static final String PATH = "/goldenpheasant/api/orders/check";
    /** The stand-in's own codes for a token it does not know and a programme it does not have. */
    public static final String BAD_TOKEN = "992001";
    public static final String UNKNOWN_PROGRAMME = "60001";
    public static final String STALE_TOKEN = "992013";

    /** Tokens a test gives it, besides the user centre's. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Programme id -> play URL. */
    public final Map<String, String> programmes = new ConcurrentHashMap<>();
    /** Each request as "Authorization header body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger stale = new AtomicInteger();
    private final HttpServer server;

    public AuthServer() throws IOException {
        server = LoopbackServer.create(0);
        server.createContext(PATH, this::check);
        server.start();
    }

    /** The server's address, as "ACCOUNT_CENTER" takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers the next `times` requests with a known token with STALE_TOKEN. */
    public void staleNext(int times) {
        stale.set(times);
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(token + " " + body);
        if (!"POST".equals(ex.getRequestMethod())) {
            LoopbackServer.reply(ex, 405, new byte[0]);
            return;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String url = request.has("id") ? programmes.get(request.get("id").getAsString()) : null;
        JsonObject answer = new JsonObject();
        if (!known(token)) {
            answer.addProperty("errorCode", BAD_TOKEN);
            answer.addProperty("errorMessage", "invalid access token");
        } else if (stale.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            answer.addProperty("errorCode", STALE_TOKEN);
            answer.addProperty("errorMessage", "access token expired");
        } else if (url == null) {
            answer.addProperty("errorCode", UNKNOWN_PROGRAMME);
            answer.addProperty("errorMessage", "no such programme");
        } else {
            JsonObject media = new JsonObject();
            media.addProperty("mediaType", "M3U8");
            media.addProperty("definition", "HD");
            media.addProperty("playUrl", url);
            JsonObject cdn = new JsonObject();
            cdn.addProperty("cdnid", 1);
            cdn.add("media", single(media));
            JsonObject data = new JsonObject();
            data.addProperty("contentUUID", request.get("id").getAsString());
            data.add("cdnurl", single(cdn));
            answer.addProperty("errorCode", "0");
            answer.addProperty("errorMessage", "success");
            answer.add("data", data);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        LoopbackServer.reply(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray single(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** A token a test gave, or one the user centre issues: "token-<clientId>-<openId>" for a registered client. */
    private boolean known(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        if (tokens.contains(token)) {
            return true;
        }
        synchronized (ShadowNativeApiClass.ucClients) {
            for (String client : ShadowNativeApiClass.ucClients.keySet()) {
                String prefix = "token-" + client + "-";
                if (token.startsWith(prefix) && token.length() > prefix.length()) {
                    return true;
                }
            }
        }
        return false;
    }
}
