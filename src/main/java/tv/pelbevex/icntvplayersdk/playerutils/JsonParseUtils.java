package tv.pelbevex.icntvplayersdk.playerutils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.pelbevex.icntvplayersdk.been.PlayerAdInfos;

public class JsonParseUtils {
    private static final String TAG = "JsonParseUtils";

    /**
     * The ad system's answer is a JSON array of ad positions whose keys are the field names of
     * PlayerAdInfos, PlayerAdInfo and MaterialInfo. Null when it is not such an array.
     */
    public static List<PlayerAdInfos> parseAdInfo(String json) {
        // Gson's syntax errors and wrong-shape errors are both JsonParseExceptions, so either
        // gives null here.
        try {
            return new Gson().fromJson(json, new TypeToken<List<PlayerAdInfos>>() {
            }.getType());
        } catch (JsonParseException e) {
            Log.e(TAG, "parseAdInfo: not an ad list: " + e.getMessage());
            return null;
        }
    }
}
