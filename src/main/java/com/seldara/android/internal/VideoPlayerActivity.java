/*
 * Plays a cached video ad full screen with a countdown, a remaining-time progress bar, a skip
 * button, and an exit button revealed after the ad's close delay; back is ignored. Completion or
 * skip reports the video finished and opens the end card with the same ad, while exit only stops
 * playback. The position survives pause and recreation, and resuming seeks back to it.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldara.android.R;
import com.seldara.android.internal.data.CachedVideoAd;

import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends BaseActivity {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoView videoView;
	private ProgressBar progressBar;
	private TextView durationText;
	private View exitButton;
	private int position;
	private CachedVideoAd ad;

	private void exit() {
		videoView.stopPlayback();
		finish();
	}

	public static void start(Context context, CachedVideoAd ad) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("video", ad);
		if(!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private void showEndCard() {
		Seldara.getInstance().onVideoFinished(ad.video);
		EndCardActivity.start(this, ad);
		finish();
	}

	private void updateProgress() {
		// An unmeasured bar is retried after the next layout. With both sides zero the perimeter
		// would be zero and the division below would throw.
		if(progressBar.getWidth() == 0 || progressBar.getHeight() == 0) {
			progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							updateProgress();
						}
					}
			);
			return;
		}
		// Example: a 100 by 100 bar gives hypot 141.4, times pi 444. A 60000 ms video then updates
		// every 135 ms, while a 5000 ms one hits the 16 ms floor.
		int perimeter = (int) (Math.hypot(progressBar.getWidth(), progressBar.getHeight()) * Math.PI);
		// Update at most once per 16 ms
		int interval = Math.max(videoView.getDuration() / perimeter, 16);
		new Runnable() {
			@Override
			public void run() {
				// The bar counts down: its max is the duration set in onPrepared and its progress
				// is the remaining time. For example, 4500 ms left shows 4 seconds.
				int time = videoView.getDuration() - videoView.getCurrentPosition();
				int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time);
				durationText.setText(Integer.toString(seconds));
				progressBar.setProgress(time);
				// The runnable runs once immediately, then reposts itself until
				// stopProgressUpdates clears the handler.
				handler.postDelayed(this, interval);
			}
		}.run();
	}

	private void stopProgressUpdates() {
		// This also cancels a pending exit button reveal, which onResume schedules again.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		//Back button is not allowed
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		);
		setContentView(R.layout.com_seldara_activity_video_player);
		exitButton = findViewById(R.id.exit_button);
		exitButton.setVisibility(View.INVISIBLE);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		ad = getIntent().getParcelableExtra("video");
		// An ad whose file is not cached closes the screen before any view is set up.
		if(!ad.isCached()) {
			finish();
			return;
		}
		durationText = findViewById(R.id.duration_text);
		progressBar = findViewById(R.id.progress);
		videoView = findViewById(R.id.video);
		videoView.setVideoURI(Uri.fromFile(ad.file));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setMax(mp.getDuration());
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showEndCard();
			}
		});
		findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndCard();
			}
		});
	}

	@Override
	protected void onPause() {
		position = videoView.getCurrentPosition();
		super.onPause();
		videoView.pause();
		stopProgressUpdates();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs before onResume, so a recreated activity seeks to the saved position.
		position = savedInstanceState.getInt("position", 0);
	}

	@Override
	protected void onResume() {
		// Only a resume from position 0 reports the start, so returning from a pause does not
		// report it again.
		if(position == 0) {
			Seldara.getInstance().onVideoStarted(ad.video);
		}
		videoView.seekTo(position);
		super.onResume();
		// closeDelay is in seconds, and a negative value never shows the exit button. Example: 5 s
		// resumed at 3200 ms leaves 1800 ms before the button slides in, while at 6000 ms it shows
		// at once.
		int delay = ad.video.closeDelay * 1000;
		if(delay >= 0) {
			delay -= position;
			if(delay <= 0) {
				exitButton.setVisibility(View.VISIBLE);
			} else {
				handler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								// On RTL layouts the button slides in from the left, otherwise
								// from the right; before API 17 the layout is treated as LTR.
								boolean isRtl = false;
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
								}
								exitButton.startAnimation(AnimationUtils.makeInAnimation(VideoPlayerActivity.this, isRtl));
								exitButton.setVisibility(View.VISIBLE);
							}
						},
						delay
				);
			}
		}
		videoView.start();
		updateProgress();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", videoView.getCurrentPosition());
	}

}
