/*
 * Robolectric tests that the home buttons start the right screens, that the demo offerwall button
 * becomes usable and logs its opening, and that each document type shows its own text.
 */
package com.ralmeto.survey5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static String nextActivity(Activity activity) {
        // getNextStartedActivity takes the next queued Intent off the shadow's queue, so each call
        // consumes one start, in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeOpensEachScreen() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Each click's start is checked before the next click queues another.
        home.findViewById(R.id.btn_ironsource).performClick();
        assertEquals(DemoActivity.class.getName(), nextActivity(home));
        home.findViewById(R.id.btn_redeem).performClick();
        assertEquals(RedeemActivity.class.getName(), nextActivity(home));
    }

    @Test
    public void offerwallButtonTurnsOnOnceAvailable() throws Exception {
        DemoActivity demo = Robolectric.setupActivity(DemoActivity.class);
        final Button button = demo.findViewById(R.id.ow_button);
        // The version label is checked right after setup, before any waiting.
        assertEquals("Version stand-in", ((TextView) demo.findViewById(R.id.version_txt)).getText().toString());
        // Polls until the offerwall becomes available and the button is enabled.
        Helpers.waitUntil(() -> button.isEnabled());
        assertEquals("Show Offerwall", button.getText().toString());
        button.performClick();
        // ShadowLog keeps Log calls by tag, so the click's effect is checked through
        // DemoActivity's log.
        assertTrue(ShadowLog.getLogsForTag("DemoActivity").stream().anyMatch(log -> log.msg.equals("onOfferwallOpened")));
    }

    @Test
    public void documentsShowTheirFile() {
        // Each pair holds the PDFType extra and the start of the expected text. "Privacy" is not
        // "FAQ", so it takes the privacy branch.
        for (String[] type : new String[][] {{"FAQ", "Frequently asked questions"}, {"Privacy", "Privacy policy"}}) {
            Intent intent = new Intent().putExtra("PDFType", type[0]);
            // buildActivity with the Intent, so getIntent in onCreate carries the extra.
            PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
            assertTrue(((TextView) pdf.findViewById(R.id.pdf_text)).getText().toString().startsWith(type[1]));
        }
    }
}
