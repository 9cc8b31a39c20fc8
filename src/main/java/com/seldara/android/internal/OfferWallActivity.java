/*
 * Shows the offer wall's loaded WebView full screen and acts as its listener: it closes, opens
 * links, or opens a store page for an app id.
 */
package com.seldara.android.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class OfferWallActivity extends BaseActivity implements OfferWall.OfferWallListener {

	/**
	 * Both fields are read at construction, so the wall must already have reached state 6 or the
	 * WebView is null.
	 */
	private final OfferWall offerWall = Seldara.getInstance().getOfferWall();
	private final WebView webView = offerWall.getWebView();

	@Override
	public void onClose() {
		finish();
	}

	@Override
	public void onOpenUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onOpenStore(String app) {
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + app);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public void onBackPressed() {
		if(webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		offerWall.listener = this;
		setContentView(
				webView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
		);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reloading the original URL resets the shared WebView. Detaching it from its parent lets
		// the next activity add it again.
		webView.loadUrl(webView.getOriginalUrl());
		offerWall.listener = null;
		((ViewGroup) webView.getParent()).removeView(webView);
	}

}
