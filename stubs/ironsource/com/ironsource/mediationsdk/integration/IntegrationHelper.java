// Stand-in for the ironSource SDK (an ad service that is not served): only the members the app calls.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
