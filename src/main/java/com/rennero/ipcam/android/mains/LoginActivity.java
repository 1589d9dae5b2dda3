/*
 * Takes an account name and password, picks the server region, posts the login through
 * HttpSyncPostUtil, and on success stores the user in Util's static fields and in shared
 * preferences before opening MainActivity. onCreate restores the saved name and region. setRegion
 * points HttpConfig at the China or the overseas servers. login() checks the input and sends the
 * request, and mHandler handles the reply on the main looper. LoginActivityInstance exposes the
 * live screen to other code.
 */
package com.rennero.ipcam.android.mains;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.CountryBean;
import com.rennero.ipcam.android.beans_new.UserInfo;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.HashMap;
import java.util.Map;

/**
 * Account and password login. The region row picks the server set, as on the register screen.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an older instance cannot clear a newer one.
     */
    public static LoginActivity LoginActivityInstance = null;
    /**
     * what code of the login reply; mHandler ignores every other code.
     */
    private static final int LOGIN_FLAG_CODE = 5;

    private EditText et_name, et_pwd;
    private ImageView tv_hide;
    private TextView tv_region;
    /**
     * Null when the region is unknown; each use below checks for null.
     */
    private CountryBean countryCode;
    private ProgressDialogMesg dialogMesg;

    /**
     * Bound to the main looper, so handleMessage can touch the views and start activities.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != LOGIN_FLAG_CODE) {
                return;
            }
            // The loading dialog is closed before any outcome is handled.
            if (dialogMesg != null && dialogMesg.isShowing()) {
                dialogMesg.dismiss();
                dialogMesg = null;
            }
            // Null means HttpSyncPostUtil got no reply, such as after a network error, a timeout
            // or an error status.
            if (msg.obj == null) {
                IoCmd.showMesg(LoginActivity.this, getString(R.string.http_request_failed));
                return;
            }
            // The TypeToken keeps the generic type, so data is parsed as a UserInfo.
            httpResultBean<UserInfo> mLoginResultBean = new Gson().fromJson(msg.obj.toString(),
                    new TypeToken<httpResultBean<UserInfo>>() {
                    }.getType());
            // Status "0" means success and "-2" a wrong name or password; anything else, including
            // an empty parse, is a general failure.
            String state = mLoginResultBean != null ? mLoginResultBean.getStatus() : null;
            if ("0".equals(state)) {
                // 保存用户信息
                UserInfo userInfo = mLoginResultBean.getData();
                // These static Util fields carry the logged-in user to the other screens.
                Util.user_id = String.valueOf(userInfo.getId());
                Util.user_phone = userInfo.getPhone();
                Util.user_email = userInfo.getEmail();
                Util.user_pwd = userInfo.getPwd();
                Util.user_ip = userInfo.getIp();
                Util.user_name = CommUtil.decode(userInfo.getUsername());
                Util.isgettoken = true;
                Map<String, String> userinfomap = new HashMap<String, String>();
                // The password is saved only when remember is on; otherwise any saved one is
                // blanked.
                if (Util.isrememberpw) {
                    userinfomap.put("user_pwd", Util.user_pwd);
                } else {
                    Util.saveSharedPre(LoginActivity.this, "user_pwd", "");
                }
                userinfomap.put("user_phone", Util.user_phone);
                userinfomap.put("user_email", Util.user_email);
                userinfomap.put("user_id", Util.user_id);
                userinfomap.put("token", userInfo.getToken());
                // The name is saved as typed, and onCreate uses it to fill the field next time.
                userinfomap.put("user_name", et_name.getText().toString().trim());
                CommUtil.savealluserinfoForString(LoginActivity.this, userinfomap);
                // Maps the phone number to the region's server code, only when there is a phone
                // and a region.
                if (Util.user_phone.length() > 0 && countryCode != null) {
                    CommUtil.setValueForString(LoginActivity.this, Util.user_phone, countryCode.getServercode());
                }
                Util.saveCountryCodeToSharePre(LoginActivity.this, countryCode);
                // isOversea is 0 only for the "CN" server code; a null region counts as overseas
                // (1).
                CommUtil.setValueForInt(LoginActivity.this, "isOversea", countryCode != null && "CN".equals(countryCode.getServercode()) ? 0 : 1);
                Intent intent_main = new Intent(LoginActivity.this, MainActivity.class);
                intent_main.putExtra("nickname", Util.user_name);
                startActivity(intent_main);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing keeps Back from returning to the login screen.
                finish();
            } else if ("-2".equals(state)) {
                IoCmd.showMesg(LoginActivity.this, getString(R.string.user_name_or_password_invalid));
            } else {
                IoCmd.showMesg(LoginActivity.this, getString(R.string.login_failed));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        LoginActivityInstance = this;
        et_name = (EditText) findViewById(R.id.accountName);
        et_pwd = (EditText) findViewById(R.id.accountPassword);
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tv_hide = (ImageView) findViewById(R.id.tv_hide);
        tv_hide.setTag(0);
        tv_region = (TextView) findViewById(R.id.tv_region);
        tv_hide.setOnClickListener(this);
        findViewById(R.id.ll_region).setOnClickListener(this);
        findViewById(R.id.rl_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        et_name.setText(Util.getSharedPre(this, "user_name"));

        // The saved country first, then the SIM's; the name follows the current language.
        countryCode = Util.getCountryCodeToSharePre(this);
        // The country code comes from the saved region or, failing that, from the SIM. The first
        // Util.countrys entry that contains it wins. Each entry splits on '-' into at least three
        // parts, and the third part is the name used when the language is "ch"; otherwise the name
        // comes from Util.countrysen at the same index. With no match, countryCode stays as it was
        // loaded, possibly null.
        String cc = countryCode != null ? countryCode.getServercode() : Util.getSimCountryCode(this);
        boolean is_china = DateUtils.getLangue(this).equals("ch");
        for (int i = 0; i < Util.countrys.length; i++) {
            if (Util.countrys[i].contains(cc)) {
                String[] tempcountry = Util.countrys[i].split("-");
                countryCode = new CountryBean(tempcountry[0], tempcountry[1], is_china ? tempcountry[2] : Util.countrysen[i]);
                break;
            }
        }
        setRegion(countryCode);
    }

    /**
     * login() reads HttpConfig.API_USER_LOGIN_URL only when it sends, so the region set last
     * applies to that request.
     */
    private void setRegion(CountryBean country) {
        countryCode = country;
        if (country == null) {
            // A country that is in no entry of Util.countrys: the overseas servers, as in RegisterActivity
            HttpConfig.switchToOversea();
            return;
        }
        tv_region.setText(country.getCountryname());
        if (country.getServercode().equals("CN")) {
            HttpConfig.switchToChina();
        } else {
            HttpConfig.switchToOversea();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request started for ll_region; the picker returns the chosen CountryBean
        // as the "country" extra.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setRegion(data.getParcelableExtra("country"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LoginActivityInstance == this) {
            LoginActivityInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_region:
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 100);
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPWDActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_hide:
                // The tag holds the state: 0 means the password is hidden and 1 means it is shown;
                // each tap flips it along with the icon and the transformation.
                if ((int) tv_hide.getTag() == 0) {
                    tv_hide.setTag(1);
                    tv_hide.setImageResource(R.mipmap.add_showpwd_icon);
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    tv_hide.setTag(0);
                    tv_hide.setImageResource(R.mipmap.add_hidepwd_icon);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.rl_login:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in order (name, password, network); the first that fails shows its message
     * and sends nothing.
     */
    private void login() {
        String name = et_name.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (name.isEmpty()) {
            IoCmd.showMesg(this, getString(R.string.login_account_rule));
            return;
        }
        if (pwd.isEmpty()) {
            IoCmd.showMesg(this, getString(R.string.login_pwd_empt));
            return;
        }
        if (!CommUtil.isNetworkAvailable(this)) {
            IoCmd.showMesg(this, getString(R.string.net_work_err));
            return;
        }
        Log.i("aaaa", "login:" + name);
        // Shown here and dismissed by mHandler when the reply arrives.
        dialogMesg = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
        dialogMesg.show();
        Util.saveSharedPre(this, "loignUse", "ic");
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("appkey", getPackageName());
        mapParams.put("secret", "YOUR_APP_SECRET");
        mapParams.put("name", name);
        // The password goes through AESUtil.encryptDataweb, which yields "" if encryption fails.
        mapParams.put("pwd", AESUtil.encryptDataweb(pwd));
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_USER_LOGIN_URL);
        // A form POST with no session map; the reply comes back to mHandler as LOGIN_FLAG_CODE.
        new HttpSyncPostUtil(mHandler, LOGIN_FLAG_CODE).execute(mapUrl, mapParams);
    }
}
