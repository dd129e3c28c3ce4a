/*
 * Stand-in for the camera barcode scanner (a device, not rebuilt here). It takes the code as
 * typed text and hands it back as the scanner does: SCAN_RESULT with RESULT_OK; Back cancels.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText code = new EditText(this);
        code.setHint("Barcode");
        code.setSingleLine();
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only SCAN_RESULT is set, whereas the ZXing scanner also returns extras such as
                // SCAN_RESULT_FORMAT.
                setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", v.getText().toString()));
                finish();
                return true;
            }
        });
        setContentView(code);
    }
}
