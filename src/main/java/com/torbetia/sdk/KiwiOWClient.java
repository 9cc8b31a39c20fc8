package com.torbetia.sdk;

import android.app.Activity;

/**
 * The offerwall's public entry: set the api key and user id, then show the wall from an activity.
 */
public class KiwiOWClient {

    private static KiwiOWClient sInstance = null;

    private KiwiOWClient() {

    }

    public static KiwiOWClient getInstance() {
        synchronized (KiwiOWClient.class) {
            if (sInstance == null) {
                sInstance = new KiwiOWClient();
            }
        }
        return sInstance;
    }

    /**
     * Sets the values used when fetching offers; offers loaded before are discarded
     * @param apiKey api key
     * @param userId user id
     * @return this client
     */
    public KiwiOWClient init(String apiKey, String userId) {
        KiwiOWClientInner.getInstance().updateValues(apiKey, userId);
        return this;
    }

    /**
     * Shows the offerwall
     * @param activity activity to start the offerwall from
     * @throws IllegalStateException when the api key or user id is blank
     */
    public void showOfferWall(Activity activity) {
        KiwiOWClientInner.getInstance().showOfferWall(activity);
    }
}
