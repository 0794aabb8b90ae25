/* Stand-in for the camera QR code scanner (a device, not served by any registry): answers at
   once with the text it was given, under the "result" extra its callers read. The text comes
   from the intent extra "result", else the System property "qrcode.text"; with neither, the
   answer is RESULT_CANCELED. */
package com.welvidex.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QRCodeCaptureActivity extends Activity {
    private static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_RESULT);
        if (text == null) {
            text = System.getProperty("qrcode.text");
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        }
        finish();
    }
}
