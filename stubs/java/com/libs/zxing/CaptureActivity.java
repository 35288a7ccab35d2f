/*
 * Stand-in for the camera QR scanner (no camera here).
 */
package com.libs.zxing;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
