/*
 * Loads the offer wall page once into a WebView and turns seldara: navigations inside it into
 * listener calls and rewards. load() moves from state 0 to 1 and fetches the URL on the shared
 * executor. It then builds and loads the WebView on the main thread and moves to 5, or moves to -1
 * when the app is disabled. Early progress or the page finishing publishes the WebView and moves
 * to 6. Each reward's hash is checked against a message ending in the load token, and each hash is
 * accepted at most once.
 */
package com.seldara.android.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldara.android.internal.data.Data;
import com.seldara.android.internal.data.OfferAction;
import com.seldara.android.internal.data.RewardValidator;
import com.seldara.android.internal.network.ApiClient;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okio.ByteString;

/**
 * Holds the offer wall WebView and its load state, and turns seldara: links in the page into
 * listener calls and rewards. States used: 0 idle, 1 fetching the URL, 5 page loading, 6 shown
 * progress, -1 disabled.
 */
public class OfferWall {

	/**
	 * Hashes of rewards already seen. A hash is added before it is validated, so a hash that fails
	 * validation or arrives with no state listener set is never honoured later either.
	 */
	private final Set<String> usedRewards = new HashSet<>();
	private final Context context;
	private final ApiClient apiClient;
	/**
	 * Set and cleared by the hosting activity; while it is null, redirects and close links are
	 * dropped.
	 */
	public OfferWallListener listener;
	private OfferWallStateListener stateListener;
	private RewardValidator rewardValidator;
	private int state = 0;
	/**
	 * Assigned only on reaching state 6, so getWebView returns null while the page is still
	 * loading.
	 */
	private WebView webView;
	/**
	 * Written on the executor thread in load just before the wall URL is requested, and read later
	 * on the main thread when rewards are checked.
	 */
	private String token;

	@SuppressLint("SetJavaScriptEnabled")
	public OfferWall(Context context, ApiClient apiClient) {
		this.context = context.getApplicationContext();
		this.apiClient = apiClient;
	}

	@MainThread
	private void changeState(int state) {
		// State always moves; the state listener, if set, is told.
		int old = this.state;
		this.state = state;
		if(stateListener != null) {
			stateListener.onStateChanged(old, state);
		}
	}

	private void handleAction(String json) {
		// The seldara: host carries URI-escaped Base64 of a UTF-8 JSON action.
		String encodedData = Uri.decode(json);
		OfferAction action = null;
		try {
			// Any decoding or parsing failure is logged below and leaves action null.
			json = ByteString.decodeBase64(encodedData).utf8();
			action = new Moshi.Builder()
					.add(new OfferWallAdapter())
					.build()
					.adapter(OfferAction.class)
					.fromJson(json);
		} catch(IOException | RuntimeException e) {
			Seldara.log("Unable to parse " + encodedData, e);
		}
		// Parse failures and unknown action types both arrive here as null and are dropped; a
		// reward needs only the state listener.
		if(action == null || (listener == null && !(action instanceof OfferAction.RewardAction))) {
			return;
		}
		if(action instanceof OfferAction.RedirectAction) {
			OfferAction.RedirectAction redirect = (OfferAction.RedirectAction) action;
			// An empty app id means a plain link. Otherwise the store page for the app is opened
			// and the URL is handed to the API client's prefetch.
			if(TextUtils.isEmpty(redirect.appId)) {
				listener.onOpenUrl(redirect.url);
			} else {
				listener.onOpenStore(redirect.appId);
				apiClient.prefetchUrl(redirect.url);
			}
		} else if(action instanceof OfferAction.RewardAction) {
			OfferAction.RewardAction reward = (OfferAction.RewardAction) action;
			if(!usedRewards.contains(reward.hash)) {
				usedRewards.add(reward.hash);
				if(stateListener != null) {
					if(rewardValidator == null) {
						rewardValidator = new RewardValidator();
					}
					// Example: id "a1", time 1500, amount 20 and token "K3" give the message
					// "a1150020K3", which must match the hash.
					String msg = reward.id + Long.toString(reward.time) + Integer.toString(reward.amount) + token;
					if(rewardValidator.isValid(msg, reward.hash)) {
						stateListener.onReward(reward.amount);
					} else {
						Seldara.warn("Attempt to use invalid reward was blocked!");
					}
				}
			} else {
				Seldara.log("Reward " + reward.hash + " was already used");
			}
		}
	}

