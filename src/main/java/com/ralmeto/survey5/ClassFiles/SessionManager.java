package com.ralmeto.survey5.ClassFiles;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the rewards API's authKey; getUserDetails hands it on as "BEARER", "" before one is
 * stored.
 */
public class SessionManager {
    private static final String KEY_BEARER = "BEARER";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void createRegisterSession(String authKey) {
        pref.edit().putString(KEY_BEARER, authKey).apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_BEARER, pref.getString(KEY_BEARER, ""));
        return user;
    }

    public void logoutUser() {
        pref.edit().clear().apply();
    }
}
