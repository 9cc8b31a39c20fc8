// Stand-in for the ironSource SDK (an ad service that is not served): only the members the app calls.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
