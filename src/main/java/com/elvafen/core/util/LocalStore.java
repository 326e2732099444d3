/*
 * Keeps a VIP flag, user id and phone number in one private SharedPreferences file behind a lazily
 * created shared instance; each call reopens the file from the passed Context, setters write
 * synchronously, and getters fall back to false or an empty string for keys never stored.
 */
package com.elvafen.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStore {
    private static LocalStore instance;
    /**
     * Every key lives in this one file, so renaming it leaves earlier stored values unreachable.
     */
    private String shareName = "djbl";
    private String isVipTag = "isVip";
    private String userIdTag = "userId";
    private String phoneNumberTag = "phoneNumber";

    public static LocalStore getInstance() {
        if (instance == null) {
            instance = new LocalStore();
        }
        return instance;
    }

    public void putIsVip(boolean isVip, Context context) {
        SharedPreferences info = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        // commit writes before returning and reports success, but that result is dropped here.
        info.edit().putBoolean(isVipTag, isVip).commit();
    }

    public boolean getIsVip(Context context) {
        SharedPreferences info = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        return info.getBoolean(isVipTag, false);
    }

    public void putUserId(String userId, Context context) {
        SharedPreferences info = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        info.edit().putString(userIdTag, userId).commit();
    }

    public String getUserId(Context context) {
        SharedPreferences info = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        // An empty stored id and a missing id both come back as "", so callers cannot tell them
        // apart.
        return info.getString(userIdTag, "");
    }
    public void putPhoneNumber(String phoneNumber, Context context) {
        SharedPreferences info = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        info.edit().putString(phoneNumberTag, phoneNumber).commit();
    }

    public String getPhoneNumber(Context context) {
        SharedPreferences info = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        return info.getString(phoneNumberTag, "");
    }
}
