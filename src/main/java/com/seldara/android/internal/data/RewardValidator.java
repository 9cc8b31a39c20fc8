package com.seldara.android.internal.data;

import okio.ByteString;

public class RewardValidator {

	/**
	 * True when hash is the SHA-256 hex digest of message.
	 */
	public boolean isValid(String message, String hash) {
		return ByteString.encodeUtf8(message).sha256().hex().equalsIgnoreCase(hash);
	}

}
