package com.seldara.android.internal;

import android.app.Activity;

/**
 * The plain activity that the SDK's screens extend.
 */
public class BaseActivity extends Activity {
}
