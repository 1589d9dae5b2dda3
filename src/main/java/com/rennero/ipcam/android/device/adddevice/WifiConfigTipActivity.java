/*
 * Shows an animated setup tip, then starts WifiConfigOne for a result, passing on the "from_index"
 * and optional "_did" extras it received. The layout image's drawable runs as a frame animation
 * only while the screen is resumed. A RESULT_OK under req_code_qrcode is forwarded to this
 * screen's caller and the screen closes, and a camera permission grant opens a QR scanner.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

public class WifiConfigTipActivity extends AppCompatActivity implements View.OnClickListener {
	private Toolbar toolbar;
	private TextView tv_title;
	private Button btn_next;

	private ImageView setup_image;
	private AnimationDrawable cameraBlinkAnimation;

	private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 0x4;// 获取相机权限请求码
	private final int req_code_qrcode = 0;// 二维码
	/**
	 * Device id from the "_did" extra; it is null when the extra is absent, and then it is not
	 * forwarded.
	 */
	private String did;
	/**
	 * Defaults to 0 when the extra is missing; it is forwarded unchanged to the next step.
	 */
	private int from_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_config_tip);
		initToolBar();
		did = getIntent().getStringExtra("_did");
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		setup_image = (ImageView) findViewById(R.id.setup_image);
		// The layout must give this ImageView an AnimationDrawable, or the cast throws
		// ClassCastException.
		cameraBlinkAnimation = (AnimationDrawable) setup_image.getDrawable();
		from_index = getIntent().getIntExtra("from_index", 0);
		Log.i("aaaa", "from_index" + from_index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The animation starts on each return to the foreground, and the isRunning check avoids
		// restarting an animation that is already playing.
		if (this.cameraBlinkAnimation != null
				&& !this.cameraBlinkAnimation.isRunning()) {
			this.cameraBlinkAnimation.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping it while paused keeps frames from cycling when the screen is not visible.
		if (this.cameraBlinkAnimation != null
				&& this.cameraBlinkAnimation.isRunning()) {
			this.cameraBlinkAnimation.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");        // 设置标题为空字符串,去掉app默认的标题
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 使用自定义方式在Toolbar居中显示标题栏
		tv_title.setText(R.string.wifi_setup_device);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is shared by the next step and the scanner; cancelled or other results
		// leave this screen open.
		if (requestCode == req_code_qrcode && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				Intent intent = new Intent(WifiConfigTipActivity.this, WifiConfigOne.class);
				intent.putExtra("from_index", from_index);
				// Only a non-null id is added, so the next screen sees no "_did" extra rather than
				// a null one.
				if (did != null) {
					intent.putExtra("_did", did);
				}
				startActivityForResult(intent, req_code_qrcode);
				break;
			default:
				break;
		}
	}

	/**
	 * The result comes back under req_code_qrcode, so onActivityResult handles it like the next
	 * step's result.
	 */
	private void startQrcodeActivity() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setClassName(getApplicationContext(), "com.google.zxing.activity.CaptureActivity");
		it.putExtra("from", "wifi_config_tip");
		startActivityForResult(it, req_code_qrcode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
				// An empty grantResults array counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startQrcodeActivity();
				} else {
					IoCmd.showMesg(WifiConfigTipActivity.this, "您拒绝了应用请求摄像头的权限");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
