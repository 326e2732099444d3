package tv.pelbevex.icntvplayersdk.sensorsdata.analytics.minisdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A small analytics client. track queues an event (its name, properties and time); the queue is
 * posted to the server URL as one JSON array once it holds the flush bulk size, or when the flush
 * interval has passed since the first queued event. A batch the server does not take stays queued
 * for the next flush.
 */
public class NewTVSensorsDataAPI {
    private static final String TAG = "NewTVSensorsDataAPI";

    public enum DebugMode {
        /** Events go to the server as they are. */
        DEBUG_OFF
    }

    private static NewTVSensorsDataAPI sInstance;

    private final String serverUrl;
    /**
     * Guarded by its own monitor. track adds to it on the caller's thread and flush drains it on
     * the worker thread.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    /**
     * A single thread, so two flushes never overlap. A failed batch is put back before the next
     * flush drains the queue.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private boolean logEnabled;
    private int flushBulkSize = 100;
    /**
     * Default interval is 15 000 ms. Default bulk size is 100 events.
     */
    private int flushIntervalMs = 15 * 1000;
    /**
     * True while a timed flush is pending, so a run of tracks below the bulk size schedules only
     * one. Read and written only under the queue's lock.
     */
    private boolean flushScheduled;

    private NewTVSensorsDataAPI(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Makes the shared instance on the first call; later calls return it unchanged.
     */
    public static synchronized NewTVSensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        if (sInstance == null) {
            sInstance = new NewTVSensorsDataAPI(serverUrl);
        }
        return sInstance;
    }

    /**
     * The shared instance, null before sharedInstance(context, serverUrl, debugMode).
     */
    public static synchronized NewTVSensorsDataAPI sharedInstance() {
        return sInstance;
    }

    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public void setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
    }

    public void setFlushInterval(int flushIntervalMs) {
        this.flushIntervalMs = flushIntervalMs;
    }

    /**
     * Only the JSON puts can throw. A null properties object is sent as {}.
     */
    public void track(String eventName, JSONObject properties) throws JSONException {
        JSONObject event = new JSONObject()
                .put("event", eventName)
                .put("time", System.currentTimeMillis())
                .put("properties", properties == null ? new JSONObject() : properties);
        if (logEnabled) {
            Log.i(TAG, "track: " + event);
        }
        synchronized (queue) {
            queue.add(event);
            // With the default of 100, the 100th queued event sends at once instead of waiting for
            // the timer.
            if (queue.size() >= flushBulkSize) {
                worker.execute(this::flush);
            } else if (!flushScheduled) {
                flushScheduled = true;
                // The delay counts from the first event queued since the last flush, not from the
                // latest event.
                worker.schedule(this::flush, flushIntervalMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Runs only on the worker thread, either from a bulk trigger or from the timer.
     */
    private void flush() {
        JSONArray batch = new JSONArray();
        synchronized (queue) {
            // Reset before sending, so an event tracked during the POST schedules a fresh timed
            // flush.
            flushScheduled = false;
            for (JSONObject event : queue) {
                batch.put(event);
            }
            queue.clear();
        }
        // An earlier bulk flush may already have drained the queue. A timer firing after that
        // sends nothing.
        if (batch.length() == 0) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 counts as a failure, and the batch is kept.
            if (code / 100 != 2) {
                throw new IOException("response " + code);
            }
            if (logEnabled) {
                Log.i(TAG, "flush: sent " + batch.length() + " events");
            }
        } catch (IOException e) {
            Log.e(TAG, "flush: " + batch.length() + " events kept, " + e);
            synchronized (queue) {
                // Inserted back to front at index 0, so the failed events go ahead of anything
                // tracked meanwhile and keep their order. Batch [e1,e2] with queue [e3] gives
                // [e1,e2,e3].
                for (int i = batch.length() - 1; i >= 0; i--) {
                    queue.add(0, batch.optJSONObject(i));
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
