/*
 * Shows the account's basic info (a zero-padded user ID, phone and email) and sends the user on to
 * change the phone, email or password, log out, or delete the account. Displayed values come first
 * from static Util fields and fall back to CommUtil preferences. Phone and email edits come back
 * through onActivityResult, which updates both the label and the matching Util field. Account
 * deletion uses an HttpSyncPostUtil built with mHandler and DELETE_ACCOUNT_CODE. Both logout paths
 * pass mHandler with code 2, which is PUSH_SWITCH_CODE, the case that clears the local database
 * when the status is 0.
 */
package com.rennero.ipcam.android.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.CountryBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.HashMap;
import java.util.Map;

public class PersonSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Progress dialog for the delete request; it is non-null only while that request is pending
     * and is cleared by the DELETE_ACCOUNT_CODE case in mHandler.
     */
    private ProgressDialogMesg dialogMesg;
    private TextView tv_nick_name;
    private RelativeLayout rl_phone_number;
    private TextView tv_phone_number;
    private RelativeLayout rl_email;
    private TextView tv_email;
    private RelativeLayout rl_pwd;
    private RelativeLayout rl_delete_account;
    private TextView tv_logout;
    private TextView tv_delete_account;

    /**
     * Request code for the phone and email screens; onActivityResult also compares the result code
     * with it and ignores any result whose code is 1.
     */
    private final static int ADD_PHONE_EMAIL = 1;
    /**
     * These are msg.what values switched on in mHandler; 2 is also the code passed to Util.logout
     * from both logout paths.
     */
    private final static int DELETE_ACCOUNT_CODE = 3;
    private final static int PUSH_SWITCH_CODE = 2;

    /**
     * The password is captured from Util.user_pwd when the screen is built and forwarded to
     * PwdChangeActivity, so later changes to Util.user_pwd are not seen while this activity lives.
     */
    private String old_pwd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView because window features can't be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_settings);
        bindElement();
    }

    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_common_setting);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.base_info);
        tv_nick_name = findViewById(R.id.tv_nick_name);
        rl_phone_number = findViewById(R.id.rl_phone_number);
        tv_phone_number = findViewById(R.id.tv_phone_number);
        rl_email = findViewById(R.id.rl_email);
        tv_email = findViewById(R.id.tv_email);
        rl_pwd = findViewById(R.id.rl_pwd);
        rl_delete_account = findViewById(R.id.rl_delete_account);
        tv_delete_account = findViewById(R.id.tv_delete_account);
        tv_logout = findViewById(R.id.tv_logout);

        rl_phone_number.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_pwd.setOnClickListener(this);
        rl_delete_account.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        old_pwd = Util.user_pwd;

        String user_id = CommUtil.getValueForString(this, "user_id", "");
        String user_phone = CommUtil.getValueForString(this, "user_phone", "");
        String user_email = CommUtil.getValueForString(this, "user_email", "");
        //用户ID补零到8位显示
        if (!Util.user_id.isEmpty()) {
            StringBuilder tempstr = new StringBuilder("00000000");
            tempstr.replace(7 - (Util.user_id.length() - 1), 8, Util.user_id);
            tv_nick_name.setText(tempstr.toString());
        }
        else if(!user_id.isEmpty()){
            StringBuilder tempstr = new StringBuilder("00000000");
            tempstr.replace(7-(user_id.length()-1), 8, user_id);
            tv_nick_name.setText(tempstr);
        }
        //手机号设置
        if(TextUtils.isEmpty(Util.user_phone) && user_phone.isEmpty()) {
            tv_phone_number.setText(R.string.unbind);
        }else if(!Util.user_phone.isEmpty()) {
            tv_phone_number.setText(Util.user_phone);
        }else{
            tv_phone_number.setText(user_phone);
        }
        CountryBean countryCode = Util.getCountryCodeToSharePre(this);
        //国家码不是86时隐藏手机号
        if (!countryCode.getCountrycode().equals("86")) {
            rl_phone_number.setVisibility(View.GONE);
        }
        //邮箱设置
        if(TextUtils.isEmpty(Util.user_email) && user_email.isEmpty()){
            tv_email.setText(R.string.unbind);
        }else if(!Util.user_email.isEmpty()) {
            tv_email.setText(Util.user_email);
        }else{
            tv_email.setText(user_email);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 returns before the update and before super.onActivityResult;
        // RESULT_OK (-1) and RESULT_CANCELED (0) pass through.
        if (resultCode == ADD_PHONE_EMAIL) {
            return;
        }
        if (requestCode == ADD_PHONE_EMAIL) {
            if (data != null) {
                String mode = data.getStringExtra("mode");
                String phone_emali = data.getStringExtra("phone_emali");
                // Any mode other than phone, including a missing one, is treated as email and
                // updates tv_email and Util.user_email.
                if ("phone".equals(mode)) {
                    tv_phone_number.setText(phone_emali);
                    Util.user_phone = phone_emali;
                } else {
                    tv_email.setText(phone_emali);
                    Util.user_email = phone_emali;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 删除账号
     */
    private void delete_aacount(){
        // Sends the stored token to the delete-account API; the post helper is bound to mHandler
        // with DELETE_ACCOUNT_CODE, the case that reads the reply.
        String token = Util.getSharedPre(PersonSettingsActivity.this, "token");
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("token", token);
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_USER_DELELE_ACCOUNT);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, DELETE_ACCOUNT_CODE);
        httpLoginPost.execute(mapUrl, mapParams);
        // The dialog is shown after execute and is still in time: mHandler runs on the main
        // looper, and this method runs from a click on the main thread, so the case that dismisses
        // the dialog cannot run before this method returns.
        dialogMesg = new ProgressDialogMesg(PersonSettingsActivity.this, getString(R.string.dialog_loading), false);
        dialogMesg.show();
    }

    /**
     * Handles replies on the main thread. Each case parses msg.obj as JSON text. A null obj shows
     * http_request_failed in the delete case and is ignored in the push case.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELETE_ACCOUNT_CODE:
                    // Dismisses and clears the progress dialog first, whatever the outcome, so a
                    // later delete creates a fresh one.
                    if(PersonSettingsActivity.this.dialogMesg != null) {
                        PersonSettingsActivity.this.dialogMesg.dismiss();
                        PersonSettingsActivity.this.dialogMesg = null;
                    }
                    Object delete_object = msg.obj;
                    if (delete_object != null) {
                        Gson gson = new Gson();
                        // The reply is read as a flat string map; only its status entry is used.
                        Map<String, String> delete_result = gson.fromJson(delete_object.toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        // Status 0 reports success, disconnects devices and logs out with code 2.
                        // Status -2 shows a system error. Status -3 means the token is invalid, so
                        // it disconnects and forces a logout once the user acknowledges. Any other
                        // status shows nothing.
                        if ("0".equals(delete_result.get("status"))) {
                            IoCmd.showMesg(PersonSettingsActivity.this, getString(R.string.host_delete_success));
                            HostFragment.disConnectDev();
                            Util.logout(PersonSettingsActivity.this, mHandler, 2);
                        } else if ("-2".equals(delete_result.get("status"))) {
                            IoCmd.showMesg(PersonSettingsActivity.this, getString(R.string.sys_err));
                        } else if ("-3".equals(delete_result.get("status"))) {
                            HostFragment.disConnectDev();
                            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                            dialogSingleButtonMesg.showDialog(PersonSettingsActivity.this,
                                    getText(R.string.dialog_hint).toString(),
                                    getString(R.string.the_token_overdue_invalid),
                                    getString(R.string.recode_setting_off),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogSingleButtonMesg.dismissDialog();
                                            // Code 10000 matches no case in this handler's switch.
                                            Util.logout(PersonSettingsActivity.this, mHandler, 10000);
                                        }
                                    });
                        }
                    } else {
                        IoCmd.showMesg(PersonSettingsActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                case PUSH_SWITCH_CODE:
                    Object push_switch_object = msg.obj;
                    if (push_switch_object != null) {
                        // Status 0 clears the local database via Util.delmiddb; any other status,
                        // or a null bean, leaves it as is. The return acts like break because
                        // nothing follows the switch.
                        httpResultBean<String> httpResultBean1 = new Gson().fromJson(push_switch_object.toString(), new TypeToken<httpResultBean<String>>() {}.getType());
                        if (httpResultBean1 != null) {
                            if ("0".equals(httpResultBean1.getStatus())) {
                                Util.delmiddb(PersonSettingsActivity.this);
                            } else {
                                return;
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_phone_number: {
                Intent intent_phone = new Intent(this, PhoneNumberChangeActivity.class);
                intent_phone.putExtra("mode", "phone");
                // Passes the label text, which may be the unbind placeholder when no phone is
                // bound.
                intent_phone.putExtra("msg", tv_phone_number.getText());
                startActivityForResult(intent_phone, ADD_PHONE_EMAIL);
            }
            break;
            case R.id.rl_email: {
                Intent intent_email = new Intent(this, PhoneNumberChangeActivity.class);
                intent_email.putExtra("mode", "email");
                intent_email.putExtra("msg", tv_email.getText());
                startActivityForResult(intent_email, ADD_PHONE_EMAIL);
            }
            break;
            case R.id.rl_pwd: {
                Intent intent_pwd = new Intent(this, PwdChangeActivity.class);
                // Forwards the cached password and the current labels, which may hold the unbind
                // text instead of an address.
                intent_pwd.putExtra("old_pwd", old_pwd);
                intent_pwd.putExtra("email", tv_email.getText().toString());
                intent_pwd.putExtra("phone", tv_phone_number.getText().toString());
                startActivity(intent_pwd);

            }
            break;
            // Deletion proceeds only from the confirm button; cancel just closes the dialog.
            case R.id.rl_delete_account:
                DialogMesg delete_dmesg = new DialogMesg();
                delete_dmesg.showDialog(PersonSettingsActivity.this,
                        getText(R.string.dialog_hint).toString(),
                        getText(R.string.user_delete_account_notice).toString(),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                delete_dmesg.dismissDialog();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                delete_dmesg.dismissDialog();
                                Log.i("aaaaa", "delete account");
                                delete_aacount();
                            }
                        });
                break;
            // Confirming logout disconnects devices before Util.logout, the same order as a
            // successful account deletion.
            case R.id.tv_logout:
                DialogMesg dmesg = new DialogMesg();
                dmesg.showDialog(PersonSettingsActivity.this,
                        getText(R.string.dialog_hint).toString(),
                        getText(R.string.message).toString(),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dmesg.dismissDialog();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dmesg.dismissDialog();
                                Log.i("aaaaa", "logout");
                                HostFragment.disConnectDev();
                                Util.logout(PersonSettingsActivity.this, mHandler, 2);
                            }
                        });
                break;
        }
    }
}
