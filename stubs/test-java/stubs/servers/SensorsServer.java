/*
 * Stand-in for the analytics server that the player's sensors reports go to (the OTT SDK's
 * SA_SERVER_URL): an HTTP server on 127.0.0.1 (ephemeral port) that takes the JSON arrays of
 * events NewTVSensorsDataAPI posts and records each batch. While refusing it answers 503, keeps
 * nothing and counts the batch refused.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SensorsServer {
    /** Each batch taken, as its events ({event, time, properties}), in arrival order. */
    public final List<List<JSONObject>> batches = new CopyOnWriteArrayList<>();
    public volatile boolean refusing;
    public final AtomicInteger refused = new AtomicInteger();
    private final HttpServer server;

    public SensorsServer() throws IOException {
        server = LoopbackServer.create(0);
        server.createContext("/sa", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (refusing) {
                refused.incrementAndGet();
                LoopbackServer.reply(ex, 503, new byte[0]);
                return;
            }
            try {
                JSONArray array = new JSONArray(body);
                List<JSONObject> batch = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    batch.add(array.getJSONObject(i));
                }
                batches.add(batch);
                LoopbackServer.reply(ex, 200, new byte[0]);
            } catch (JSONException e) {
                LoopbackServer.reply(ex, 400, new byte[0]);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sa?project=test";
    }

    /** The events of every batch taken, in order. */
    public List<JSONObject> events() {
        List<JSONObject> all = new ArrayList<>();
        batches.forEach(all::addAll);
        return all;
    }
}
