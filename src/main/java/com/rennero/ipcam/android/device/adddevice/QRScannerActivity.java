/*
 * Gets a QR code text and returns it to the caller in one of three ways: live camera scanning
 * through the DecoratedBarcodeView, decoding a picture chosen from storage, or text typed by hand.
 * A fourth button returns a fixed marker instead. Every path ends in returnResult, which sets
 * RESULT_OK with the text under extra "RESULT" and finishes; until then the result stays
 * RESULT_CANCELED. A chosen picture goes from onActivityResult into DecodeTask. DecodeTask loads a
 * downsampled bitmap in the background with loadBitmap, tries two zxing binarizers in decode, and
 * reports back in onPostExecute. The camera preview runs only between onResume and onPause.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：识别设备机身/说明书上的二维码或别人分享设备的二维码。用户用摄像头对准二维码（zxingview），
 * 从相册选一张含二维码的图片（用 zxing 解码），或者直接输入二维码下面印的内容。得到的文字以 RESULT_OK 和 extra "RESULT"
 * 返回给调用界面（添加设备界面把它当设备号，设备列表把它当分享码或添加链接解析）。
 */
public class QRScannerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "QRScannerActivity";
    /**
     * Request code for the image picker; onActivityResult checks it before decoding.
     */
    private static final int req_pick_image = 1;
    /** 解码前把图片缩到长边不超过这个像素数，二维码足够清楚，也不会占太多内存 */
    private static final int MAX_DECODE_SIDE = 1024;

    private EditText et_qrcode;
    private TextView tv_qrcode_notice;
    private DecoratedBarcodeView zxingview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        initToolBar();
        tv_qrcode_notice = findViewById(R.id.tv_qrcode_notice);
        et_qrcode = findViewById(R.id.et_qrcode);
        zxingview = findViewById(R.id.zxingview);
        // Limiting the live decoder to QR_CODE means other barcode types on screen never produce a
        // result.
        zxingview.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        zxingview.setStatusText(""); // tv_qrcode_notice says what to do
        // decodeSingle delivers only the first decoded code, so the screen returns once even while
        // the camera keeps seeing the code.
        zxingview.decodeSingle(result -> returnResult(result.getText()));
        Button albumButton = findViewById(R.id.albumButton);
        albumButton.setOnClickListener(this);
        Button return_scan_result = findViewById(R.id.return_scan_result);
        return_scan_result.setOnClickListener(this);
        // 从设备列表打开时可以选"没有二维码"，设备列表收到 AIOT-no-qrcode 后打开添加方式选择
        Button btn_no_qrcode = findViewById(R.id.btn_no_qrcode);
        // Only a caller that passes extra "from" equal to "hostfragment" sees this button; any
        // other or missing value hides it.
        btn_no_qrcode.setVisibility("hostfragment".equals(getIntent().getStringExtra("from")) ? View.VISIBLE : View.GONE);
        btn_no_qrcode.setOnClickListener(this);
        // Set before anything else, so leaving by the back key or the toolbar reports cancellation
        // to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is resumed here and paused in onPause, so it runs only while the screen is in
        // front.
        zxingview.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        zxingview.pause();
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.device_scan_qrcode);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumButton: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, req_pick_image);
                break;
            }
            case R.id.return_scan_result: {
                // Surrounding spaces are trimmed, so input made only of spaces shows the hint and
                // keeps the screen open.
                String code = et_qrcode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    IoCmd.showMesg(this, getString(R.string.qr_scanner_input_hint));
                    return;
                }
                returnResult(code);
                break;
            }
            case R.id.btn_no_qrcode:
                returnResult("AIOT-no-qrcode");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker can be cancelled or return no URI, and only a real URI starts a decode.
        if (requestCode == req_pick_image && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new DecodeTask().execute(data.getData());
        }
    }

    private void returnResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("RESULT", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 在后台读图、解码；解出来就返回结果，解不出提示换一张 */
    private class DecodeTask extends AsyncTask<Uri, Void, String> {
        @Override
        protected String doInBackground(Uri... uris) {
            Bitmap bitmap = loadBitmap(uris[0]);
            if (bitmap == null) {
                return null;
            }
            return decode(bitmap);
        }

        @Override
        protected void onPostExecute(String text) {
            // The background decode can finish after the user has left; updating or finishing an
            // activity that is already finishing is skipped.
            if (isFinishing()) {
                return;
            }
            if (text == null) {
                // On failure the screen stays open with the notice changed, so the user can pick
                // another picture or use the camera.
                tv_qrcode_notice.setText(R.string.qr_scanner_not_found);
                IoCmd.showMesg(QRScannerActivity.this, getString(R.string.qr_scanner_not_found));
            } else {
                returnResult(text);
            }
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size without allocating pixels. The stream is opened a
            // second time for the real decode because the first one has already been read.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            // The sample size doubles until the long side fits; for 4000x3000, 4000/1 and 4000/2
            // are too big but 4000/4 = 1000 fits, so the bitmap decodes at about 1000x750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | SecurityException e) {
            Log.i(TAG, "read image failed: " + e);
            return null;
        }
    }

    /** 先用 HybridBinarizer，不行再用 GlobalHistogramBinarizer（对低对比度的照片有时更好） */
    private static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One int per pixel; a 1000x750 bitmap needs 750000 ints, about 3 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Luminance is computed once from the ARGB pixels, and both decode attempts reuse the same
        // source.
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // TRY_HARDER trades speed for accuracy, which costs nothing visible because this runs in
        // the background task.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            try {
                Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
                return result.getText();
            } catch (NotFoundException e2) {
                // Null means neither binarizer found a code; onPostExecute turns it into the
                // not-found notice.
                return null;
            }
        }
    }
}
