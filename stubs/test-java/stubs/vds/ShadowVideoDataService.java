/*
 * Stand-in for the native library "VDS" as tv.pelbevex.vds.VideoDataService uses it, which can't
 * be had: a Robolectric shadow. addProgram registers a program and gives back its handle, also
 * before start (the players resolve their ads' URLs before they start the service), stop drops
 * the programs, startPlay fills the definition->URL map from the program's url (the
 * second argument of addProgram, where the callers put the play url; its key carries "*" as the
 * default), stopPlay and removeProgram undo them. The CDN scheduling itself is not rebuilt: the
 * URL handed out is the program's own.
 */
package stubs.vds;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.pelbevex.vds.TransferData;
import tv.pelbevex.vds.VideoDataService;

@Implements(value = VideoDataService.class, isInAndroidSdk = false)
public class ShadowVideoDataService {
    private final Map<String, String> programs = new ConcurrentHashMap<>();
    private final Map<String, String> playing = new ConcurrentHashMap<>();
    private volatile String lastProgram;
    private int next;

    @Implementation
    protected int nativeInitAres(ConnectivityManager connectivityManager) {
        return 0;
    }

    @Implementation
    protected void setDebugLevel(int level) {
    }

    @Implementation
    protected boolean start(String userId, String defaultChannel, String contentManagerUri,
                            String deviceId, String accesszUri, String statUri, String vmc) {
        return true;
    }

    @Implementation
    protected boolean stop() {
        programs.clear();
        playing.clear();
        return true;
    }

    @Implementation
    protected int getVersion(TransferData data) {
        data.setResult("VDS stand-in 1.0");
        return 0;
    }

    @Implementation
    protected synchronized int addProgram(String streamUri, String streamParam, int programType, TransferData data) {
        if (streamParam == null || streamParam.isEmpty()) return -1;
        lastProgram = "vds://program/" + (++next);
        programs.put(lastProgram, streamParam);
        data.setResult(lastProgram);
        return 0;
    }

    @Implementation
    protected int startPlay(String urlStr, LinkedHashMap<String, String> headers) {
        String url = programs.get(String.valueOf(urlStr));
        if (url == null) return -1;
        playing.put(urlStr, url);
        headers.put(VideoDataService.VIDEO_DEFINITION_UNKNOWN + "*", url);
        return 0;
    }

    @Implementation
    protected int stopPlay(String session) {
        return playing.remove(String.valueOf(session)) == null ? -1 : 0;
    }

    /** Removes the program added last. */
    @Implementation
    protected synchronized int removeProgram() {
        if (lastProgram == null || programs.remove(lastProgram) == null) return -1;
        playing.remove(lastProgram);
        return 0;
    }
}
