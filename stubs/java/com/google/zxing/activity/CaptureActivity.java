// Stand-in for the zxing "CaptureActivity" scanner module (not a Maven artifact): the served zxing-android-embedded view previews the camera and decodes QR codes; result text in extra "RESULT".
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;

/**
 * Started for a result (extra "from" says by whom). Finishes with RESULT_OK and the decoded text
 * in extra "RESULT", or with RESULT_CANCELED when the camera cannot be opened or the user backs
 * out.
 */
public class CaptureActivity extends Activity {
    public static final String EXTRA_RESULT = "RESULT";

    private DecoratedBarcodeView scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanner = new DecoratedBarcodeView(this);
        setContentView(scanner);
        scanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        scanner.setStatusText("Point the camera at the QR code");
        scanner.decodeSingle(result -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, result.getText());
            setResult(RESULT_OK, data);
            finish();
        });
        scanner.getBarcodeView().addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
            }

            @Override
            public void previewStarted() {
            }

            @Override
            public void previewStopped() {
            }

            @Override
            public void cameraError(Exception error) {
                Toast.makeText(CaptureActivity.this, "Camera not available", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void cameraClosed() {
            }
        });
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.pause();
    }
}
