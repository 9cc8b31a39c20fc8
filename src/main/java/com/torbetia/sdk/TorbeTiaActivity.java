/*
 * While alive, the activity is the inner client's listener, and it clears that in onDestroy so a
 * destroyed screen gets no pages. Pages arrive off the main thread and are moved onto it before
 * the adapter is touched. The adapter receives this activity and calls back for taps and the next
 * page.
 */
package com.torbetia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.util.List;

/**
 * The offerwall screen: offers page by page, the next page asked for near the end of the list.
 */
public class TorbeTiaActivity extends Activity implements ClientListener, OnOfferClickListener {

    private OffersAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiwi_activity_wall);
        RecyclerView list = findViewById(R.id.kiwi_offers);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OffersAdapter(this);
        list.setAdapter(mAdapter);
        // Registered after mAdapter exists, since callbacks use it.
        KiwiOWClientInner.getInstance().setListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so nothing is delivered to the finishing activity.
        KiwiOWClientInner.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onItemsAdded(List<OfferAd> all, final List<OfferAd> added, final String currency, final int error) {
        // Runs on the main thread, because the adapter and Toast must not be touched from the
        // caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updated before new rows are added; the {$AMOUNT} in the text is filled per
                // offer.
                mAdapter.updateActionString(currency);
                // added is null on a network error. all is not used here, since pages are appended
                // one by one.
                if (added != null) {
                    mAdapter.addAll(added);
                }
                if (error != 0) {
                    // Error 1 shows the network message, and any other non-zero value, such as 2,
                    // shows the no-offers message.
                    Toast.makeText(TorbeTiaActivity.this, error == 1 ? R.string.kiwi_network_error : R.string.kiwi_no_offers, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onOfferClicked(OfferAd offer) {
        // Opens the offer's link with whatever app handles ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getLink())));
    }

    @Override
    public void loadNextPage() {
        KiwiOWClientInner.getInstance().loadNext();
    }
}