	/**
	 * The request URL is read only on Lollipop and later; before that the method returns false and
	 * the WebView handles every navigation itself.
	 */
	private boolean handleRequest(WebResourceRequest request) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Uri uri = request.getUrl();
			if("seldara".equals(uri.getScheme())) {
				String action = uri.getHost();
				switch(action == null ? "" : action) {
					case "close":
						if(listener != null) {
							listener.onClose();
						}
						break;
					default:
						handleAction(action);
				}
				// True keeps the WebView from navigating to the seldara: URL.
				return true;
			}
		}
		return false;
	}

	@WorkerThread
	private static String generateToken() {
		char[] characters = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
		StringBuilder token = new StringBuilder();
		Random random = new SecureRandom();
		for(int i = 0; i < 10; i++) {
			token.append(characters[random.nextInt(characters.length)]);
		}
		return token.toString();
	}

	@Nullable
	public WebView getWebView() {
		return webView;
	}

	public void setStateListener(@Nullable OfferWallStateListener stateListener) {
		this.stateListener = stateListener;
	}

	public int getState() {
		return state;
	}

	@MainThread
	public void load() {
		// Only state 0 starts a load; every other state, including -1, makes further calls do
		// nothing.
		if(state == 0) {
			changeState(1);
			Seldara.executor.submit(new Runnable() {
				@Override
				public void run() {
					boolean enabled = AppInfo.get(context).enabled;
					// The token is assigned before getWallUrl runs, so the URL request and later
					// reward checks use the same value.
					String url = enabled ? apiClient.getWallUrl(token = OfferWall.generateToken()) : null;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							int status;
							if(!enabled) {
								status = -1;
							} else {
								WebView webView = new WebView(context);
								webView.getSettings().setJavaScriptEnabled(true);
								webView.setWebChromeClient(new WebChromeClient() {
									@Override
									public void onProgressChanged(WebView webView, int progress) {
										// Whichever of this and onPageFinished fires first while
										// in state 5 publishes the WebView; the state check turns
										// the other into a no-op.
										if(state == 5 && progress >= 10) {
											OfferWall.this.webView = webView;
											changeState(6);
										}
									}
								});
								webView.setWebViewClient(new WebViewClient() {
									@Override
									public void onPageFinished(WebView webView, String url) {
										if(state == 5) {
											OfferWall.this.webView = webView;
											changeState(6);
										}
									}

									@Override
									public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
										return handleRequest(request) || super.shouldOverrideUrlLoading(webView, request);
									}
								});
								webView.loadUrl(url);
								status = 5;
							}
							// This runs in the same main-thread task as loadUrl, so the page
							// callbacks, which arrive later, already see state 5.
							changeState(status);
						}
					});
				}
			});
		}
	}

	public interface OfferWallListener {

		void onClose();

		void onOpenUrl(String url);

		void onOpenStore(String app);

	}

	public interface OfferWallStateListener extends Data.DataCallback {

		void onReward(int amount);

	}

	/**
	 * Reads the action as a flat string map and picks the subclass from its action key. It then
	 * writes the map back to JSON and parses that with a plain Moshi. Unknown actions yield null.
	 */
	public static final class OfferWallAdapter {

		@FromJson
		OfferAction fromJson(Map<String, String> value) throws IOException {
			Class<?> type;
			Moshi moshi = new Moshi.Builder()
					.build();
			switch(value.get("action")) {
				case "reward":
					type = OfferAction.RewardAction.class;
					break;
				case "redirect":
					type = OfferAction.RedirectAction.class;
					break;
				default:
					return null;
			}
			return (OfferAction) moshi.adapter(type).fromJson(moshi.adapter(Map.class).toJson(value));
		}

		@ToJson
		String toJson(OfferAction value) {
			throw new JsonDataException("Converting OfferWall to json is not supported");
		}

	}

}
