/*
 * Five buttons all route to one onClick, which switches on the view id. Two buttons start app
 * screens, and the other three call into the Kiwi and Seldara SDKs. As the Seldara offer wall's
 * listener, the activity receives the rewards that Seldara forwards.
 */
package com.ralmeto.survey5;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.seldara.android.internal.Seldara;
import com.seldara.android.internal.OfferWall;

import com.torbetia.sdk.KiwiOWClient;

/**
 * Home screen and launcher: opens the offer walls, a video ad and Redeem, and shows the offer
 * wall's rewards.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OfferWall.OfferWallStateListener {

    /**
     * Both values go to KiwiOWClient.init on every Kiwi tap.
     */
    private final String KIWI_API_KEY = "YOUR_KIWI_API_KEY";
    private final String KIWI_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_ironsource).setOnClickListener(this);
        findViewById(R.id.btn_kiwi).setOnClickListener(this);
        findViewById(R.id.btn_seldara_wall).setOnClickListener(this);
        findViewById(R.id.btn_seldara_video).setOnClickListener(this);
        findViewById(R.id.btn_redeem).setOnClickListener(this);
        // init builds the Seldara instance only on its first call, so a recreated activity keeps
        // the same one. It must run before onClick, because getInstance returns null until then.
        Seldara.init(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ironsource) {
            startActivity(new Intent(this, DemoActivity.class));
        } else if (id == R.id.btn_kiwi) {
            // The key and user id are set on each tap, right before the wall is shown.
            KiwiOWClient.getInstance().init(KIWI_API_KEY, KIWI_USER_ID).showOfferWall(this);
        } else if (id == R.id.btn_seldara_wall) {
            // Passing this sets the activity as Seldara's app listener, so Seldara.onReward
            // forwards amounts here from then on.
            Seldara.getInstance().showOfferWall(this);
        } else if (id == R.id.btn_seldara_video) {
            // Work runs on Seldara's executor, and the player starts on the main thread only if an
            // ad is fetched and its campaign check comes back true. Otherwise a warning is logged
            // and nothing is shown.
            Seldara.getInstance().showVideo(this);
        } else if (id == R.id.btn_redeem) {
            startActivity(new Intent(this, RedeemActivity.class));
        }
    }

    @Override
    public void onReward(int amount) {
        // The amount is formatted into the seldara_reward string.
        Toast.makeText(this, getString(R.string.seldara_reward, amount), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        // Only rewards are shown.
    }
}
