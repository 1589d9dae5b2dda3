/*
 * Collects the Wi-Fi name and password the camera should join and hands them to the next setup
 * screen. onResume fills the name field from the phone's current connection unless the user has
 * typed something else, which autoSsid tracks. The start button encodes both values with
 * buildSsidPwd and opens the QR or sound screen depending on from_index. The Bluetooth entry first
 * checks BLE support and, on Android 12 and later, runtime permissions, then continues in
 * onRequestPermissionsResult. When any of these screens returns RESULT_OK, the result is passed up
 * unchanged and this screen closes.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

/**
 * 配网第一步：填要让摄像头连的 Wi-Fi 名称和密码（名称默认取手机当前连着的 Wi-Fi）。
 * 下一步按 WifiConfigTipActivity 传来的 from_index 走：1 是二维码配网（ScanQRCodeActivity，
 * 把 Wi-Fi 信息生成二维码给摄像头扫），0 是声波配网（WifiConfigSetActivity）；两者都收 extra
 * "SSID_PWD"（标准 Wi-Fi 二维码文本 "WIFI:T:WPA;S:名称;P:密码;;"）和 "_did"。
 * 另可走蓝牙配网（adddevicewithbluetoochActivity，收 "ssid"、"pwd"）。
 * 后面的界面加好设备返回 RESULT_OK 时，原样交回给上一层并关闭。
 */
public class WifiConfigOne extends AppCompatActivity implements View.OnClickListener {

    /**
     * One request code serves all three next screens, so onActivityResult treats their results the
     * same way.
     */
    private static final int req_wifi_config = 0;
    private static final int REQUEST_CODE_ASK_BLUETOOTH_PERMISSIONS = 41;

