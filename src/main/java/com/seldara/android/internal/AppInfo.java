/*
 * Builds an app id, a device name from Build, and an enabled flag.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * The app's id, from the manifest's meta-data com.seldara.android.APP_ID; the SDK is enabled
 * when one is set.
 */
public class AppInfo {
	public final int appId;
	public final String deviceName;
	public final boolean enabled;

	private AppInfo(int appId) {
		this.appId = appId;
		this.deviceName = Build.MANUFACTURER + " " + Build.MODEL;
		// Zero stands for no app id.
		this.enabled = appId != 0;
	}

	/**
	 * If the package lookup fails or there is no meta-data, the id is 0 and the result is
	 * disabled. Bundle.getInt also returns 0 for an absent key.
	 */
	public static AppInfo get(Context context) {
		Bundle metaData = null;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch(PackageManager.NameNotFoundException e) {
			Seldara.error("Unable to read the app id", e);
		}
		return new AppInfo(metaData == null ? 0 : metaData.getInt("com.seldara.android.APP_ID"));
	}
}
