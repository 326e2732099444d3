/*
 * Stand-in for the native library "fsp2psdk" (the natives of com.obrilor.proxy.FsProxyUtil), which
 * can't be had: a Robolectric shadow. initializeObrilorService starts the service on 127.0.0.1
 * and on the device's address it is given (the same port; FsAsynSendRequestThread posts there),
 * speaking what FsTransferProxy and FsAsynSendRequestThread send: GET /hello
 * answers with a Server header starting "ObrilorService"; POST /command with
 * data=<JSON>&token=<getWebServerToken()> answers resp=<JSON> for cmd 1 add, 2 query, 3 manage
 * (keyid 1 start, 2 pause, 3 delete, 4 new url) and 4 config. A task's play_url streams its url
 * and counts what it served. The P2P transfer itself is not rebuilt: all data comes from the
 * task's url (loopback only). clear_data, append_data and decode_query_data buffer a reply and
 * decode its resp JSON into an FsTasksInfo (status, resp_cmd).
 */
package stubs.fsp2p;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.proxy.FsProxyCommon;
import com.obrilor.proxy.FsProxyUtil;
import com.obrilor.proxy.FsTasksInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.servers.LoopbackServer;

@Implements(value = FsProxyUtil.class, isInAndroidSdk = false)
public class ShadowFsProxyUtil {
    /** The running service; a test may close() it to play a dead service. */
    public static Service service;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    @Implementation
    protected void nativeInit(String dir, int logLevel) {
    }

    @Implementation
    protected int initializeObrilorService(String id, String ver, String uuid, String vip, int cid,
                                           String androidid, String macid, boolean isDebug, String product) {
        if (service == null) service = new Service();
        service.deviceIp = uuid; // FSNativeImpl.init hands the device's IP on here and to initialProxy
        return service.listen();
    }

    @Implementation
    protected short getWebServerPort() {
        return service == null || service.server == null ? 0 : (short) service.server.getAddress().getPort();
    }

    @Implementation
    protected String getWebServerToken() {
        return service == null ? "" : service.token;
    }

    /** Brings a closed listener back up (on a new port), keeping the tasks. */
    @Implementation
    protected int resetObrilorServiceIO() {
        if (service == null) return -1;
        service.resets++;
        return service.listen();
    }

    @Implementation
    protected int releaseObrilorService() {
        if (service != null) service.close();
        service = null;
        return 0;
    }

    @Implementation
    protected void clear_data() {
        data.reset();
    }

    @Implementation
    protected void append_data(byte[] bytes, int len) {
        data.write(bytes, 0, len);
    }

    @Implementation
    protected FsTasksInfo decode_query_data() {
        JSONObject resp = JSON.parseObject(FsProxyCommon.urlDecode(new StringBuilder(data.toString(StandardCharsets.UTF_8))));
        FsTasksInfo info = new FsTasksInfo();
        info.setStatus(resp.getIntValue("status"));
        info.setResp_cmd(resp.getIntValue("resp_cmd"));
        return info;
    }

    /** A task as the query reply shows it (public fields are the reply's keys). */
    public static class Task {
        public String infohash, url, play_url, file_path, file_name, cdn_error_msg = "";
        public int task_status = 0x0501, filesize, download_progress, cdn_error_code;
        public long cdn_flux_dl;
        private long served;

        synchronized void served(int n) {
            served += n;
            cdn_flux_dl = served / 16384; // in 16 KB units, as TaskInnerInfo.setFix* reads them
            if (filesize > 0) download_progress = (int) Math.min(1000, served * 1000 / filesize);
        }
    }

    public static class Service {
        public final Map<String, Task> tasks = new ConcurrentHashMap<>();
        public final Map<Integer, String> config = new ConcurrentHashMap<>();
        public int resets;
        /** While set, command replies leave out the fun field (a test plays a service that drops it). */
        public boolean dropFun;
        final String token = UUID.randomUUID().toString();
        String deviceIp = "";
        HttpServer server, deviceServer;

        synchronized int listen() {
            if (server != null) return 0;
            // getWebServerPort is a short: a free port is drawn below 32768, not the OS's ephemeral range
            for (int i = 0; server == null; i++) {
                try {
                    int port = 20000 + new Random().nextInt(12000);
                    server = LoopbackServer.create(port);
                    if (deviceIp != null && !deviceIp.isEmpty()) deviceServer = LoopbackServer.create(InetAddress.getByName(deviceIp), port);
                } catch (IOException e) {
                    close();
                    if (i == 20) return -1;
                }
            }
            for (HttpServer s : deviceServer == null ? new HttpServer[]{server} : new HttpServer[]{server, deviceServer}) {
                s.createContext("/hello", ex -> {
                    ex.getResponseHeaders().set("Server", "ObrilorService/1.0");
                    LoopbackServer.reply(ex, 200, "hello".getBytes());
                });
                s.createContext("/command", this::command);
                s.createContext("/play/", this::play);
                s.start();
            }
            for (Task t : tasks.values()) t.play_url = playUrl(t.infohash);
            return 0;
        }

