// Stand-in for the ironSource SDK (an ad service that is not served): only the members the app
// calls. init makes the offerwall available and tells the listener; showOfferwall tells the
// listener that it opened. It shows no ads and credits nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {
    private static OfferwallListener listener;
    private static boolean available;

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    /** No advertiser id can be had without the real SDK. */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public static void setUserId(String id) {
    }

    public static void init(Activity activity, String appKey) {
        available = true;
        if (listener != null) {
            listener.onOfferwallAvailable(true);
        }
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isOfferwallAvailable() {
        return available;
    }

    public static void showOfferwall() {
        if (listener != null) {
            listener.onOfferwallOpened();
        }
    }
}
