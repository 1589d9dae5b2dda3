/*
 * Runs the screen that changes, or first binds, the account's phone number or email address,
 * checked by one-time codes. When a bound value is passed in, step one sends a code to that value
 * and checks it; the first panel then slides away, and step two checks that the new value is free,
 * sends a code to it, checks that code and posts the change, returning mode and new value as the
 * activity result. Each HTTP call hands mHandler and a message code to HttpSyncPostUtil, and the
 * matching switch branch parses the JSON reply with Gson and branches on its status string. The
 * fields flag, isGetVFcode, sid and new_phone_number carry the flow between clicks and replies,
 * while CountdownManager holds the resend countdown and reports back through the listener methods.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.CountryBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.CountdownManager;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.CountryCodeActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户个人资料邮箱手机号码修改相关界面
 */
public class PhoneNumberChangeActivity extends AppCompatActivity implements View.OnClickListener, CountdownManager.OnCountdownListener {
    private TextView tv_title;
    /**
     * Shared instance from CountdownManager.getInstance; this activity is passed as both the
     * Context and the listener to startCountdown and restoreCountdown. back(), the successful
     * change reply and onDestroy all clear it, and onPause stops it.
     */
    private CountdownManager countdownManager;

    /**
     * Message code for the handler's self-rescheduling one-second tick; each tick posts the next
     * one until TIMER reaches 0. TIMER below it is static, so one value is shared by every
     * instance of this activity, and it is also written by onCountdownUpdate, onCountdownFinished,
     * back() and the step-one get-code click.
     */
    private static final int TIMER_CODE = 1;// 60秒倒计时
    /**
     * 倒计时时间
     */
    private static int TIMER = 60;

    /**
     * Guards against duplicate requests. It is set just before an account check or a code request
     * goes out. It is cleared on failed replies, on invalid input in getVfCode, when the countdown
     * finishes and after step one passes. While it is true, neither get-code button sends a
     * request.
     */
    private boolean isGetVFcode = false;// 是否正在获取验证码

    /**
     * Like the other request codes here, passed to HttpSyncPostUtil together with mHandler. The
     * reply arrives as a Message with this what, and the string form of its obj is parsed as JSON.
     */
    private static final int USER_VFCODE_CODE = 2;// 获取验证码

    private static final int CHECK_VFCODE = 3; // 校验验证码

    private static final int CHNAGE_FLAG = 4;// 修改手机号或邮箱

    private static final int CHECK_ACCOUNT_CODE = 5;// 检查新账号是否已被绑定

    private Button btn_next;// 下一步

    private Button btn_get_vfcode;// 获取验证码

    /**
     * Get-code button on the second panel, for the new value. The countdown callbacks update this
     * button instead of btn_get_vfcode whenever flag is not 1.
     */
    private Button btn_get_vfcode1;

    private Button btn_sure;// 确定

    private TextView tv_old_msg;// 原邮箱或者电话

    private TextView tv_tishi;// 提示

    /**
     * Currently bound value from the "msg" extra. If it is empty or equals the unbind string,
     * nothing is bound yet and step one is skipped. changMsg has a parameter with the same name
     * that hides this field inside that method.
     */
    private String msg;// 原邮箱或者电话

    private EditText et_vfcode_in;// 旧的邮箱或手机验证码

    private EditText et_vfcode1;// 新的邮箱或手机验证码

    private EditText et_new_phone_number;// 新的邮箱或手机

    private ProgressDialogMesg progress_dialog = null;// 弹出框

    /**
     * Taken from the "mode" extra and compared with "phone" and "email". bindElement and changMsg
     * treat any value other than "phone" as email.
     */
    private String mode;// 标识是邮箱还是电话

    /**
     * Set from the data of a successful send reply; checkVfcode posts the latest value next to the
     * typed code, and each later successful send replaces it.
     */
    private String sid;// 验证码id

    private LinearLayout ll_region;

    /**
     * Region used for phone numbers. It is loaded from shared preferences, or else matched from
     * the SIM country, and is replaced by the CountryCodeActivity result. It stays null if neither
     * source matches, and then phone-number actions stop with a region prompt.
     */
    private CountryBean countryCode = null;

