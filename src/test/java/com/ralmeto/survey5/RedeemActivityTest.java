package com.ralmeto.survey5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {

    private Intent select(RedeemActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer slides as it is drawn, which Robolectric doesn't do by itself. */
    private static void settle(RedeemActivity activity) {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        RedeemActivity activity = Robolectric.setupActivity(RedeemActivity.class);
        activity.btn_logout.performClick();
        settle(activity);
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START));
        activity.btn_logout.performClick();
        settle(activity);
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));

        assertEquals("FAQ", select(activity, R.id.nav_terms).getStringExtra("PDFType"));
        assertEquals("Privacy", select(activity, R.id.nav_privacy_policy).getStringExtra("PDFType"));
        assertEquals(CompletedOffersActivity.class.getName(), select(activity, R.id.nav_completed_offers).getComponent().getClassName());
        Intent home = select(activity, R.id.nav_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        Intent share = select(activity, R.id.nav_inviate).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Survey Rewards", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.ralmeto.survey5", select(activity, R.id.nav_rate).getDataString());
        Intent mail = select(activity, R.id.nav_contact_us).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }
}
