/*
 * Wraps the analytics SDK behind a lazily created singleton. globalInitSensorsSDK configures the
 * shared NewTVSensorsDataAPI instance with a server address and flush settings, and report then
 * forwards each event name and JSON property object to its track call. Any exception thrown while
 * tracking is caught and logged, so report never throws to its caller.
 */
package tv.pelbevex.icntvplayersdk.report.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;

import org.json.JSONObject;

import tv.pelbevex.icntvplayersdk.sensorsdata.analytics.minisdk.NewTVSensorsDataAPI;
import tv.newtv.ottsdk.NewtvSdk;

/**
 *<p>
 * 描 述：神策数据上报串联接口·
 *</p>
 */

public class SensorsSDKApi {

    private static final String TAG = "SensorsSDKApi";

    private static final boolean DEBUG = true;

    private static SensorsSDKApi mInstance;

    public static SensorsSDKApi getInstance() {
        if (mInstance == null) {
            synchronized (SensorsSDKApi.class) {
                if (mInstance == null) {
                    mInstance = new SensorsSDKApi();

                }
            }
        }
        return mInstance;
    }
    private SensorsSDKApi() {
    }

    /**
     * Reads the server address from NewtvSdk under the key SA_SERVER_URL. When that address is
     * empty, a built-in default is used instead, so initialization always goes ahead with some
     * endpoint.
     */
    public void globalInitSensorsSDK(Context application) {

        String sensorsServerUrl = NewtvSdk.getInstance().getServerAddress("SA_SERVER_URL").toString();
        if (TextUtils.isEmpty(sensorsServerUrl)) {
            Log.e(TAG, "SA_SERVER_URL is empty");
            sensorsServerUrl = "http://report.example:8106/sa?project=test04";
        }

        Log.e(TAG, "sensorsServerUrl:" + sensorsServerUrl);
        // 数据接收端正式模式，此时SDK会把数据发送到正式地址
        NewTVSensorsDataAPI.sharedInstance(application, sensorsServerUrl, NewTVSensorsDataAPI.DebugMode.DEBUG_OFF);

        //配置神策SDK
        NewTVSensorsDataAPI.sharedInstance().enableLog(true);
        // Both flush settings are applied after the three-argument sharedInstance call, which
        // passes the server address and DEBUG_OFF mode.
        NewTVSensorsDataAPI.sharedInstance().setFlushBulkSize(50);
        NewTVSensorsDataAPI.sharedInstance().setFlushInterval(5 * 1000);
    }
    public void report(String event, JSONObject jsonObject){
        try {
            NewTVSensorsDataAPI.sharedInstance().track(event,jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"Sensors SDK report exception, e = ["+e.getMessage()+"]");
        }
    }
}
