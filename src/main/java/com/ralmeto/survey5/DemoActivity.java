/*
 * Shows one button that opens the ironSource offerwall, and keeps its label and enabled state in
 * step with availability. onCreate builds the UI, then a background task fetches the advertiser
 * id. Back on the main thread, that id, or a fixed fallback when it is empty, becomes the user id
 * passed to initIronSource. Lifecycle events are forwarded to the SDK, and the button is refreshed
 * on resume, on pause, after init and on each availability callback. The other listener callbacks
 * only log.
 */
package com.ralmeto.survey5;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;

public class DemoActivity extends Activity implements OfferwallListener {

	private final String TAG = DemoActivity.class.getSimpleName();
	private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
	/**
	 * Used as the user id whenever no advertiser id comes back, so every such device shares this
	 * same value.
	 */
	private final String FALLBACK_USER_ID = "userId";

	private Button mOfferwallButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
	
		// validate the integration
		IntegrationHelper.validateIntegration(this);
			
		initUIElements();
		
		// Initialization waits for the advertiser id, so onResume, which runs after onCreate, sets
		// the first button state before init has finished.
		startIronSourceInitTask();
	
		// let IronSource track the network state
		IronSource.shouldTrackNetworkState(this, true);
	}

	/***
	 * Fetches the advertiser id in the background, then initiates the ironSource SDK.
	 **/
	private void startIronSourceInitTask() {		
		final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
		    @Override
		    protected String doInBackground(Void... params) {
		        // This is not the main thread
		        return IronSource.getAdvertiserId(DemoActivity.this);
		    }
		    @Override
		    protected void onPostExecute(String advertiserId) {
				// Back to the main thread
		    	String userId = advertiserId;
		    	// TextUtils.isEmpty covers both a null id and an empty one.
		    	if (TextUtils.isEmpty(advertiserId)) {
		    		userId = FALLBACK_USER_ID;
		    	}				
		    	initIronSource(APP_KEY, userId);
		    }		    
		};
		task.execute();
	}
	
	@SuppressWarnings("deprecation")
	private void initIronSource(String appKey, String userId) {
		// set the ironSource offerwall listener
		IronSource.setOfferwallListener(this);
		
	    // set the ironSource client side callbacks
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		
		// set user id
		IronSource.setUserId(userId);
		
		// The listener, client-side callbacks and user id are all set before init, so the SDK
		// starts with them in place.
		IronSource.init(this, appKey);
		
		// Refreshes the button right after init rather than waiting for the next resume or
		// availability callback.
		updateButtonsState();
	}	
	
	@Override
    protected void onResume() {
		super.onResume();
		
		IronSource.onResume(this);
		
		updateButtonsState();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		IronSource.onPause(this);
		
		updateButtonsState();
	}
	
	private void updateButtonsState() {
		handleOfferwallButtonState(IronSource.isOfferwallAvailable());		
	}
	
	private void initUIElements() {
		
		// offerwall button
		mOfferwallButton = findViewById(R.id.ow_button);		
		mOfferwallButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Checked again at tap time, because availability can change after the label was
				// last set.
				if (IronSource.isOfferwallAvailable()) {
					IronSource.showOfferwall();
				}				
			}
		});
		
		// version txt.
		TextView versionTxt = findViewById(R.id.version_txt);
		versionTxt.setText(getResources().getString(R.string.version) + " " + IronSourceUtils.getSDKVersion());
		
		
	}
	
	/**
	 * Public and posting to the UI thread, so SDK callbacks can call it from any thread. When
	 * available is true the button shows the show label in blue and is enabled; otherwise it shows
	 * the initializing label in black and is disabled.
	 */
	public void handleOfferwallButtonState(final boolean available) {
		
		final int color;
		final String text;
		if (available) {
			color = Color.BLUE;
			text = getResources().getString(R.string.show) + " " + getResources().getString(R.string.ow);
		}
		else {
			color = Color.BLACK;
			text = getResources().getString(R.string.initializing) + " " + getResources().getString(R.string.ow);
		}
		// Colour and text are computed first and captured as finals, so the runnable only applies
		// them.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				mOfferwallButton.setTextColor(color);
				mOfferwallButton.setText(text);
				mOfferwallButton.setEnabled(available);
			}
		});		
	}	
	
	@Override
	public void onOfferwallAvailable(boolean result) {
		handleOfferwallButtonState(result);		
	}
	
	@Override
	public void onOfferwallOpened() {
		Log.d(TAG, "onOfferwallOpened");
	}
	
	@Override
	public void onOfferwallShowFailed(IronSourceError error) {
		Log.d(TAG, "onOfferwallShowFailed " + error);
	}
	
	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
		Log.d(TAG, "onOfferwallAdCredited credits:" + credits + " totalCredits:" + totalCredits + " totalCreditsFlag:" + totalCreditsFlag);
		
		// Only logs the credit and returns false; nothing else handles it here.
		return false;
	}
	
	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError error) {
		Log.d(TAG, "onGetOfferwallCreditsFailed " + error);
	}
	
	@Override
	public void onOfferwallClosed() {
		Log.d(TAG, "onOfferwallClosed");
	}	
}
