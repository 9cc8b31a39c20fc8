/*
 * Opened through start with the ad parcelled as the "video" extra. It loops the preview from its
 * cached file, and on the button tap reports the click through Seldara, opens the link and closes.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.seldara.android.R;
import com.seldara.android.internal.data.CachedVideoAd;

/**
 * The screen after a video: the ad's preview video, when it has one, and a button that reports
 * the click and opens the ad's store page or URL.
 */
public class EndCardActivity extends BaseActivity {

	/**
	 * CachedVideoAd writes itself to the Parcel as one JSON string, and onCreate reads it back the
	 * same way.
	 */
	public static void start(Context context, CachedVideoAd ad) {
		context.startActivity(new Intent(context, EndCardActivity.class).putExtra("video", ad));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_seldara_activity_end_card);
		// Needs the extra that start puts in. An unreadable one comes back as null.
		final CachedVideoAd ad = getIntent().getParcelableExtra("video");
		VideoView preview = findViewById(R.id.preview);
		if(ad.video.hasPreviewVideo()) {
			preview.setVideoURI(Uri.fromFile(ad.preview));
			preview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Looping is set on the MediaPlayer, which the VideoView supplies once it has
					// prepared.
					mp.setLooping(true);
				}
			});
			preview.start();
		} else {
			// GONE also removes the view's space from the layout.
			preview.setVisibility(View.GONE);
		}
		findViewById(R.id.open_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on Seldara.init having run; the report itself is sent on Seldara's
				// executor.
				Seldara.getInstance().onAdClicked(ad.video);
				// An empty or null appId uses the ad's url. Otherwise an appId such as "a.b" gives
				// the store page ending "details?id=a.b".
				String link = TextUtils.isEmpty(ad.video.appId) ? ad.video.url : "https://play.google.com/store/apps/details?id=" + ad.video.appId;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				// Finishing means Back does not return to the end card.
				finish();
			}
		});
	}

}
