/*
 * Opens the camera preview, waits for the first barcode it decodes, and returns that text to the
 * caller before closing. The preview starts in onResume, pauses in onPause and is released in
 * onDestroy, so it runs only while the screen is in front. Decoded codes arrive off the main
 * thread and are moved onto it before the result is set.
 */
package com.norrator.tonii;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norrator.view.CameraSourcePreview;

import java.io.IOException;

import base.AppBaseActivity;

/**
 * Scans one member card barcode and returns its text as "_member_code_numberXX" with RESULT_OK
 * (CardContainerActivity request 113, EditMemberCardActivity request 114).
 */
public class OneTimeScanActivity extends AppBaseActivity {
    private CameraSourcePreview cameraPreview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_time_scan);
        cameraPreview = findViewById(R.id.barcode_scanner_firebase_vision);
        // Codes arrive on the camera's thread; the first one ends the screen.
        cameraPreview.setOnBarcodeResultCallback(code -> runOnUiThread(() -> returnCode(code)));
    }

    /**
     * More codes can still arrive after the first has finished the screen; the isFinishing check
     * keeps them from replacing the result or calling finish again.
     */
    private void returnCode(String code) {
        if (isFinishing()) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("_member_code_numberXX", code));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failed start is only reported to Crashlytics; the screen then stays open with no
            // result set.
            cameraPreview.start();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onPause() {
        cameraPreview.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cameraPreview.release();
        super.onDestroy();
    }
}
