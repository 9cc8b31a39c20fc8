/*
 * Robolectric tests of CompletedOffersActivity against the servers from Servers. One test checks
 * that the list fills and the back button finishes, and the other checks that an unknown session
 * key leads to logout.
 */
package com.ralmeto.survey5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class CompletedOffersActivityTest {

    /**
     * Runs once before any test of the class.
     */
    @BeforeClass
    public static void startServers() {
        Servers.start();
    }

    @Test
    public void completedOffersListed() throws Exception {
        CompletedOffersActivity activity = Robolectric.setupActivity(CompletedOffersActivity.class);
        // Waits until the adapter is set with its three items.
        Helpers.waitUntil(() -> activity.rvOffers.getAdapter() != null && activity.rvOffers.getAdapter().getItemCount() == 3);
        // Then waits until row 0 has been laid out, so its view holder exists.
        Helpers.waitUntil(() -> activity.rvOffers.findViewHolderForAdapterPosition(0) != null);
        TextView name = activity.rvOffers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.offer_name);
        assertEquals("Install and open Word Quest", name.getText().toString());
        activity.btn_back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownSessionLogsOut() throws Exception {
        // Stores the key where SessionManager reads it ("BEARER" in "session"). commit writes
        // synchronously, so the activity sees the key on creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("BEARER", "unknown").commit();
        CompletedOffersActivity activity = Robolectric.setupActivity(CompletedOffersActivity.class);
        Helpers.waitUntil(activity::isFinishing);
        // getUserDetails returns "" once the stored key is cleared, as logoutUser does.
        assertEquals("", activity.session.getUserDetails().get("BEARER"));
    }
}