    /**
     * The value the current code was requested for: the bound value on step one and the typed new
     * value on step two. CHECK_VFCODE submits it, CHNAGE_FLAG returns it, and btn_sure requires
     * the field's current text to equal it.
     */
    private String new_phone_number;

    private TextView tv_region;

    /**
     * ll_first is the panel that checks the bound value and ll_sconde the panel for entering and
     * checking the new value; showChangPwdAnimation swaps them.
     */
    private LinearLayout ll_first, ll_sconde;

    /**
     * 1 while the bound value is being checked, 2 on the new-value step. It picks which get-code
     * button the countdown updates, and whether a passed code check moves panels or submits the
     * change. It becomes 2 in bindElement when nothing is bound, or when CHECK_ACCOUNT_CODE
     * returns status "-3".
     */
    private int flag = 1; //重新判断手机与邮箱新密码界面的标识字段or获取修改新邮箱或手机的验证码的标识字段


    /**
     * Bound to the main looper, so every branch below runs on the UI thread and can touch views
     * and dialogs directly. Util.logout also posts its reply here, under code 10000.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_CODE:
                    // Trace from TIMER 60: each pass subtracts one and shows the number, so the
                    // button reads "59s", "58s" and so on, with a new tick one second later. The
                    // pass that brings TIMER to 0 shows "0s", then at once restores the label,
                    // re-enables the button, clears isGetVFcode and resets TIMER to 60.
                    TIMER--;
                    // 倒计时小于0将获取验证码的按钮显示出来，否则进行倒计时显示
                    if (flag == 1) {
                        btn_get_vfcode.setText(TIMER + "s");
                        if (TIMER > 0) {
                            Message msgMessage = mHandler.obtainMessage(TIMER_CODE);
                            mHandler.sendMessageDelayed(msgMessage, 1000);
                            btn_get_vfcode.setEnabled(false);
                        } else {
                            isGetVFcode = false;
                            btn_get_vfcode.setEnabled(true);
                            btn_get_vfcode.setText(R.string.get_vf_code);
                            TIMER = 60;
                        }
                    } else {
                        btn_get_vfcode1.setText(TIMER + "s");
                        if (TIMER > 0) {
                            Message msgMessage = mHandler.obtainMessage(TIMER_CODE);
                            mHandler.sendMessageDelayed(msgMessage, 1000);
                            btn_get_vfcode1.setEnabled(false);
                        } else {
                            isGetVFcode = false;
                            btn_get_vfcode1.setEnabled(true);
                            // When the second panel's count ends, both buttons get their label
                            // back, not only the one being counted.
                            btn_get_vfcode.setText(R.string.get_vf_code);
                            btn_get_vfcode1.setText(R.string.get_vf_code);
                            TIMER = 60;
                        }
                    }

                    break;
                case USER_VFCODE_CODE:
                    Object vfSendObj = msg.obj;
                    // The loading dialog is closed before parsing, so it goes away on every
                    // outcome, including a missing reply.
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (vfSendObj != null) {

                        // A null parse result leaves the status null, which matches none of the
                        // statuses below and only clears isGetVFcode.
                        httpResultBean<String> mCheckVFCodeResult = new Gson().fromJson(vfSendObj.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        String userVFCodeError = mCheckVFCodeResult != null ? mCheckVFCodeResult.getStatus() : null;
                        if ("0".equals(userVFCodeError)) {
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.vf_send_ok));
                            // The returned code id is kept for checkVfcode, and the resend
                            // countdown starts with this activity as listener.
                            sid = mCheckVFCodeResult.getData();
                            countdownManager.startCountdown(PhoneNumberChangeActivity.this, PhoneNumberChangeActivity.this);
                        } else {
                            isGetVFcode = false;
                            // Any non-zero status allows a new request. "-2" and "-4" show the
                            // account-format message, "-3" says requests are too frequent, and
                            // "-6" shows the phone-rule dialog. Other statuses show nothing.
                            if ("-2".equals(userVFCodeError) || "-4".equals(userVFCodeError)) {
                                IoCmd
                                        .showMesg(PhoneNumberChangeActivity.this,
                                                PhoneNumberChangeActivity.this.getString(R.string.login_account_rule));
                            } else if ("-3".equals(userVFCodeError)) {
                                IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                        PhoneNumberChangeActivity.this.getString(R.string.get_verify_code_too_frequent));
                            } else if ("-6".equals(userVFCodeError)) {
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg
                                        .createDialogConfig();
                                dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this,
                                        PhoneNumberChangeActivity.this.getString(R.string.dialog_hint),
                                        PhoneNumberChangeActivity.this.getString(R.string.phone_rule),
                                        PhoneNumberChangeActivity.this.getString(R.string.recode_setting_off),
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dialogSingleButtonMesg.dismissDialog();
                                            }
                                        });
                            }

                        }
                    } else {
                        // No reply object means the request itself failed, so only the generic
                        // request-failure message is shown.
                        isGetVFcode = false;
                        IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                PhoneNumberChangeActivity.this.getString(R.string.http_request_failed));
                    }
                    break;

                case CHECK_VFCODE:
                    Object vfCode_object = msg.obj;
                    if (vfCode_object != null) {

                        httpResultBean<String> mCheckVFCodeResult = new Gson().fromJson(vfCode_object.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        // Status mapping for this reply: "-6" is an invalid code, "-7" is a
                        // timed-out code, "-2" and "-3" are an expired code, and "-4" is a wrong
                        // code. Other non-zero statuses close the dialog without a message.
                        String checkError = mCheckVFCodeResult != null ? mCheckVFCodeResult.getStatus() : null;
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            // On "0" the dialog stays open, because the step-two path goes on into
                            // changMsg and the CHNAGE_FLAG reply closes it; step one closes it
                            // itself below.
                            if (!"0".equals(checkError)) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                        }
                        if ("-6".equals(checkError)) {
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.vf_code_invalid));
                        } else if ("-7".equals(checkError)) {
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.vf_code_over_time));
                        } else if ("0".equals(checkError)) {
                            // Step one passed: the panel slides to the new-value step and the
                            // countdown is stopped and cleared, so the second get-code button
                            // starts idle. flag stays 1 until the account check succeeds.
                            if (flag == 1) {

                                if (progress_dialog != null && progress_dialog.isShowing()) {

                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                showChangPwdAnimation();
                                countdownManager.stop();
                                countdownManager.clearCountdown(PhoneNumberChangeActivity.this);
                                isGetVFcode = false;

                            } else {
                                // Step two passed: the value the code was sent to is submitted,
                                // provided it is not blank after trimming.
                                if (!new_phone_number.trim().equals("")) {
                                    changMsg(new_phone_number);
                                    Log.e("PhoneNumbe", "执行修改手机号");
                                } else {
                                    IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                            PhoneNumberChangeActivity.this.getString(R.string.phone_empt));
                                }

                            }

                        } else if ("-2".equals(checkError) || "-3".equals(checkError)) {
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.verification_code_overdue));
                        } else if ("-4".equals(checkError)) {
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.verification_code_error));
                        }
                    } else {
                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                PhoneNumberChangeActivity.this.getString(R.string.http_request_failed));
                    }
                    break;
                case CHNAGE_FLAG:
                    Object changeObj = msg.obj;
                    // Closed first, so the loading dialog left open by a successful step-two check
                    // goes away on every outcome of the change request.
                    if (progress_dialog != null && progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (changeObj != null) {

                        httpResultBean<String> mChangeFlagResult = new Gson().fromJson(changeObj.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());

                        String mChangeFlagCodeError = mChangeFlagResult != null ? mChangeFlagResult.getStatus() : null;
                        if ("0".equals(mChangeFlagCodeError)) {
                            // 修改成功
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.host_setting_success));
                            // The result carries mode under "mode" and the new value under
                            // "phone_emali". The countdown is stopped and cleared before RESULT_OK
                            // is set and the activity finishes.
                            Intent intent = new Intent();
                            intent.putExtra("mode", mode);
                            intent.putExtra("phone_emali", new_phone_number);
                            countdownManager.stop();
                            countdownManager.clearCountdown(PhoneNumberChangeActivity.this);
                            PhoneNumberChangeActivity.this.setResult(RESULT_OK, intent);
                            PhoneNumberChangeActivity.this.finish();

                        } else if ("-3".equals(mChangeFlagCodeError)) {
                            // token失效，断开设备并退出登录
                            HostFragment.disConnectDev();
                            // After the device is disconnected, this dialog's button starts
                            // Util.logout with mHandler and code 10000; the 10000 branch below
                            // handles that reply.
                            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();

                            dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getText(R.string.dialog_hint).toString(),
                                    PhoneNumberChangeActivity.this.getString(R.string.the_token_overdue_invalid),
                                    PhoneNumberChangeActivity.this.getString(R.string.recode_setting_off), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogSingleButtonMesg.dismissDialog();
                                            Util.logout(PhoneNumberChangeActivity.this, mHandler, 10000);

                                        }
                                    });
                        } else if ("-2".equals(mChangeFlagCodeError)) {
                            // "-2" is a system error; any other non-zero status ends the change
                            // request without a message.
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.system_error_please_connect_system_managers));
                        }
                    } else {
                        IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                PhoneNumberChangeActivity.this.getString(R.string.http_request_failed));
                    }
                    break;
                case CHECK_ACCOUNT_CODE:
                    Object accountObj = msg.obj;

                    if (accountObj != null) {
                        Log.i("aaaaa", "CHECK_ACCOUNT_CODE----->>>>" + accountObj);
                        // In this reply "-3" is the status that lets the flow go on. flag becomes
                        // 2 and a code is requested for the new value. The loading dialog stays
                        // open for the USER_VFCODE_CODE reply to close.
                        httpResultBean<String> mCheckAccountResult = new Gson().fromJson(accountObj.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());

                        if (mCheckAccountResult != null) {
                            String userVFCodeError = mCheckAccountResult.getStatus();
                            if ("-3".equals(userVFCodeError)) {
                                flag = 2;
                                getVfCode(new_phone_number, mode);
                            } else {
                                isGetVFcode = false;
                                if (progress_dialog != null && progress_dialog.isShowing()) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                }
                                // "-4" means the value is already bound. The wording is chosen by
                                // the value's email format, not by mode. Any other status shows
                                // the account-format message.
                                if ("-4".equals(userVFCodeError)) {
                                    if (CommUtil.checkEmail(new_phone_number)) {
                                        IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                                PhoneNumberChangeActivity.this.getString(R.string.the_email_has_been_bound));
                                    } else {
                                        IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                                PhoneNumberChangeActivity.this.getString(R.string.the_phone_has_been_bound));
                                    }

                                } else {
                                    IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                            PhoneNumberChangeActivity.this.getString(R.string.login_account_rule));
                                }

                            }
                        } else {
                            // A reply that does not parse to a bean counts as a network error; a
                            // missing reply counts as a request failure further down. Both clear
                            // isGetVFcode and close the dialog.
                            isGetVFcode = false;
                            if (progress_dialog != null && progress_dialog.isShowing()) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                    PhoneNumberChangeActivity.this.getString(R.string.net_work_err));
                        }
                    } else {
                        isGetVFcode = false;

                        if (progress_dialog != null && progress_dialog.isShowing()) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(PhoneNumberChangeActivity.this,
                                PhoneNumberChangeActivity.this.getString(R.string.http_request_failed));
                    }
                    break;
                // Reply to the Util.logout call above. Only status "0" leads to Util.delmiddb;
                // other statuses and empty replies are ignored.
                case 10000:
                    Object logoutObj = msg.obj;

                    if (logoutObj != null) {
                        httpResultBean<String> httpResultBean = new Gson().fromJson(logoutObj.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());

                        if (httpResultBean != null) {
                            String mIsloginout = httpResultBean.getStatus();
                            if ("0".equals(mIsloginout)) {
                                Util.delmiddb(PhoneNumberChangeActivity.this);
                            }

                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared countdown is cleared for this context before any view is bound; onResume
        // restores only what isCountingDown reports after that.
        countdownManager = CountdownManager.getInstance();
        countdownManager.clearCountdown(this);
        setContentView(R.layout.activity_chang_phone_number);
        bindElement();
        // The system back action goes through back() as well, so it gets the same keyboard hiding
        // and countdown cleanup as the toolbar arrow.
        setupBackInterceptor();
    }

    /**
     * 绑定控件
     */
    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        // The toolbar's own title is blanked, so only tv_title from the layout shows the screen
        // title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // 为左侧自定义按钮设置监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        ll_first = (LinearLayout) findViewById(R.id.ll_get_vfcode);
        ll_sconde = (LinearLayout) findViewById(R.id.ll_chang_pwd);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_old_msg = (TextView) findViewById(R.id.tv_old_msg);
        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
        btn_get_vfcode = (Button) findViewById(R.id.btn_get_vfcode);
        btn_get_vfcode1 = (Button) findViewById(R.id.btn_get_vfcode1);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        et_vfcode_in = (EditText) findViewById(R.id.et_vfcode_in);
        et_vfcode1 = (EditText) findViewById(R.id.et_vfcode1);
        et_new_phone_number = (EditText) findViewById(R.id.et_new_pwd);
        ll_region = (LinearLayout) findViewById(R.id.ll_region);
        ll_region.setOnClickListener(this);
        tv_region = (TextView) findViewById(R.id.tv_region);


