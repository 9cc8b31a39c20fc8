/*
 * Lets tests wait for work that finishes off the main thread: each pass runs the main looper's
 * queued tasks and then checks the condition.
 */
package com.ralmeto.survey5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a background call's result has arrived. */
public class Helpers {
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Gives up after 1500 passes of at least 20 ms each, about 30 seconds, failing with "timed
        // out" unless one last check passes.
        assertTrue("timed out", condition.call());
    }
}
