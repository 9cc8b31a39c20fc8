/*
 * Downloads a video ad's files to local storage and tracks the current ad, keeping one earlier ad
 * on record. cacheAd fetches the main, rewarded and preview videos in that order, into files named
 * by hashing each URL, and stops at the first failure. On success it records the ad in
 * SharedPreferences, moves the previous current ad to the old slot, deletes the ad before that,
 * and stamps the time. isCacheFresh reads that stamp, and getCurrentAd restores both slots after a
 * restart. Calls block on network and disk.
 */
package com.seldara.android.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.seldara.android.internal.FileUtils;
import com.seldara.android.internal.Seldara;
import com.seldara.android.internal.data.AdItem;
import com.seldara.android.internal.data.CachedVideoAd;
import com.seldara.android.internal.network.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Response;

@WorkerThread
public class VideoCache {
    /**
     * 30 minutes, or 1,800,000 ms, counted from the last successful cacheAd.
     */
    private static final long cacheDuration = TimeUnit.MINUTES.toMillis(30);
    private final Context appContext;
    private final ApiClient apiClient;
    private final String prefsName;
    private final String videoPrefix;
    private final String oldVideoPrefix;
    private final String timestampKey;
    private CachedVideoAd currentAd;
    private CachedVideoAd previousAd;

    public VideoCache(Context context, ApiClient apiClient, String preferencesName) {
        this.appContext = context.getApplicationContext();
        this.apiClient = apiClient;
        this.prefsName = preferencesName;
        this.videoPrefix = preferencesName + "_video";
        this.oldVideoPrefix = preferencesName + "_video_old";
        this.timestampKey = preferencesName + "_timestamp";
    }

    /**
     * An existing file counts as downloaded without any request, because file names are derived
     * from the URL. A failed request, an unsuccessful status or a failed write returns false.
     */
    private boolean downloadToFile(String url, File file) {
        if (!file.exists()) {
            Response<ResponseBody> response = null;
            try {
                // A network IOException leaves response null, and the code below reports it as a
                // failed fetch.
                response = apiClient.getApiService().downloadStream(url).execute();
            } catch (IOException e) {
                // ignore
            }
            if (response != null && response.isSuccessful()) {
                BufferedSource source = response.body().source();
                try {
                    FileUtils.writeToFile(source, file);
                } catch (IOException e) {
                    Seldara.error("Could not cache videoAd", e);
                    return false;
                } finally {
                    FileUtils.closeQuietly(source);
                }
            } else {
                Seldara.error("Could not fetch " + url);
                return false;
            }
        }
        return true;
    }

    private SharedPreferences getPrefs() {
        FileUtils.ensureCacheDirExists();
        return this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    public CachedVideoAd cacheAd(AdItem videoAd) {
        CachedVideoAd cachedAd = null;
        // The same URL always hashes to the same name, so caching an ad again reuses files already
        // on disk.
        String videoName = FileUtils.hash(videoAd.videoUrl);
        File videoFile = new File(FileUtils.getCacheDir(this.appContext, "video-cache"), videoName);
        if (downloadToFile(videoAd.videoUrl, videoFile)) {
            boolean hasRewarded = false;
            File rewardedFile = new File("");
            if (videoAd.hasRewardedVideo()) {
                String rewardedVideoName = FileUtils.hash(videoAd.rewardedVideoUrl);
                rewardedFile = new File(FileUtils.getCacheDir(this.appContext, "video-cache"), rewardedVideoName);
                hasRewarded = downloadToFile(videoAd.rewardedVideoUrl, rewardedFile);
            } else {
                hasRewarded = true;
            }
            if (hasRewarded) {
                boolean hasPreview = false;
                File previewFile = new File("");
                if (videoAd.hasPreviewVideo()) {
                    String previewVideoName = FileUtils.hash(videoAd.previewVideoUrl);
                    previewFile = new File(FileUtils.getCacheDir(this.appContext, "video-cache"), previewVideoName);
                    hasPreview = downloadToFile(videoAd.previewVideoUrl, previewFile);
                } else
                    hasPreview = true;
                if (hasPreview) {
                    cachedAd = new CachedVideoAd(videoAd, videoFile, rewardedFile, previewFile);
                }
            }
        }
        // On any download failure cachedAd stays null, and neither the fields nor the preferences
        // change; files fetched before the failure stay on disk.
        if (cachedAd != null) {
            SharedPreferences prefs = getPrefs();
            cachedAd.save(prefs, this.videoPrefix);
            // Rotation example: with current A and previous P, caching B saves B as current and
            // deletes P's files unless P is B. It then clears the old slot and saves A there,
            // leaving current B and previous A.
            if (this.previousAd != null) {
                if (!this.previousAd.isSameAs(cachedAd)) {
                    this.previousAd.delete();
                }
                getPrefs().edit().remove(oldVideoPrefix).apply();
            }
            this.previousAd = this.currentAd;
            if (this.previousAd != null) {
                this.previousAd.save(getPrefs(), this.oldVideoPrefix);
            }
            this.currentAd = cachedAd;
            prefs.edit().putLong(this.timestampKey, System.currentTimeMillis()).apply();
        }
        return cachedAd;
    }

    public boolean isCacheFresh() {
        long timestamp = getPrefs().getLong(this.timestampKey, 0);
        // With no stamp the default 0 is used, and 0 plus 1,800,000 ms is long past, so a
        // never-cached state reads as stale.
        return timestamp + cacheDuration > System.currentTimeMillis();
    }

    public CachedVideoAd getCurrentAd() {
        // After a restart both fields start null; a cacheAd run before this would not see the
        // stored ads and could not delete the older ad's files.
        if (this.currentAd == null) {
            this.currentAd = CachedVideoAd.load(getPrefs(), this.videoPrefix);
        }
        if (this.previousAd == null) {
            this.previousAd = CachedVideoAd.load(getPrefs(), this.oldVideoPrefix);
        }
        return this.currentAd;
    }
}
