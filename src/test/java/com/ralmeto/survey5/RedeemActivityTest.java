/*
 * Drives RedeemActivity under Robolectric through the gift card list, the chains of redeem
 * dialogs, a lost session, a missing network and the navigation drawer. The static helpers turn
 * each user step into a call that returns the dialog shown next. tap opens a card's dialog, ok
 * presses a dialog's OK button, and next waits until ShadowDialog reports a dialog other than the
 * one passed in. Because of that wait, each step runs only after the reply to the previous one has
 * shown its dialog. Points spent earlier in a test carry into its later steps, which the expected
 * messages rely on.
 */
package com.ralmeto.survey5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.EditText;

import com.ralmeto.survey5.Models.GiftCard;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Servers;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {

    @BeforeClass
    public static void startServers() {
        // Runs once, before any test of this class.
        Servers.start();
    }

    /** Opens Redeem and waits for the gift card list. */
    static RedeemActivity open() throws Exception {
        // setupActivity takes the activity through create, start and resume, so the gift card
        // request is already on its way; waiting for four items lets the reply arrive.
        RedeemActivity activity = Robolectric.setupActivity(RedeemActivity.class);
        Helpers.waitUntil(() -> activity.giftCardAdapter.getItemCount() == 4);
        return activity;
    }

    /** Taps a gift card's row and returns the dialog that follows. */
    static Dialog tap(RedeemActivity activity, String id) throws Exception {
        // Read before the click so that next can tell the new dialog from one left over from an
        // earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, id);
        return next(before);
    }

    static void click(RedeemActivity activity, String id) throws Exception {
        // Cards are found by id, not by list position; an id that matches no card clicks nothing.
        for (GiftCard card : activity.arrayGiftCard) {
            if (card.getsGiftCardID().equals(id)) {
                int position = activity.arrayGiftCard.indexOf(card);
                // A row can only be clicked once the RecyclerView has laid it out and bound a view
                // holder for it.
                Helpers.waitUntil(() -> activity.rv_gift_card.findViewHolderForAdapterPosition(position) != null);
                activity.rv_gift_card.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
        }
    }

    /** Clicks OK in a dialog and returns the next dialog, once it shows. */
    static Dialog ok(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.btn_okay).performClick();
        return next(dialog);
    }

    static Dialog next(Dialog previous) throws Exception {
        // Compared by identity; if no new dialog appears, waitUntil fails the test after its
        // timeout.
        Helpers.waitUntil(() -> ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // Works only when the dialog is an android.app.AlertDialog; any other dialog throws
        // ClassCastException here.
        return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
    }

    static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void giftCardsListedAndKeyKept() throws Exception {
        RedeemActivity activity = open();
        assertEquals("PayPal", activity.arrayGiftCard.get(1).getsGiftCardName());
        assertEquals("500", activity.arrayGiftCard.get(0).getsGiftCardPoints());
        // The first reply must have left a non-empty BEARER value in the session.
        assertFalse(activity.session.getUserDetails().get("BEARER").isEmpty());
        // Card "4" is inactive, so clicking it must open no dialog at all during this test.
        click(activity, "4");
        assertNull("an inactive card does nothing", ShadowDialog.getLatestDialog());
    }

    @Test
    public void cardRedeemAsksUnverifiedUserForEmail() throws Exception {
        RedeemActivity activity = open();
        // For a user who is not yet verified, OK on card "1"'s first dialog leads to an email
        // dialog; that dialog's R.id.amount field holds the email.
        Dialog email = ok(tap(activity, "1"));
        EditText field = email.findViewById(R.id.amount);
        // An empty field sets an error on the field and sends nothing.
        email.findViewById(R.id.btn_okay).performClick();
        assertEquals("Enter Email Id", field.getError().toString());
        type(email, R.id.amount, "user at example");
        email.findViewById(R.id.btn_okay).performClick();
        assertEquals("Please enter valid Email ID", field.getError().toString());
        type(email, R.id.amount, "user@example.com");
        // Only a well-formed address gets through; the request that follows records the email and
        // verifies the user.
        assertTrue(message(ok(email)).startsWith("Your request for Amazon $5 (500 points)"));

        // Verified now: straight to the request.
        assertTrue(message(ok(tap(activity, "1"))).endsWith("0 points left."));
        assertEquals("Not enough points: you have 0.", message(ok(tap(activity, "2"))));
    }

    @Test
    public void paypalRedeemAsksForAmountAndEmailWhenUnverified() throws Exception {
        RedeemActivity activity = open();
        Dialog paypal = tap(activity, "3");
        // The PayPal dialog shows its own email field for an unverified user, so the amount and
        // the email go in together.
        assertEquals(View.VISIBLE, paypal.findViewById(R.id.edt_enter_email).getVisibility());
        type(paypal, R.id.amount, "300");
        paypal.findViewById(R.id.btn_okay).performClick();
        assertEquals("Enter Email Id", ((EditText) paypal.findViewById(R.id.edt_enter_email)).getError().toString());
        type(paypal, R.id.edt_enter_email, "user@example.com");
        // 300 of the 1000 starting points leaves 700, and the email is kept from now on.
        assertTrue(message(ok(paypal)).endsWith("user@example.com. 700 points left."));

        paypal = tap(activity, "3");
        // The user is now verified, so the email field is hidden, and 900 exceeds the 700 points
        // left.
        assertEquals(View.GONE, paypal.findViewById(R.id.edt_enter_email).getVisibility());
        type(paypal, R.id.amount, "900");
        assertEquals("Not enough points: you have 700.", message(ok(paypal)));
    }

    @Test
    public void unknownSessionLogsOut() throws Exception {
        // Stores a key the server never issued before the activity starts; commit writes it
        // synchronously, so the activity's first request sends it, and the server answers that the
        // session has expired.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("BEARER", "unknown").commit();
        RedeemActivity activity = Robolectric.setupActivity(RedeemActivity.class);
        Helpers.waitUntil(activity::isFinishing);
        // Logging out finishes the activity and leaves an empty BEARER value in the session.
        assertEquals("", activity.session.getUserDetails().get("BEARER"));
    }

    @Test
    public void noNetworkShowsConnectionDialog() {
        // A null active network marks the device as offline. The dialog is read without any wait,
        // so it must already be shown by the end of setup.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(RedeemActivity.class);
        assertEquals("No internet connection", message(ShadowDialog.getLatestDialog()));
    }

    /**
     * performIdentifierAction runs the drawer's item listener as a tap on that item would.
     * getNextStartedActivity takes the intent off the queue, so each call sees only its own.
     */
    private Intent select(RedeemActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer slides as it is drawn, which Robolectric doesn't do by itself. */
    private static void settle(RedeemActivity activity) {
        // Each pass moves the main looper clock on 100 ms and lets the drawer take one step of its
        // slide; ten passes cover a second.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        RedeemActivity activity = Robolectric.setupActivity(RedeemActivity.class);
        // The menu button toggles the drawer: the first press opens it and the second closes it.
        activity.btn_menu.performClick();
        settle(activity);
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START));
        activity.btn_menu.performClick();
        settle(activity);
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));

        assertEquals("FAQ", select(activity, R.id.nav_terms).getStringExtra("PDFType"));
        assertEquals("Privacy", select(activity, R.id.nav_privacy_policy).getStringExtra("PDFType"));
        assertEquals(CompletedOffersActivity.class.getName(), select(activity, R.id.nav_completed_offers).getComponent().getClassName());
        Intent home = select(activity, R.id.nav_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home must clear the task so that going back does not return to Redeem.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // Invite and contact start choosers; the intent inside each chooser is kept in
        // EXTRA_INTENT.
        Intent share = select(activity, R.id.nav_inviate).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Survey Rewards", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.ralmeto.survey5", select(activity, R.id.nav_rate).getDataString());
        Intent mail = select(activity, R.id.nav_contact_us).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }
}
