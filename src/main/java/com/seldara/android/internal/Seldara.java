package com.seldara.android.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.util.Log;

import com.seldara.android.internal.cache.VideoCache;
import com.seldara.android.internal.data.AdItem;
import com.seldara.android.internal.data.CachedVideoAd;
import com.seldara.android.internal.network.ApiClient;
import com.seldara.android.internal.network.ApiResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * The SDK's core: one instance per process, set up once by the app with init. It owns the API
 * client, the offer wall and the video cache, shows the wall and video ads, reports plays and
 * clicks, and hands rewards to the app.
 */
public class Seldara implements OfferWall.OfferWallStateListener {

	private static final String TAG = "Seldara";
	/**
	 * The Seldara server: the setting seldara.server (a Java system property, read once).
	 */
	private static final String SERVER = System.getProperty("seldara.server", "http://localhost:8766/");
	public static final ExecutorService executor = Executors.newCachedThreadPool();
	private static Seldara instance;

	private final Context context;
	private final ApiClient apiClient;
	private final OfferWall offerWall;
	private final VideoCache videoCache;
	private OfferWall.OfferWallStateListener appListener;
	private boolean showWall;

	private Seldara(Context context) {
		this.context = context.getApplicationContext();
		this.apiClient = new ApiClient(context, SERVER);
		this.offerWall = new OfferWall(context, apiClient);
		this.offerWall.setStateListener(this);
		this.videoCache = new VideoCache(context, apiClient, "com.seldara.android.video");
		report(apiClient.getApiService().startSession());
	}

	public static synchronized void init(Context context) {
		if(instance == null) {
			instance = new Seldara(context);
		}
	}

	public static Seldara getInstance() {
		return instance;
	}

	public OfferWall getOfferWall() {
		return offerWall;
	}

	/**
	 * Loads the offer wall and opens it once its page shows; rewards go to listener.
	 */
	@MainThread
	public void showOfferWall(OfferWall.OfferWallStateListener listener) {
		appListener = listener;
		showWall = true;
		if(offerWall.getState() == 6) {
			onStateChanged(6, 6);
		} else {
			offerWall.load();
		}
	}

	/**
	 * Plays the cached ad while the cache is fresh, else fetches and caches the first ad of the
	 * list; its campaign must still be running.
	 */
	public void showVideo(final Context from) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					CachedVideoAd ad = videoCache.isCacheFresh() ? videoCache.getCurrentAd() : null;
					if(ad == null || !ad.isCached()) {
						ApiResponse<List<AdItem>> ads = apiClient.getApiService().fetchCache(true, true).execute().body();
						ad = ads == null || ads.data == null || ads.data.isEmpty() ? null : videoCache.cacheAd(ads.data.get(0));
					}
					ApiResponse<Boolean> status = ad == null ? null : apiClient.getApiService().checkStatus(Long.toString(ad.video.campaignId)).execute().body();
					if(status == null || !Boolean.TRUE.equals(status.data)) {
						warn("No video ad to show");
						return;
					}
					final CachedVideoAd play = ad;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							VideoPlayerActivity.start(from, play);
						}
					});
				} catch(IOException e) {
					error("Unable to fetch a video ad", e);
				}
			}
		});
	}

	public void onVideoStarted(AdItem ad) {
		report(apiClient.getApiService().reportVideoPlay(ad.campaignId));
	}

	public void onVideoFinished(AdItem ad) {
		report(apiClient.getApiService().reportVideoComplete(ad.campaignId));
	}

	public void onAdClicked(AdItem ad) {
		report(apiClient.getApiService().reportClick(ad.campaignId));
	}

	private static void report(final Call<Void> call) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					call.execute();
				} catch(IOException e) {
					error("Unable to report " + call.request().url(), e);
				}
			}
		});
	}

	@Override
	public void onStateChanged(int oldState, int newState) {
		if(newState == -1) {
			warn("The offer wall is disabled for this app");
		}
		if(newState == 6 && showWall) {
			showWall = false;
			context.startActivity(new Intent(context, OfferWallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public void onReward(int amount) {
		if(appListener != null) {
			appListener.onReward(amount);
		}
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void log(String message, Throwable throwable) {
		Log.i(TAG, message, throwable);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}

}
