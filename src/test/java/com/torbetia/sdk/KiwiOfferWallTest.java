/*
 * Tests the Kiwi offer wall SDK as the app uses it: pages of offers filling a RecyclerView, an
 * offer's link, blank init values, and messages when loading fails or finds nothing. Each test
 * gets TorbeTiaActivity by letting the client start it from a host activity and then building it
 * from that intent. Robolectric only records started activities, so the screen has to be built by
 * hand.
 */
package com.torbetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static com.ralmeto.survey5.Helpers.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralmeto.survey5.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class KiwiOfferWallTest {

    @BeforeClass
    public static void startServers() {
        Servers.start();
    }

    /** Shows the wall for these values, as the app does, and opens the screen it starts. */
    static TorbeTiaActivity show(String apiKey) {
        Activity home = Robolectric.setupActivity(Activity.class);
        // init returns the client, so showOfferWall chains on it, and the intent it starts is read
        // back from the host's shadow.
        KiwiOWClient.getInstance().init(apiKey, "user-1").showOfferWall(home);
        return Robolectric.buildActivity(TorbeTiaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void wallLoadsPagesAndOpensOffers() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(com.ralmeto.survey5.R.id.btn_kiwi).performClick();
        TorbeTiaActivity wall = Robolectric.buildActivity(TorbeTiaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = wall.findViewById(R.id.kiwi_offers);
        // The first page fills the screen, whose last rows ask for the next pages.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // The sleep and the idle give any request for another page time to answer; the count must
        // still be 12, with no error toast.
        list.scrollToPosition(11);
        waitUntil(() -> list.findViewHolderForAdapterPosition(11) != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paging stops after the last page", 12, list.getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());

        TextView action = list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.kiwi_item_action);
        // The last offer's button shows its payout. A click must switch it to the clicked
        // background and open that offer's store link.
        assertEquals("110 coins", action.getText().toString());
        action.performClick();
        assertEquals(R.drawable.kiwi_action_button_clicked, shadowOf(action.getBackground()).getCreatedFromResId());
        Intent link = shadowOf(wall).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=example.offer112", link.getDataString());
    }

    @Test
    public void blankValuesAreRefused() {
        Activity home = Robolectric.setupActivity(Activity.class);
        // A whitespace-only API key and an empty user id must each make showOfferWall throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> KiwiOWClient.getInstance().init(" ", "user-1").showOfferWall(home));
        assertThrows(IllegalStateException.class, () -> KiwiOWClient.getInstance().init("YOUR_KIWI_API_KEY", "").showOfferWall(home));
    }

    @Test
    public void failedRequestAndEmptyWallShowMessages() throws Exception {
        // UNKNOWN_KEY must make the request fail and EMPTY_WALL_KEY must return no offers; each
        // case is waited on through the text of the latest toast.
        show("UNKNOWN_KEY");
        waitUntil(() -> "Offers could not be loaded. Please check your connection.".equals(ShadowToast.getTextOfLatestToast()));
        show("EMPTY_WALL_KEY");
        waitUntil(() -> "No offers right now. Please come back later.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
