package com.ralmeto.survey5.ClassFiles;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The rewards API's URLs, built from its base address: the setting rewards.api (a Java system
 * property, read once), by default the stand-in on this machine.
 */
public class Constants {
    public static final String BASE_URL = System.getProperty("rewards.api", "http://localhost:8765/api/");
    public static final String GIFTCARDS = BASE_URL + "giftcards";
    public static final String COMPLETEDOFFER = BASE_URL + "completedoffers";
    public static final String CHECK_REQUEST = BASE_URL + "checkrequest";
    public static final String REQUEST = BASE_URL + "request";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
