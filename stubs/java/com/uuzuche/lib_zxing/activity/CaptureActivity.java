/* Stand-in for lib_zxing's camera scanner (a device, not served): there is no camera to scan with, so it closes with no result. */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once; lib_zxing's opens the camera to scan.
        finish();
    }
}
