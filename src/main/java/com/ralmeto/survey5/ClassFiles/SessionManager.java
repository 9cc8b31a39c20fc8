package com.ralmeto.survey5.ClassFiles;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the rewards API's authKey; getUserDetails hands it on as "BEARER", "" before one is
 * stored. The map it returns follows this session, so a key stored later is sent from then on.
 */
public class SessionManager {
    private static final String KEY_BEARER = "BEARER";
    private final SharedPreferences pref;
    private final HashMap<String, String> user = new HashMap<>();

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void createRegisterSession(String authKey) {
        pref.edit().putString(KEY_BEARER, authKey).apply();
        user.put(KEY_BEARER, authKey);
    }

    public HashMap<String, String> getUserDetails() {
        user.put(KEY_BEARER, pref.getString(KEY_BEARER, ""));
        return user;
    }

    public void logoutUser() {
        pref.edit().clear().apply();
        user.put(KEY_BEARER, "");
    }
}
