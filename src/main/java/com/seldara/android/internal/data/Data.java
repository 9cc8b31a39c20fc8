/*
 * Holds the single Moshi instance shared for JSON, and a state-change callback interface.
 */
package com.seldara.android.internal.data;

import com.squareup.moshi.Moshi;

public class Data {

	private static final Moshi moshi = new Moshi.Builder().build();

	public static Moshi getMoshi() {
		return moshi;
	}

	public interface DataCallback {

		void onStateChanged(int oldState, int newState);

	}

}