        // Each Util.countrys entry is split on "-" and read at indexes 0, 1 and 2, so it needs at
        // least three parts. Index 2 is the name shown when the language is "ch"; otherwise the
        // name is taken from Util.countrysen at the same index. The first entry that contains the
        // saved server code as a substring wins.
        countryCode = Util.getCountryCodeToSharePre(this);
        boolean is_china = DateUtils.getLangue(this).equals("ch");
        if (countryCode != null) {
            for (int i = 0; i < Util.countrys.length; i++) {
                if (Util.countrys[i].contains(countryCode.getServercode())) {
                    String tempcode = Util.countrys[i];
                    String[] tempcountry = tempcode.split("-");
                    tv_region.setText(is_china ? tempcountry[2] : Util.countrysen[i]);
                    break;
                }
            }

        } else {
            // With no saved region, the first entry containing the SIM country code becomes the
            // region, built from parts 0 and 1 plus the shown name. If no entry matches,
            // countryCode stays null.
            String cc = Util.getSimCountryCode(this);
            for (int i = 0; i < Util.countrys.length; i++) {
                if (Util.countrys[i].contains(cc)) {

                    String tempcode = Util.countrys[i];
                    String[] tempcountry = tempcode.split("-");
                    countryCode = new CountryBean(tempcountry[0], tempcountry[1], is_china ? tempcountry[2] : Util.countrysen[i]);
                    tv_region.setText(countryCode.getCountryname());
                    break;
                }
            }
        }

