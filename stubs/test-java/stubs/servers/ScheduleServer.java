/*
 * Stand-in for the outside servers behind the player SDK's CDN and P2P routing: the CDN dispatch
 * server (CDNScheduler's VOD domain table, VOD domain and live URL requests), the dynamic-key
 * server (HotlinkProtector) and the clock server (TimeUpdater). An HTTP server on 127.0.0.1
 * (ephemeral port) that answers each request from the tables a test fills, in the JSON forms the
 * SDK reads ("code" "0000" and a "result", or another code and a "msg"), and records it.
 */
package stubs.servers;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleServer {
    /** A VOD host, and the hosts that serve its content. */
    public final Map<String, List<String>> vodDomains = new ConcurrentHashMap<>();
    /** A live URL, and the URLs that serve the same channel. */
    public final Map<String, List<String>> liveUrls = new ConcurrentHashMap<>();
    /** The key the key server hands out; with none it answers an error. */
    public volatile String key;
    /** Each request's path and query, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ScheduleServer() throws IOException {
        server = LoopbackServer.create(0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void answer(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            query.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        Object body;
        switch (ex.getRequestURI().getPath()) {
            case "/newtv-schedule/api/getAllVodUrl3.json": {
                List<Map<String, Object>> table = new ArrayList<>();
                vodDomains.forEach((host, exchange) -> table.add(Map.of("vodDomain", host, "exchangeDomain", exchange)));
                body = ok(Map.of("vodDomains", table));
                break;
            }
            case "/newtv-schedule/api/getVodUrl3.json":
                body = urls(vodDomains.get(query.get("domain")));
                break;
            case "/newtv-schedule/api/getVlUrl3.json":
                body = urls(liveUrls.get(query.get("domain")));
                break;
            case "/newtv-schedule/safetyChain/getKeyByPlatformId": {
                String k = key;
                body = k == null ? Map.of("code", "2001", "msg", "no key for this platform")
                        : Map.of("code", "0000", "key", List.of(k));
                break;
            }
            case "/getClock.json":
                body = Map.of("statusCode", "0000", "response", Map.of("serviceTime", System.currentTimeMillis()));
                break;
            default:
                LoopbackServer.reply(ex, 404, new byte[0]);
                return;
        }
        LoopbackServer.reply(ex, 200, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> ok(Object result) {
        return Map.of("code", "0000", "result", result);
    }

    private static Map<String, Object> urls(List<String> urls) {
        return urls == null ? Map.of("code", "1004", "msg", "domain not scheduled") : ok(Map.of("ecUrlList", urls));
    }
}
