/*
 * Pairs an AdItem with the files of its downloaded videos, checks they are on disk, and can delete
 * them. toJson and fromJson round-trip the whole through one JSON string, used for both
 * SharedPreferences and Parcel. A change to Stored changes both forms at once.
 */
package com.seldara.android.internal.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.JsonAdapter;

import java.io.File;
import java.io.IOException;

/**
 * An ad whose videos are on disk: the main video (file), and the rewarded and preview videos,
 * new File("") where the ad has none. It is saved and parcelled as JSON.
 */
public class CachedVideoAd implements Parcelable {

	/**
	 * One Moshi adapter for Stored, built once and shared by all instances.
	 */
	private static final JsonAdapter<Stored> adapter = Data.getMoshi().adapter(Stored.class);

	public final AdItem video;
	public final File file;
	public final File rewarded;
	public final File preview;

	public CachedVideoAd(AdItem video, File file, File rewarded, File preview) {
		this.video = video;
		this.file = file;
		this.rewarded = rewarded;
		this.preview = preview;
	}

	/**
	 * A video the ad has no URL for is not checked. For example, an ad with no preview URL counts
	 * as cached once its main file exists, plus the rewarded file if it has one.
	 */
	public boolean isCached() {
		return file.exists()
				&& (!video.hasRewardedVideo() || rewarded.exists())
				&& (!video.hasPreviewVideo() || preview.exists());
	}

	/**
	 * True when both use the same files.
	 */
	public boolean isSameAs(CachedVideoAd other) {
		// Only paths are compared, not the AdItem.
		return file.equals(other.file) && rewarded.equals(other.rewarded) && preview.equals(other.preview);
	}

	public void delete() {
		// Each result is ignored; a missing file just returns false.
		file.delete();
		rewarded.delete();
		preview.delete();
	}

	public void save(SharedPreferences prefs, String key) {
		prefs.edit().putString(key, toJson()).apply();
	}

	/**
	 * @return the ad saved under key, or null when none is
	 */
	public static CachedVideoAd load(SharedPreferences prefs, String key) {
		// An absent key gives null, which fromJson returns as null.
		return fromJson(prefs.getString(key, null));
	}

	private String toJson() {
		Stored stored = new Stored();
		stored.video = video;
		stored.file = file.getPath();
		stored.rewarded = rewarded.getPath();
		stored.preview = preview.getPath();
		return adapter.toJson(stored);
	}

	/**
	 * Malformed JSON yields null instead of an exception. Moshi reports it either as IOException
	 * or as a runtime exception.
	 */
	private static CachedVideoAd fromJson(String json) {
		try {
			Stored stored = json == null ? null : adapter.fromJson(json);
			return stored == null ? null : new CachedVideoAd(stored.video, new File(stored.file), new File(stored.rewarded), new File(stored.preview));
		} catch(IOException | RuntimeException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel holds only the JSON string from toJson.
		dest.writeString(toJson());
	}

	public static final Creator<CachedVideoAd> CREATOR = new Creator<CachedVideoAd>() {
		@Override
		public CachedVideoAd createFromParcel(Parcel source) {
			// Gives null for a string fromJson cannot read.
			return fromJson(source.readString());
		}

		@Override
		public CachedVideoAd[] newArray(int size) {
			return new CachedVideoAd[size];
		}
	};

	/**
	 * The JSON form, with file paths kept as plain strings.
	 */
	static final class Stored {
		AdItem video;
		String file;
		String rewarded;
		String preview;
	}

}
