package tv.pelbevex.icntvplayersdk.playerutils;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NewTVSDKUtils {
    private static final String TAG = "NewTVSDKUtils";

    /**
     * A caller's extend string is a JSON object such as {"k1":"v1","k2":"v2"}; its entries as
     * strings. Empty for an empty or malformed string.
     */
    public static Map<String, String> getExtendMap(String extend) {
        Map<String, String> extendMap = new HashMap<>();
        if (TextUtils.isEmpty(extend)) {
            return extendMap;
        }
        // A string that is a JSON array or a bare value throws here too, before any entry is
        // added, so the map comes back empty.
        try {
            JSONObject json = new JSONObject(extend);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Non-string values come back in their text form: {"n":1} gives "n" -> "1".
                extendMap.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getExtendMap: extend is not a JSON object: " + extend);
        }
        return extendMap;
    }
}
