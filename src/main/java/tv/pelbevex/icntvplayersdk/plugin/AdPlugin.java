/*
 * Wraps the ad object of the NewtvSdk singleton behind a lazily created singleton. It turns
 * separate string arguments into key/value maps for reporting and ad requests, and turns the
 * returned buffers into strings. Optional extra fields arrive as one extend string, which
 * NewTVSDKUtils.getExtendMap expands and merges over the fixed keys.
 */
package tv.pelbevex.icntvplayersdk.plugin;

import android.util.Log;

import com.newtv.plugin.publib.AdRemote;

import java.util.HashMap;
import java.util.Map;

import tv.pelbevex.icntvplayersdk.playerutils.NewTVSDKUtils;
import tv.newtv.ottsdk.NewtvSdk;

public class AdPlugin {

    private static final String TAG = AdPlugin.class.getSimpleName();
    private static final String PLUGIN_PUBLIB = "publib";
    private static final String BINDER_AD_REMOTE = "adRemote";//广告

    private static AdPlugin mInstance;

    private AdRemote adRemote;
    private static final boolean usePlugin = PluginConstant.usePlugin;

    private AdPlugin() {
        Log.i(TAG, "plugin version");
    }


    /**
     * Builds the report map from the fixed keys first and merges extend last, so an extend entry
     * with a fixed key such as "mid" replaces that argument's value.
     */
    public void report(String mid, String aid, String mtid, String programSet, String program,
                       String st, String extend) {
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("aid", aid);
        params.put("mtid", mtid);
        params.put("programset", programSet);
        params.put("program", program);
        params.put("st", st);
        Map<String, String> extendMap = NewTVSDKUtils.getExtendMap(extend);
        if (extendMap != null && extendMap.size() > 0) {
            params.putAll(extendMap);
        }

        NewtvSdk.getInstance().getAdObj().report(params);
    }


    /**
     * Returns an empty string, not null, when the SDK gives no buffer for vid.
     */
    public String getLocalAd(String vid) {
        StringBuffer json = NewtvSdk.getInstance().getAdObj().getLocalAd(vid);
        if (json != null) {
            return json.toString();
        }
        return "";
    }


    /**
     * The arguments are sent under other keys: mid as "at", aid as "column", program as "pos" and
     * cpid as "vtt". Extend entries are merged last and win on clashes. Unlike getLocalAd, this
     * returns null when no buffer comes back.
     */
    public String getAD(String mid, String aid, String programset, String program, String cpid, String extend) {
        Map<String, String> params = new HashMap<>();
        params.put("at", mid);
        params.put("column", aid);
        params.put("programset", programset);
        params.put("pos", program);
        params.put("vtt", cpid);
        Map<String, String> extendMap = NewTVSDKUtils.getExtendMap(extend);
        if (extendMap != null && extendMap.size() > 0) {
            params.putAll(extendMap);
        }
        StringBuffer json = NewtvSdk.getInstance().getAdObj().getAD(params);
        if (json != null) {
            return json.toString();
        }
        return null;
    }


    /**
     * Double-checked creation, so the class lock is taken only while the instance is still null.
     */
    public static AdPlugin getInstance() {


        if (mInstance == null) {
            synchronized (AdPlugin.class) {
                if (mInstance == null) {
                    mInstance = new AdPlugin();
                }
            }
        }

        return mInstance;
    }
}
