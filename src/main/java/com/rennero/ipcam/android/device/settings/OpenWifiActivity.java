/*
 * Lets the user name and secure a phone Wi-Fi hotspot, then switch it on or off with one button.
 * Checkbox presses record the chosen security mode in wifi_mode (0 open, 1 WPA, 2 WPA2, -1 until a
 * box is pressed) and uncheck the other two boxes, so the boxes act like radio buttons. A button
 * press checks the name and password, then flips hotspotOn and the button label. It then calls
 * openWifi, which builds a WifiConfiguration for the mode and invokes the hidden setWifiApEnabled
 * through reflection. If that returns false, the flip and the label are rolled back.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.lang.reflect.Method;

public class OpenWifiActivity extends AppCompatActivity implements View.OnClickListener{
private EditText et_wifi_name,et_wifi_pwd;
    private CheckBox cd_no_pwd,cd_wpa,cd_wpa2;
    private Button btn_open_wifi;
    private WifiManager wifiManager;
    private WifiConfiguration wcfg;
    /**
     * -1 means no security box has been pressed. In that case the 8-character check in onClick is
     * skipped, and openWifi matches none of its mode branches, so it sends a configuration with
     * only the SSID and cleared bit sets.
     */
    private int wifi_mode=-1;
    /**
     * Holds the state the last press asked for, not the hotspot state read from the system. It
     * decides whether the next press switches on or off and which label the button shows.
     */
    private boolean hotspotOn=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_wifi);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bindElement();
    }
    private void bindElement(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("打开wifi热点");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_wifi_name = (EditText) findViewById(R.id.et_wifi_name);
        et_wifi_pwd = (EditText) findViewById(R.id.et_wifi_pwd);
        cd_no_pwd = (CheckBox) findViewById(R.id.cd_no_pwd);
        cd_wpa = (CheckBox) findViewById(R.id.cd_wpa);
        cd_wpa2 = (CheckBox) findViewById(R.id.cd_wpa2);
        btn_open_wifi = (Button) findViewById(R.id.btn_open_wifi);
        // One listener, this activity, serves the button and all three checkboxes, and onClick
        // dispatches on the view id.
        btn_open_wifi.setOnClickListener(this);
        cd_no_pwd.setOnClickListener(this);
        cd_wpa.setOnClickListener(this);
        cd_wpa2.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_wifi:
                String name =et_wifi_name.getText().toString();
                String pwd=et_wifi_pwd.getText().toString();
                // An empty name, or a password too short for WPA/WPA2, ends a press that switches
                // the hotspot on without toggling. Switching off needs neither.
                if (!hotspotOn && TextUtils.isEmpty(name))
                {
                    IoCmd.showMesg(OpenWifiActivity.this,"wifi名字为空");
                    break;
                }
                // An empty password only raises a notice and does not end the press. With mode 0
                // or no mode, the hotspot still toggles; with modes 1 and 2, the length check
                // below stops a press that switches on.
                if (TextUtils.isEmpty(pwd))
                {
                    IoCmd.showMesg(OpenWifiActivity.this,"wifi密码为空");
                }
                if (!hotspotOn && (wifi_mode == 1 || wifi_mode == 2) && pwd.length() < 8)
                {
                    IoCmd.showMesg(OpenWifiActivity.this,"wifi密码至少8位");
                    break;
                }
                // State and label are flipped before the system call so the label shows the
                // requested state; if openWifi reports failure, both are flipped back below.
                hotspotOn=!hotspotOn;
                // onClick already runs on the UI thread, so runOnUiThread executes this runnable
                // immediately instead of queuing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hotspotOn)
                        {
                            btn_open_wifi.setText("关闭热点");                        }
                        else
                        {
                            btn_open_wifi.setText("打开热点");
                        }
                    }
                });



                // openWifi receives the already-flipped value, so true means switch on. Example:
                // with the hotspot off, a press sets hotspotOn to true and shows the close label;
                // if setWifiApEnabled returns false or throws, hotspotOn goes back to false, the
                // open label returns, and a failure notice appears.
                if (!openWifi(hotspotOn,name,pwd,wifi_mode))
                {
                    hotspotOn=!hotspotOn;
                    btn_open_wifi.setText(hotspotOn ? "关闭热点" : "打开热点");
                    IoCmd.showMesg(OpenWifiActivity.this,"热点设置失败");
                }
                break;
            case R.id.cd_no_pwd:
                // Each checkbox press sets the mode even when that press unchecks the box, so
                // wifi_mode holds the last box touched, which may not be a checked one.
                wifi_mode=0;
                type=WifiSecurityType.WIFICIPHER_NOPASS;
                cd_wpa.setChecked(false);
                cd_wpa2.setChecked(false);
                break;
            case R.id.cd_wpa:
                wifi_mode=1;
                type=WifiSecurityType.WIFICIPHER_WPA;
                cd_no_pwd.setChecked(false);
                cd_wpa2.setChecked(false);
                break;
            case R.id.cd_wpa2:
                wifi_mode=2;
                type=WifiSecurityType.WIFICIPHER_WPA2;
                cd_no_pwd.setChecked(false);
                cd_wpa.setChecked(false);
                break;
            default:
                break;
        }
    }
    WifiSecurityType type;
    public enum WifiSecurityType {
        WIFICIPHER_NOPASS, WIFICIPHER_WPA, WIFICIPHER_WPA2,
    }
    /**
     * Turns the Wi-Fi hotspot on when {@code enable} is true and off when it is false,
     * via the hidden setWifiApEnabled method.
     *
     * @param enable   true to enable the hotspot, false to disable it
     * @param wifiMode 0 = open, 1 = WPA, 2 = WPA2
     * @return the result of setWifiApEnabled, or false on failure
     */
    private boolean  openWifi(boolean enable, String wifiName, String wifiPwd, int wifiMode) {
        String ssid = wifiName;
        Method method = null;
        // Station Wi-Fi is turned off only when starting the hotspot; switching the hotspot off
        // does not turn station Wi-Fi back on.
        if (enable) {
            wifiManager.setWifiEnabled(false);
        }
        String name = ssid;
        WifiConfiguration wcfg = new WifiConfiguration();
        wcfg.SSID = new String(name);
        wcfg.networkId = 1;
        // All bit sets are cleared so that only the flags set by the matching mode branch remain.
        wcfg.allowedAuthAlgorithms.clear();
        wcfg.allowedGroupCiphers.clear();
        wcfg.allowedKeyManagement.clear();
        wcfg.allowedPairwiseCiphers.clear();
        wcfg.allowedProtocols.clear();
        if (wifiMode == 0) {
            // 加密类型
            wcfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // Open mode uses no key management and an empty first WEP key, so no password is
            // configured.
            wcfg.wepKeys[0] = "";
            wcfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wcfg.wepTxKeyIndex = 0;
        } else if (wifiMode == 1) {
            // preSharedKey is set only for passwords of at least 8 characters; a shorter one
            // leaves it unset, and the button handler blocks that case when switching on.
            if (wifiPwd != null && wifiPwd.length() >= 8) {
                wcfg.preSharedKey = wifiPwd;
            }
            //加密类型
            wcfg.hiddenSSID = false;
            wcfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // WPA mode allows both TKIP and CCMP as group and pairwise ciphers over the WPA
            // protocol.
            wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wcfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wcfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wcfg.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wcfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else if (wifiMode == 2) {
            if (wifiPwd != null && wifiPwd.length() >= 8) {
                wcfg.preSharedKey = wifiPwd;
            }
            //加密类型
            wcfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // WPA2 mode enables both the WPA and RSN protocols and both cipher suites, with the
            // key-management bit set below.
            wcfg.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wcfg.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            // KeyMgmt.WPA2_PSK (hidden in the public SDK)
            wcfg.allowedKeyManagement.set(4);
            wcfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wcfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wcfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        }

        boolean succeeded=false;
        try {
            // The method is looked up at run time. If it is missing or inaccessible, or if the
            // call throws, the exception is printed and succeeded stays false.
            method = wifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
            // The returned Boolean is unboxed; a null return would throw inside the try and also
            // leave false.
            succeeded=(Boolean) method.invoke(wifiManager, wcfg, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeeded;
    }

}
