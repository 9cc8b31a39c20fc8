/*
 * Supplies a per-install user id, looked up once and then reused. It checks memory first, then
 * shared preferences, then Google Play services, and uses a random UUID when that lookup throws.
 * The value found is saved back to preferences, so later calls and later processes get the same
 * id. The method is synchronized, so concurrent callers wait for a single lookup, and it blocks,
 * so it belongs off the main thread.
 */
package com.seldara.android.internal.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdHelper {
    private String advertisingId;
    private Context appContext;

    public AdvertisingIdHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @WorkerThread
    public synchronized String getAdvertisingId() {
        if (this.advertisingId == null) {
            SharedPreferences preferences = this.appContext.getSharedPreferences("com.seldara.android.preferences", Context.MODE_PRIVATE);
            if (preferences.contains("advertisement_id"))
                this.advertisingId = preferences.getString("advertisement_id", null);
            if (this.advertisingId == null) {
                AdvertisingIdClient.Info advertisingIdInfo = null;
                try {
                    AdvertisingIdClient.setShouldSkipGmsCoreVersionCheck(false);
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.appContext);
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ex) {
                }
                // A UUID stored here is kept from then on, because the preferences check above
                // returns it on every later call.
                this.advertisingId = advertisingIdInfo != null ? advertisingIdInfo.getId() : UUID.randomUUID().toString();
                preferences.edit().putString("advertisement_id", advertisingId).apply();
            }
        }
        return this.advertisingId;
    }
}