        btn_get_vfcode1.setOnClickListener(this);
        btn_get_vfcode.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        // The "mode" extra must be present, because mode.equals is called on it below without a
        // null check.
        mode = getIntent().getStringExtra("mode");// 邮箱或者电话标识
        msg = getIntent().getStringExtra("msg");// 接收电话或邮箱
        // Nothing bound yet: the screen opens on the second panel with flag 2, so the first code
        // request goes straight to the new value.
        if (TextUtils.isEmpty(msg) | getString(R.string.unbind).equals(msg)) {
            ll_first.setVisibility(View.GONE);
            ll_sconde.setVisibility(View.VISIBLE);
            isGetVFcode = false;
            flag = 2;
            if (mode.equals("phone")) {
                tv_title.setText(R.string.link_phone);
                tv_tishi.setText(R.string.input_phoe_tip);
                ll_region.setVisibility(View.VISIBLE);
                et_new_phone_number.setHint(R.string.input_phone);
            } else {
                ll_region.setVisibility(View.GONE);
                tv_title.setText(R.string.link_email);
                tv_tishi.setText(R.string.input_email_tip);
                et_new_phone_number.setHint(R.string.input_email);
            }
        } else {
            // A bound value exists: step one shows it after the confirm prompt, and the region row
            // appears only in phone mode.
            if (mode.equals("phone")) {
                ll_region.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.change_phone);
                tv_old_msg.setText(getString(R.string.comfirm_old_phone) + msg);
                tv_tishi.setText(R.string.comfirm_old_phone_tip);
                et_new_phone_number.setHint(R.string.input_phone);
            } else {
                ll_region.setVisibility(View.GONE);
                tv_title.setText(R.string.change_email);
                tv_old_msg.setText(getString(R.string.comfirm_old_email) + msg);
                tv_tishi.setText(R.string.comfirm_old_email_tip);
                et_new_phone_number.setHint(R.string.input_email);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown is restored only when the manager reports one in progress for this context
        // that is not ticking. onPause stops the ticking without clearing, which leaves that state
        // for this check.
        if (countdownManager.isCountingDown(this) && !countdownManager.isRunning()) {
            countdownManager.restoreCountdown(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        countdownManager.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here drops the countdown once the activity is destroyed.
        countdownManager.clearCountdown(this);

    }

    @Override
    public void onCountdownUpdate(int remainingTime) {
        // The button update is posted to the UI thread, whatever thread the manager calls from.
        // flag picks the button, and TIMER is kept equal to the seconds left.
        runOnUiThread(() -> {
            if (flag == 1) {
                btn_get_vfcode.setText(remainingTime + "s");
                btn_get_vfcode.setEnabled(false);
            } else {
                btn_get_vfcode1.setText(remainingTime + "s");
                btn_get_vfcode1.setEnabled(false);
            }
            TIMER = remainingTime;
        });
    }

    @Override
    public void onCountdownFinished() {
        // Re-enables the button of the current step and clears isGetVFcode, so a new code may be
        // requested.
        runOnUiThread(() -> {
            if (flag == 1) {
                btn_get_vfcode.setText(getString(R.string.get_vf_code));
                btn_get_vfcode.setEnabled(true);
            } else {
                btn_get_vfcode1.setText(getString(R.string.get_vf_code));
                btn_get_vfcode1.setEnabled(true);
            }
            TIMER = 0;
            isGetVFcode = false;
        });
    }

    /**
     * 左侧返回
     */
    private void back() {
        // The keyboard is hidden from the focused view first. finish() only schedules the close,
        // so the countdown stop and clear after it still run.
        TIMER = 0;
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() & getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
        countdownManager.stop();
        countdownManager.clearCountdown(this);
    }

    /**
     * 处理返回键拦截
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from the region row; the "country" extra replaces countryCode and
        // the shown name.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            countryCode = data.getParcelableExtra("country");
            tv_region.setText(countryCode.getCountryname());
            Log.i("aaaa", "name:" + countryCode.getCountryname() + "--code:" + countryCode.getCountrycode());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_vfcode:
                // Step one: new_phone_number takes the bound value, so getVfCode checks that
                // value's format. With flag 1, the value is sent without the region prefix.
                if (!isGetVFcode) {
                    TIMER = 60;
                    new_phone_number = msg;
                    // 弹出loading按钮
                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                    progress_dialog.show();
                    getVfCode(msg, mode);
                }
                break;
            case R.id.btn_get_vfcode1:
                // Checks run in this order. A phone-like value with no region gives the region
                // prompt. A value equal to the bound one gives the already-bound message for the
                // mode. A value valid for the mode starts the account check. Anything else gets
                // the invalid dialog for the mode, so a phone number typed in email mode gets the
                // email-invalid dialog.
                new_phone_number = et_new_phone_number.getText().toString();
                if (CommUtil.isMobileNo(this, new_phone_number) && countryCode == null) {
                    IoCmd.showMesg(this, getString(R.string.register_country_tip));
                    return;
                }
                if (TextUtils.equals(new_phone_number, msg) && "phone".equals(mode)) {
                    IoCmd.showMesg(this, getString(R.string.the_phone_has_been_bound));
                    return;
                } else if (TextUtils.equals(new_phone_number, msg) && "email".equals(mode)) {
                    IoCmd.showMesg(this, getString(R.string.the_email_has_been_bound));
                    return;
                }
                if ("phone".equals(mode) && CommUtil.isMobileNo(this, new_phone_number)
                        || "email".equals(mode) && CommUtil.checkEmail(new_phone_number)) {
                    if (!isGetVFcode) {
                        // 弹出loading按钮
                        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                        progress_dialog.show();
                        isGetVFcode = true;
                        Map<String, String> mapParams = new HashMap<String, String>();
                        mapParams.put("email_phone", new_phone_number);
                        Map<String, String> mapUrl = new HashMap<String, String>();
                        mapUrl.put("url", HttpConfig.API_USER_CHECK_ACCOUNT_URL);

                        // The CHECK_ACCOUNT_CODE reply decides whether a code is sent; only its
                        // "-3" status leads on to getVfCode.
                        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHECK_ACCOUNT_CODE);
                        httpLoginPost.execute(mapUrl, mapParams);
                    }

                } else if ("email".equals(mode)) {
                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                            getText(R.string.email_invalid).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogSingleButtonMesg.dismissDialog(); ///取消对话框
                                }
                            });
                } else {
                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                            getText(R.string.phone_is_invalid).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogSingleButtonMesg.dismissDialog();
                                }
                            });
                }
                break;
            case R.id.btn_next:

                String vfCode = et_vfcode_in.getText().toString();
                // A step-one code from 1 to 6 characters is sent for checking; anything else gets
                // the input dialog.
                if (!TextUtils.isEmpty(vfCode) && vfCode.length() <= 6) {
                    checkVfcode(vfCode);
                    progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                    progress_dialog.show();

                } else {
                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                            getText(R.string.vf_code_input).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogSingleButtonMesg.dismissDialog();
                                }
                            });
                }
                break;
            case R.id.btn_sure:
                String number = et_new_phone_number.getText().toString();
                // The format check uses new_phone_number, the value the code was sent to, not the
                // current text. Its failure dialog is picked by mode.
                if (!(CommUtil.isMobileNo(this, new_phone_number) || CommUtil.checkEmail(new_phone_number))) {
                    if ("email".equals(mode)) {
                        final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                        dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                                getText(R.string.email_invalid).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog(); ///取消对话框
                                    }
                                });
                    } else {
                        final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                        dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                                getText(R.string.phone_is_invalid).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog(); ///取消对话框
                                    }
                                });
                    }
                    return;

                }
                if (CommUtil.isMobileNo(this, new_phone_number) && countryCode == null) {
                    IoCmd.showMesg(this, getString(R.string.register_country_tip));
                    return;
                }
                // The new-value code must also be 1 to 6 characters.
                vfCode = et_vfcode1.getText().toString();
                if (TextUtils.isEmpty(vfCode) || vfCode.length() > 6) {

                    final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                            getText(R.string.vf_code_input).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogSingleButtonMesg.dismissDialog(); ///取消对话框
                                }
                            });

                } else {
                    if (new_phone_number != null) {
                        // The typed text must still equal the value the code was sent to. Editing
                        // the field after requesting a code gives account_invalid instead of
                        // checking the code. When new_phone_number is null, the click does nothing
                        // here.
                        if (!number.equals(new_phone_number)) {
                            IoCmd.showMesg(this, getString(R.string.account_invalid));
                            return;
                        }
                        checkVfcode(vfCode);
                        // 弹出loading按钮
                        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                        progress_dialog.show();
                    }

                }
                break;
            case R.id.ll_region:
                Intent intent_region = new Intent(this, CountryCodeActivity.class);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent_region, 100);
                break;
        }
    }

    private void showChangPwdAnimation() {
        final Animation animation_in = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);

        final Animation animation_out = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_out);
        // The first panel slides out. When that animation starts, the second panel is made visible
        // and slides in, and the first is hidden only when its own animation ends.
        ll_first.startAnimation(animation_out);
        animation_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ll_sconde.setVisibility(View.VISIBLE);
                ll_sconde.startAnimation(animation_in);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                ll_first.setVisibility(View.GONE);

            }
        });
    }

    /**
     * 检查验证码
     *
     * @param vfCode
     */
    private void checkVfcode(String vfCode) {

        // 只有空验证码会被拦截，其余都提交给服务器校验
        if (!TextUtils.isEmpty(vfCode) || vfCode.length() == 6) {
            // The body carries the package name as appkey, the secret and the typed code, and sid
            // travels in a third map; the reply comes back under CHECK_VFCODE.
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("appkey", getPackageName());
            mapParams.put("secret", "YOUR_APP_SECRET");
            mapParams.put("vfcode", vfCode);
            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.CHECK_VFCODE_URL);
            Map<String, String> mapSid = new HashMap<String, String>();
            mapSid.put("sid", sid);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHECK_VFCODE);
            httpLoginPost.execute(mapUrl, mapParams, mapSid);
            Log.e("PhoneNumb", "sid的值:" + sid);
        } else {
            IoCmd.showMesg(PhoneNumberChangeActivity.this, getString(R.string.vf_code_input));
        }
    }

