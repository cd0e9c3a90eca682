/*
 * Stand-in for zxinglibrary's (com.yzq.zxinglibrary) CaptureActivity, the camera QR/bar-code
 * scanner. No camera scanning is here: the screen closes at once with RESULT_CANCELED and no
 * result (no "codedContent" extra).
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