        public synchronized void close() {
            if (server != null) server.stop(0);
            if (deviceServer != null) deviceServer.stop(0);
            server = deviceServer = null;
        }

        private String playUrl(String infohash) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/play/" + infohash;
        }

        private void command(HttpExchange ex) throws IOException {
            Map<String, String> form = new HashMap<>();
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) form.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            if (!token.equals(form.get("token"))) {
                LoopbackServer.reply(ex, 403, new byte[0]);
                return;
            }
            String resp = "resp=" + URLEncoder.encode(answer(JSON.parseObject(form.get("data"))).toJSONString(), "UTF-8");
            if (form.containsKey("fun") && !dropFun) resp += "&fun=" + form.get("fun");
            LoopbackServer.reply(ex, 200, resp.getBytes(StandardCharsets.UTF_8));
        }

        private JSONObject answer(JSONObject req) {
            int cmd = req.getIntValue("cmd");
            JSONObject param = req.getJSONObject("param"), data = new JSONObject();
            JSONObject resp = new JSONObject().fluentPut("status", 0).fluentPut("resp_cmd", 100 + cmd).fluentPut("data", data);
            switch (cmd) {
                case 1: {
                    JSONArray list = new JSONArray();
                    for (JSONObject t : param.getJSONArray("task_list").toJavaList(JSONObject.class)) {
                        Task task = new Task();
                        task.url = t.getString("url");
                        JSONObject r = new JSONObject().fluentPut("task_id", t.getString("task_id"));
                        if (task.url == null || task.url.isEmpty()) {
                            list.add(r.fluentPut("error_code", 3));
                            continue;
                        }
                        task.infohash = sha1(t.getString("task_id") + task.url);
                        task.play_url = playUrl(task.infohash);
                        task.file_path = t.getString("media_save_path");
                        task.file_name = t.getString("file_name");
                        tasks.put(task.infohash, task);
                        list.add(r.fluentPut("infohash", task.infohash).fluentPut("play_url", task.play_url).fluentPut("error_code", 0));
                    }
                    data.put("task_list", list);
                    break;
                }
                case 2: {
                    List<String> wanted = new ArrayList<>();
                    for (JSONObject q : param.getJSONArray("infohash_list").toJavaList(JSONObject.class)) wanted.add(q.getString("infohash"));
                    List<Task> list = new ArrayList<>();
                    for (Task t : tasks.values()) if (wanted.isEmpty() || wanted.contains(t.infohash)) list.add(t);
                    data.fluentPut("mode", param.getLongValue("mode")).fluentPut("load_task_finished", true).put("taskinfo_list", list);
                    break;
                }
                case 3:
                    for (JSONObject m : param.getJSONArray("manage_param_list").toJavaList(JSONObject.class)) {
                        Task t = tasks.get(String.valueOf(m.getString("infohash")));
                        if (t == null) continue;
                        switch (m.getIntValue("keyid")) {
                            case 1: t.task_status = 0x0501; break;
                            case 2: t.task_status = 0x0502; break;
                            case 3: tasks.remove(t.infohash); break;
                            case 4: t.url = m.getString("value"); break;
                        }
                    }
                    break;
                case 4:
                    for (JSONObject c : param.getJSONArray("global_param_list").toJavaList(JSONObject.class)) config.put(c.getIntValue("keyid"), c.getString("value"));
                    break;
                default:
                    resp.put("status", 2);
            }
            return resp;
        }

        private void play(HttpExchange ex) throws IOException {
            Task t = tasks.get(ex.getRequestURI().getPath().substring("/play/".length()));
            if (t == null) {
                LoopbackServer.reply(ex, 404, new byte[0]);
                return;
            }
            try {
                HttpURLConnection c = LoopbackServer.open(t.url);
                if (c.getResponseCode() != 200) {
                    t.cdn_error_code = c.getResponseCode();
                    t.cdn_error_msg = "HTTP " + t.cdn_error_code;
                    LoopbackServer.reply(ex, 502, new byte[0]);
                    return;
                }
                t.filesize = c.getContentLength();
                ex.sendResponseHeaders(200, Math.max(t.filesize, 0));
                try (InputStream in = c.getInputStream(); OutputStream out = ex.getResponseBody()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        t.served(n);
                    }
                }
            } catch (IOException e) {
                t.cdn_error_code = -1;
                t.cdn_error_msg = e.toString();
                ex.close();
            }
        }
    }

    static String sha1(String text) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
