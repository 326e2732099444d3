/*
 * Gives a lazily created singleton that passes playback log uploads straight to the log object of
 * the NewtvSdk singleton, with no extra processing.
 */
package tv.pelbevex.icntvplayersdk.plugin;

import android.util.Log;

import com.newtv.plugin.publib.UpLogRemote;

import tv.newtv.ottsdk.NewtvSdk;

public class LogPlugin {
    private static final String TAG = LogPlugin.class.getSimpleName();

    private static final String PLUGIN_PUBLIB = "publib";
    private static final String BINDER_LOG_REMOTE = "logRemote";//日志

    private static LogPlugin mInstance;
    private UpLogRemote logRemote;
    private static final boolean usePlugin = PluginConstant.usePlugin;

    private LogPlugin() {
        Log.i(TAG,"noplugin version");
    }

    /**
     * Forwards startBuffer and uuid unchanged; nothing is checked or caught here.
     */
    public void logUpload(int startBuffer, String uuid){
        NewtvSdk.getInstance().getLogObj().logUpload(startBuffer,uuid);
    }

    /**
     * Same double-checked creation as AdPlugin.getInstance.
     */
    public static LogPlugin getInstance() {
        if (mInstance == null) {
            synchronized (LogPlugin.class) {
                if (mInstance == null) {
                    mInstance = new LogPlugin();
                }
            }
        }

        return mInstance;
    }
}