    private EditText et_ssid;
    private EditText et_wifi_pwd;
    /**
     * Any value other than 1, including a missing extra, leads to the sound screen.
     */
    private int from_index = 0;
    private String did;
    /** 自动填进去的名称；用户改过就不再用手机当前的 Wi-Fi 覆盖 */
    private String autoSsid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_one);
        initToolBar();
        from_index = getIntent().getIntExtra("from_index", 0);
        did = getIntent().getStringExtra("_did");
        et_ssid = findViewById(R.id.et_ssid);
        et_wifi_pwd = findViewById(R.id.et_wifi_pwd);
        TextView tv_switch_wifi = findViewById(R.id.tv_switch_wifi);
        tv_switch_wifi.setOnClickListener(this);
        Button start_wifi_config = findViewById(R.id.start_wifi_config);
        start_wifi_config.setOnClickListener(this);
        TextView bluetooch_title = findViewById(R.id.bluetooch_title);
        bluetooch_title.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从系统 Wi-Fi 设置回来时换成新连上的 Wi-Fi
        String ssid = currentSsid();
        String shown = et_ssid.getText().toString();
        // The field is overwritten only when it is empty or still holds the last auto-filled name.
        // For example, with autoSsid "Home" and a typed "Office", coming back connected to "Guest"
        // leaves "Office" in place.
        if (!TextUtils.isEmpty(ssid) && (shown.isEmpty() || shown.equals(autoSsid))) {
            et_ssid.setText(ssid);
            autoSsid = ssid;
        }
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.wifi_setup_device);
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
            case R.id.tv_switch_wifi:
                // The new network chosen in system settings is picked up by onResume on return.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.start_wifi_config: {
                String ssid = et_ssid.getText().toString();
                // Names made only of spaces are rejected, but a valid name is passed exactly as
                // typed, without trimming.
                if (ssid.trim().isEmpty()) {
                    IoCmd.showMesg(this, getString(R.string.wifi_config_ssid_empty));
                    return;
                }
                // The 5 GHz warning shows only while the field holds the phone's own network,
                // because only then does the current frequency describe that network. It warns but
                // does not stop the flow.
                if (ssid.equals(autoSsid) && isOn5GHz()) {
                    IoCmd.showMesg(this, getString(R.string.wifi_config_5g_notice));
                }
                // The password is not trimmed, so leading or trailing spaces become part of the QR
                // text.
                Intent intent = new Intent(this, from_index == 1 ? ScanQRCodeActivity.class : WifiConfigSetActivity.class);
                intent.putExtra("SSID_PWD", buildSsidPwd(ssid, et_wifi_pwd.getText().toString()));
                if (did != null) {
                    intent.putExtra("_did", did);
                }
                startActivityForResult(intent, req_wifi_config);
                break;
            }
            case R.id.bluetooch_title: {
                // Without BLE support the user gets a message and is never asked for permissions.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    IoCmd.showMesg(this, getString(R.string.wifi_config_bluetooch_not_available));
                    return;
                }
                String ssid = et_ssid.getText().toString();
                if (ssid.trim().isEmpty()) {
                    IoCmd.showMesg(this, getString(R.string.wifi_config_ssid_empty));
                    return;
                }
                // Android 12 起扫描和连接蓝牙要用户先允许，允许了再进蓝牙配网
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                    // After the prompt the flow continues in onRequestPermissionsResult, which
                    // calls startBluetoothConfig when both permissions are granted.
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                            REQUEST_CODE_ASK_BLUETOOTH_PERMISSIONS);
                    return;
                }
                startBluetoothConfig();
                break;
            }
            default:
                break;
        }
    }

    private void startBluetoothConfig() {
        Intent intent = new Intent(this, adddevicewithbluetoochActivity.class);
        // Bluetooth setup gets the raw name and password as separate extras, not the WIFI: text.
        intent.putExtra("ssid", et_ssid.getText().toString());
        intent.putExtra("pwd", et_wifi_pwd.getText().toString());
        if (did != null) {
            intent.putExtra("_did", did);
        }
        startActivityForResult(intent, req_wifi_config);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_ASK_BLUETOOTH_PERMISSIONS) {
            return;
        }
        // A single denial is enough to abort with a message; both permissions must be granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                IoCmd.showMesg(this, getString(R.string.wifi_config_bluetooch_permission_reject));
                return;
            }
        }
        // An empty result array, as from an interrupted request, neither shows the message nor
        // starts setup.
        if (grantResults.length > 0) {
            startBluetoothConfig();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed next screen leaves this one open so the user can try another
        // method.
        if (requestCode == req_wifi_config && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Wi-Fi 二维码文本（zxing 的 WIFI: 格式）：\ ; , : " 前加反斜杠；没有密码时 T:nopass。
     */
    private static String buildSsidPwd(String ssid, String pwd) {
        // Example: name "My;Net" and password "a:b" give "WIFI:T:WPA;S:My\;Net;P:a\:b;;", and name
        // "Home" with no password gives "WIFI:T:nopass;S:Home;;".
        StringBuilder sb = new StringBuilder("WIFI:T:");
        sb.append(pwd.isEmpty() ? "nopass" : "WPA");
        sb.append(";S:").append(escape(ssid)).append(';');
        if (!pwd.isEmpty()) {
            sb.append("P:").append(escape(pwd)).append(';');
        }
        // The extra ';' closes the whole record after the last field's own terminator.
        return sb.append(';').toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            // A backslash is escaped too, so a literal backslash in a name or password is not read
            // as an escape for the next character.
            if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private WifiInfo wifiInfo() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns null when the Wi-Fi service is unavailable; both callers treat null as not
        // connected.
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** 手机当前连着的 Wi-Fi 名称；没连或拿不到（没有定位权限时系统给 "&lt;unknown ssid&gt;"）为空串 */
    private String currentSsid() {
        WifiInfo info = wifiInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // Android wraps a readable SSID in double quotes, so the quoted name "Home" comes back as
        // Home. Unquoted values are returned as they are unless they are the unknown placeholder.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    private boolean isOn5GHz() {
        WifiInfo info = wifiInfo();
        // getFrequency reports MHz, so a 2.4 GHz channel such as 2437 stays below 4900 and a 5 GHz
        // channel such as 5180 is above it.
        return info != null && info.getFrequency() > 4900;
    }
}