    /**
     * 取验证码
     *
     * @param name
     * @param mode
     */
    private void getVfCode(String name, String mode) {
        // The format check reads new_phone_number, which both callers set to the same value they
        // pass as name. type is "4" for email and "2" for phone. mode must be one of these two
        // here, because type.equals is called on the result.
        String type = null;
        if (CommUtil.isMobileNo(this, new_phone_number) || CommUtil.checkEmail(new_phone_number)) {
            if ("email".equals(mode)) {
                type = "4";
            }
            if ("phone".equals(mode)) {
                type = "2";
            }
            Map<String, String> mapParams = new HashMap<String, String>();
            // The region's country code is put directly in front of a phone number only on step
            // two. On step one the bound value is sent exactly as stored.
            mapParams.put("email_phone", CommUtil.isMobileNo(this, name) && flag != 1 ? countryCode.getCountrycode() + name : name);
            mapParams.put("type", type);
            if (type.equals("2") && countryCode != null) {
                // Phone requests also send the region's server code when a region is known.
                mapParams.put("countryCode ", countryCode.getServercode());
            }
            // Set just before the request goes out, so further clicks are ignored until the reply
            // or the countdown clears it.
            isGetVFcode = true;
            mapParams.put("lang", DateUtils.getLangue(this));
            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_USER_VFCODE_URL);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, USER_VFCODE_CODE);
            httpLoginPost.execute(mapUrl, mapParams);
            Log.e("PhoneNumberCh", "getVfCode email_phone的值:" + name + ",,,,,,,type的值:" + type + "..........lang的值:" + DateUtils.getLangue(this));
        } else {
            // Invalid input: requests are allowed again, the loading dialog is closed and the
            // invalid dialog for the mode is shown.
            isGetVFcode = false;
            if (progress_dialog != null && progress_dialog.isShowing()) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
            if ("email".equals(mode)) {
                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                        getText(R.string.email_invalid).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogSingleButtonMesg.dismissDialog(); ///取消对话框
                            }
                        });
            } else {
                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                dialogSingleButtonMesg.showDialog(PhoneNumberChangeActivity.this, getText(R.string.dialog_hint).toString(),
                        getText(R.string.phone_is_invalid).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogSingleButtonMesg.dismissDialog();
                            }
                        });
            }

        }

    }

    /**
     * 提交修改后的手机号或邮箱
     *
     * @param msg
     */
    private void changMsg(String msg) {
        // 获取token
        String token = com.rennero.ipcam.android.commutil.Util.getSharedPre(this, "token");

        // The token is read from shared preferences under "token". Phone mode posts the new value
        // as "phone" to the phone endpoint, and any other mode posts it as "email" to the email
        // endpoint. Both replies come back under CHNAGE_FLAG.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);

        if (mode.equals("phone")) {
            mapParams.put("phone", msg);
            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_CHANG_PHONE_URL);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHNAGE_FLAG);
            httpLoginPost.execute(mapUrl, mapParams);
        } else {
            mapParams.put("email", msg);
            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_CHANG_EAMIL_URL);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHNAGE_FLAG);
            httpLoginPost.execute(mapUrl, mapParams);
        }
    }

}
