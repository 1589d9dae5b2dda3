/*
 * Drives a two-step password reset. The user enters an email or phone number, the app finds which
 * regional server holds the account and asks it for a verification code, then checks the code and
 * submits the new password. Every request goes through HttpSyncPostUtil with mHandler and a
 * request code, and the handler parses the JSON status to choose the next request or a message.
 * Shared fields carry the flow: name, sid and countryCode link the steps, isGetVFcode blocks
 * repeat code requests, and isedit records which step is on screen. The resend countdown is kept
 * by CountdownManager across pause and resume.
 */
package com.rennero.ipcam.android.mains;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every interactive view, dispatching by view id, and as the
 * countdown listener that drives the get-code button while a resend wait is running.
 */
public class ForgetPWDActivity extends AppCompatActivity implements View.OnClickListener, CountdownManager.OnCountdownListener {

    /**
     * Account captured by checkName when a code is requested. Every later request sends it as
     * email_phone, and check_code requires the typed account to still equal it.
     */
    private String name;
    /**
     * Session id taken from the data of a successful code request and sent as its own map with the
     * code check; null until a code request succeeds.
     */
    private String sid = null;

    private ImageView iv_hideold;
    private LinearLayout ll_region;
    private ImageView iv_hidenew;
    private TextView tv_notice_pwd;
    private EditText et_new_pwd;
    private EditText et_old_pwd;
    private EditText et_account;
    private EditText et_vfcode_in;
    private LinearLayout ll_get_vfcode;
    private LinearLayout ll_chang_pwd;
    private Button btn_get_vfcode;
    private Button btn_sure_pwd;
    private Button btn_next;
    private TextView tv_title;
    private TextView tv_region;
    /**
     * Last code typed into the code field, read by check_code and copied into oldVfCode when the
     * password step opens.
     */
    private String vfCode;
    /**
     * Code that already passed the check; check_code refuses to submit it again and reports it as
     * overdue.
     */
    private String oldVfCode;
    /**
     * True while the password step is shown; back() then returns to the code step instead of
     * finishing.
     */
    private boolean isedit = false;
    private RelativeLayout rl_parent;
    /**
     * Chosen region; a server code of "CN" selects the China API host through HttpConfig, any
     * other value the oversea host.
     */
    private CountryBean countryCode = null;
    private ProgressDialogMesg dialogMesg;
    /**
     * Set before the account check starts and cleared on every failure, when the countdown ends
     * and when the password step opens; while true, taps on the get-code button are ignored.
     */
    private boolean isGetVFcode = false;
    /**
     * Request codes handed to HttpSyncPostUtil and returned as msg.what, so each reply reaches its
     * own handler branch; 10000 is the code used for the logout reply.
     */
    private static final int CHECK_ACCOUNT = 6;
    private static final int CHECK_ACCOUNT_EXIST = 1;
    private static final int TIMER_CODE = 2;
    private static final int USER_VFCODE_CODE = 3;
    private static final int CHECK_VFCODE = 4;
    private static final int CHANG_PWD = 5;
    /**
     * Seconds shown on the get-code button; static, so it is shared by every instance of this
     * activity.
     */
    private static int TIMER = 60;
    private CountdownManager countdownManager;

    /**
     * Runs on the main looper, so each HTTP reply can update views directly. In every request
     * branch msg.obj is the response text, and null is treated as a failed request.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to the verification code request started by getVfCode; the progress dialog
                // opened in checkName is closed here.
                case USER_VFCODE_CODE: {
                    Object object = msg.obj;
                    if (object != null) {
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        Log.i("aaaa", "USER_VFCODE_CODE:" + object.toString());
                        // A null parse result leaves the status null; it then matches no branch,
                        // so isGetVFcode is cleared and no message is shown.
                        httpResultBean<String> mOrderResult = new Gson().fromJson(object.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        String userVFCodeError = mOrderResult != null ? mOrderResult.getStatus() : null;
                        //"status":"0"success
                        //"status":"-2"email/phone error
                        //"status":"-3"frequent send

                        if ("0".equals(userVFCodeError)) {
                            // Kept for check_code, which must send this sid alongside the typed
                            // code.
                            sid = mOrderResult.getData();
                            // Starting the countdown leads to onCountdownUpdate, which disables
                            // the button and shows the seconds left.
                            countdownManager.startCountdown(ForgetPWDActivity.this, ForgetPWDActivity.this);
                            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.vf_send_ok));
                        } else {
                            // Any non-zero status allows a new request at once; statuses other
                            // than -2, -3 and -4 show no message.
                            isGetVFcode = false;
                            if ("-2".equals(userVFCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.login_account_rule));
                            } else if ("-3".equals(userVFCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.get_verify_code_too_frequent));
                            } else if ("-4".equals(userVFCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.login_account_rule));//无效邮箱或者电话
                            }
                        }

                    } else {
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        isGetVFcode = false;
                        IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }
                }
                break;
                // One-second tick: each message decrements TIMER, shows it and reposts itself
                // after 1000 ms while TIMER is above 0. Starting from 60, the button reads "59s"
                // after the first tick, and on the sixtieth tick it shows the get-code text again
                // and TIMER is reset to 60.
                case TIMER_CODE:
                    TIMER--;
                    btn_get_vfcode.setText(TIMER + "s");
                    if (TIMER > 0) {
                        Message message = mHandler.obtainMessage(TIMER_CODE);
                        mHandler.sendMessageDelayed(message, 1000);
                    } else {
                        isGetVFcode = false;
                        btn_get_vfcode.setText(getString(R.string.get_vf_code));
                        TIMER = 60;
                    }
                    break;


                // Reply to check_code. Status 0 opens the password step, -2 and -3 report the code
                // as overdue, and -4 asks for the code again.
                case CHECK_VFCODE:
                    Object vfCode_object = msg.obj;
                    if (vfCode_object != null) {
                        Log.i("aaaa", "vfCode_object" + vfCode_object.toString());
                        httpResultBean<String> mCheckVFCodeResult = new Gson().fromJson(vfCode_object.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        String checkError = mCheckVFCodeResult != null ? mCheckVFCodeResult.getStatus() : null;
                        //"status":"0"success
                        //"status":"-3"expiry
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        if ("0".equals(checkError)) {
                            showChangPwdAnimation();
                        } else if ("-2".equals(checkError) || "-3".equals(checkError)) {
                            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.verification_code_overdue));
                        } else if ("-4".equals(checkError)) {
                            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.vf_code_input));
                        }
                    } else {
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                // Reply to edit_pwd. On success the dialog is closed and the activity finishes;
                // otherwise the status picks one message.
                case CHANG_PWD:
                    Object pwd_object = msg.obj;
                    if (pwd_object != null) {
                        Log.i("aaaa", "pwd_object" + pwd_object.toString());
                        httpResultBean<String> mChangePWDResult = new Gson().fromJson(pwd_object.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        String mChangePWDCodeError = mChangePWDResult != null ? mChangePWDResult.getStatus() : null;
                        Log.i("aaaa", "mChangePWDCodeError = " + mChangePWDCodeError);
                        if ("0".equals(mChangePWDCodeError)) {// 修改成功
                            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.pwd_change_succes));
                            // The progress dialog is closed before the activity finishes.
                            if (dialogMesg != null) {
                                dialogMesg.dismiss();
                                dialogMesg = null;
                            }
                            ForgetPWDActivity.this.finish();
                        } else {
                            if (dialogMesg != null) {
                                dialogMesg.dismiss();
                                dialogMesg = null;
                            }
                            // The -2 to -5, -6 to -8 and -9 checks are separate if chains, but a
                            // status equals only one value, so at most one message is shown.
                            if ("-2".equals(mChangePWDCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.login_account_rule));
                            } else if ("-3".equals(mChangePWDCodeError)) {//请重新登陆
                                // Status -3 means the token is no longer valid: the device link is
                                // dropped, and the dialog's button starts a logout whose reply
                                // comes back as message 10000.
                                HostFragment.disConnectDev();
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(ForgetPWDActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(ForgetPWDActivity.this, mHandler, 10000);

                                    }
                                });
                            } else if ("-4".equals(mChangePWDCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.not_login));//您还没登陆
                            } else if ("-5".equals(mChangePWDCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.old_pwd_error));//原密码错误
                            }
                            if ("-6".equals(mChangePWDCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.the_new_password_or_the_old_password_is_empty));//新密码或旧密码为空
                            } else if ("-7".equals(mChangePWDCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.host_setting_pwd_rule));//新密码或旧密码格式不符合规则
                            } else if ("-8".equals(mChangePWDCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.update_pwd_fail_please_try_again_later));//修改密码失败、请稍后再试
                            }
                            if ("-9".equals(mChangePWDCodeError)) {
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.update_token_failed));
                            }
                        }

                    } else {
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }
                    break;


                // Logout reply; only status 0 deletes the local data through Util.delmiddb, and
                // any other reply is ignored.
                case 10000: {
                    Object o = msg.obj;
                    if (o != null) {
                        httpResultBean<String> httpResultBean = new Gson().fromJson(o.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        if (httpResultBean != null) {
                            if ("0".equals(httpResultBean.getStatus())) {
                                Util.delmiddb(ForgetPWDActivity.this);
                            }
                        }
                    }
                }
                break;
                // Account check on the current host. Status -4 means the account exists there, so
                // the code is requested right away; any other status asks the other region's
                // server, and its reply arrives as CHECK_ACCOUNT. The progress dialog stays open
                // across both requests.
                case CHECK_ACCOUNT_EXIST: {
                    Object object = msg.obj;
                    if (object != null) {
                        Log.i("aaaa", "CHECK_ACCOUNT resp:" + object);
                        try {
                            // A null parse result makes getStatus throw; the catch below handles
                            // that the same way as a failed request.
                            httpResultBean<String> mCheckAccountResult = new Gson().fromJson(object.toString(), new TypeToken<httpResultBean<String>>() {
                            }.getType());
                            String userVFCodeError = mCheckAccountResult.getStatus();
                            Log.i("userVFCodeError", "userVFCodeError:" + userVFCodeError);
                            // -4: the account exists on this server
                            if ("-4".equals(userVFCodeError)) {
                                isGetVFcode = true;
                                getVfCode();
                            } else {
                                // not found here, ask the other region's server
                                isGetVFcode = false;
                                Map<String, String> mapParams = new HashMap<String, String>();
                                mapParams.put("email_phone", name);
                                Map<String, String> mapUrl = new HashMap<String, String>();
                                // The second check goes to the region opposite the selected one:
                                // "CN" queries the global server, anything else queries the China
                                // server.
                                if (countryCode.getServercode().equals("CN")) {
                                    mapUrl.put("url", "https://cn.account.example/user/checkaccount.html");
                                } else {
                                    mapUrl.put("url", "https://global.account.example/user/checkaccount.html");
                                }
                                HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHECK_ACCOUNT);
                                httpLoginPost.execute(mapUrl, mapParams);
                            }
                        } catch (Exception e) {
                            if (dialogMesg != null) {
                                dialogMesg.dismiss();
                                dialogMesg = null;
                            }
                            isGetVFcode = false;
                            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                            e.printStackTrace();
                        }
                    } else {
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        isGetVFcode = false;
                        IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }

                }
                break;

                // Reply from the other region's server. Status -4 means the account lives there,
                // so HttpConfig is switched to that host before getVfCode reads its code URL; any
                // other status reports the account as invalid.
                case CHECK_ACCOUNT: {
                    Object object = msg.obj;
                    if (object != null) {
                        Log.i("aaaa", "CHECK_ACCOUNT resp:" + object);
                        try {
                            httpResultBean<String> mCheckAccountResult = new Gson().fromJson(object.toString(), new TypeToken<httpResultBean<String>>() {
                            }.getType());
                            String userVFCodeError = mCheckAccountResult.getStatus();
                            Log.i("userVFCodeError", "userVFCodeError:" + userVFCodeError);
                            // -4: the account exists on the other region's server, switch to it
                            if ("-4".equals(userVFCodeError)) {
                                isGetVFcode = true;
                                if ("CN".equals(countryCode.getServercode())) {
                                    HttpConfig.switchToOversea();
                                } else {
                                    HttpConfig.switchToChina();
                                }
                                getVfCode();
                            } else {
                                if (dialogMesg != null) {
                                    dialogMesg.dismiss();
                                    dialogMesg = null;
                                }
                                isGetVFcode = false;
                                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.the_email_or_phone_is_invalid));

                            }
                        } catch (Exception e) {
                            if (dialogMesg != null) {
                                dialogMesg.dismiss();
                                dialogMesg = null;
                            }
                            isGetVFcode = false;
                            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                            e.printStackTrace();
                        }
                    } else {
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        isGetVFcode = false;
                        IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }

                }
                break;

                default:
                    break;
            }


            // Passes every message on, including unhandled codes, to the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * requestWindowFeature must be called before any content is set. The countdown cleared here is
     * the one kept by the singleton manager, so a wait left from an earlier screen is not restored
     * by onResume. bindElement needs the layout set first, and the back interceptor is added last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        countdownManager = CountdownManager.getInstance();
        // 清除旧的倒计时数据，确保是新会话
        countdownManager.clearCountdown(this);

        setContentView(R.layout.activity_forget_pwd);

        isGetVFcode = false;
        countryCode = null;
        isedit = false;

        initToolbar();
        bindElement();
        setupBackInterceptor();
    }

    /**
     * Binds the views, masks both password fields, and picks the region from the saved preference
     * or, if none is saved, from the SIM country. The region then selects the API host.
     */
    private void bindElement() {
        iv_hideold = (ImageView) findViewById(R.id.iv_hideold);
        iv_hidenew = (ImageView) findViewById(R.id.iv_hidenew);
        et_account = (EditText) findViewById(R.id.et_account);
        et_vfcode_in = (EditText) findViewById(R.id.et_vfcode_in);
        btn_get_vfcode = (Button) findViewById(R.id.btn_get_vfcode);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_get_vfcode.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        ll_get_vfcode = (LinearLayout) findViewById(R.id.ll_get_vfcode);
        ll_chang_pwd = (LinearLayout) findViewById(R.id.ll_chang_pwd);
        tv_notice_pwd = (TextView) findViewById(R.id.tv_notice_pwd);
        btn_sure_pwd = (Button) findViewById(R.id.btn_sure_pwd);
        btn_sure_pwd.setOnClickListener(this);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_parent.setOnClickListener(this);
        iv_hideold.setOnClickListener(this);
        iv_hidenew.setOnClickListener(this);
        ll_region = (LinearLayout) findViewById(R.id.ll_region);
        ll_region.setOnClickListener(this);
        tv_region = (TextView) findViewById(R.id.tv_region);
        countryCode = Util.getCountryCodeToSharePre(this);
        countryCode = Util.getCountryCodeToSharePre(this);
        // True when DateUtils.getLangue returns "ch"; it selects the third dash-separated part of
        // the country entry as the display name, otherwise the entry at the same index in
        // Util.countrysen.
        boolean is_china = DateUtils.getLangue(ForgetPWDActivity.this).equals("ch");
        if (countryCode != null) {
            // Takes the first entry of Util.countrys whose text contains the saved server code (a
            // substring match) and rebuilds the bean from its dash-separated parts. If no entry
            // matches, the saved bean is kept and the region label stays unset.
            for (int i = 0; i < Util.countrys.length; i++) {
                if (Util.countrys[i].contains(countryCode.getServercode())) {
                    String tempcode = Util.countrys[i];
                    String[] tempcountry = tempcode.split("-");
                    countryCode = new CountryBean(tempcountry[0], tempcountry[1], (is_china) ? tempcountry[2] : Util.countrysen[i]);
                    tv_region.setText(countryCode.getCountryname());
                    break;
                }
            }
        } else {
            // Same lookup keyed by the SIM country code; with no match countryCode stays null, and
            // checkName then refuses phone numbers until a region is picked.
            String cc = Util.getSimCountryCode(this);
            for (int i = 0; i < Util.countrys.length; i++) {
                if (Util.countrys[i].contains(cc)) {
                    String tempcode = Util.countrys[i];
                    String[] tempcountry = tempcode.split("-");
                    countryCode = new CountryBean(tempcountry[0], tempcountry[1], (is_china) ? tempcountry[2] : Util.countrysen[i]);
                    tv_region.setText(countryCode.getCountryname());
                    break;
                }
            }
        }
        // The API host must match the region before any request is made. With no region found,
        // the host is left as it is until one is picked.
        if (countryCode != null) {
            if (countryCode.getServercode().equals("CN")) {
                HttpConfig.switchToChina();
            } else {
                HttpConfig.switchToOversea();
            }
        }
    }

    /**
     * Uses a custom title view instead of the toolbar title, and routes the navigation icon to
     * back(), the same path as the system back key.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.forgot_pwd_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPWDActivity.this.back();
            }
        });
    }

    /**
     * Resumes a countdown the manager still holds for this activity, but only when it is not
     * already ticking, so a running countdown is not started twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 恢复倒计时（如果有）
        // 检查是否有需要恢复的倒计时
        if (countdownManager.isCountingDown(this) && !countdownManager.isRunning()) {
            countdownManager.restoreCountdown(this, this);
        }
    }

    /**
     * Stops the ticks while the screen is hidden; the countdown is not cleared here, so onResume
     * can pick it up again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 停止倒计时更新
        countdownManager.stop();
    }

    /**
     * Drops the stored countdown with the activity, so a later visit starts with the get-code
     * button free.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Activity销毁时清除倒计时
        countdownManager.clearCountdown(this);
    }

    /**
     * Wrapped in runOnUiThread so the button can be updated whichever thread the manager calls
     * from; TIMER mirrors the remaining seconds.
     */
    @Override
    public void onCountdownUpdate(int remainingTime) {
        // 更新UI
        runOnUiThread(() -> {
            btn_get_vfcode.setText(remainingTime + "s");
            TIMER=remainingTime;
            btn_get_vfcode.setEnabled(false);
        });
    }

    /**
     * Frees the get-code button for a new request once the wait is over.
     */
    @Override
    public void onCountdownFinished() {
        // 倒计时结束
        runOnUiThread(() -> {
            isGetVFcode = false;
            btn_get_vfcode.setEnabled(true);
            TIMER = 0;
            btn_get_vfcode.setText(getString(R.string.get_vf_code));
        });
    }

    /**
     * The callback is created enabled, so every system back press runs back() instead of the
     * default finish.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back(); // 调用原有的back()方法
            }
        });
    }

    /**
     * On the password step (isedit true) showChangPwdAnimation switches back to the code step;
     * otherwise the countdown is stopped and cleared before the activity finishes.
     */
    private void back() {
        TIMER = 0;
        if (isedit) {
            showChangPwdAnimation();
        } else {
            countdownManager.stop();
            countdownManager.clearCountdown(this);
            finish();
        }
    }

    /**
     * Result of the region picker, started with request code 100 from onClick. On RESULT_OK the
     * picked CountryBean replaces the region, updates the label and switches the API host; a
     * cancelled pick leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                countryCode = data.getParcelableExtra("country");
                tv_region.setText(countryCode.getCountryname());
                Log.i("aaaa", "name:" + countryCode.getCountryname() + "--code:" + countryCode.getCountrycode());
                if (countryCode.getServercode().equals("CN")) {
                    HttpConfig.switchToChina();
                } else {
                    HttpConfig.switchToOversea();
                }
            }
        }
    }

    /**
     * The network check comes first, so with no network every tap, including the region picker and
     * hiding the keyboard, only shows the network error.
     */
    @Override
    public void onClick(View v) {
        boolean networkAvailable = CommUtil.isNetworkAvailable(this);
        if (!networkAvailable) {
            IoCmd.showMesg(this, getString(R.string.net_work_err));
        } else {
            switch (v.getId()) {
                // TIMER is reset to 60 and the flag is raised before checkName, so a second tap
                // during the account check does nothing.
                case R.id.btn_get_vfcode:
                    if (!isGetVFcode) {
                        isGetVFcode = true;
                        TIMER = 60;
                        checkName();
                    }
                    break;
                case R.id.btn_next:
                    check_code();
                    break;
                case R.id.btn_sure_pwd:
                    edit_pwd();
                    break;
                // The image's tag holds the mode, 0 for masked and 1 for shown, and is parsed with
                // Integer.parseInt, so the view must carry a numeric tag before the first tap. An
                // empty field refuses the toggle.
                case R.id.iv_hidenew: {
                    if ((et_new_pwd.getText().toString().length() == 0)) {
                        IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.login_pwd_empt));
                        return;
                    }
                    int tagnew = Integer.parseInt(iv_hidenew.getTag().toString());
                    if (tagnew == 0) {
                        iv_hidenew.setTag(1);
                        iv_hidenew.setImageResource(R.mipmap.add_showpwd_icon);
                        //显示密码
                        et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        iv_hidenew.setTag(0);
                        iv_hidenew.setImageResource(R.mipmap.add_hidepwd_icon);
                        //隐藏密码
                        et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                break;
                case R.id.iv_hideold: {
                    if ((et_old_pwd.getText().toString().length() == 0)) {
                        IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.login_pwd_empt));
                        return;
                    }
                    // Same tag scheme as the new-password toggle: 0 masked, 1 shown.
                    int tagpwd = Integer.parseInt(iv_hideold.getTag().toString());
                    if (tagpwd == 0) {
                        iv_hideold.setTag(1);
                        iv_hideold.setImageResource(R.mipmap.add_showpwd_icon);
                        //显示密码
                        et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        iv_hideold.setTag(0);
                        iv_hideold.setImageResource(R.mipmap.add_hidepwd_icon);
                        //隐藏密码
                        et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                }
                // Request code 100 matches the check in onActivityResult.
                case R.id.ll_region: {
                    Intent intent_region = new Intent(ForgetPWDActivity.this, CountryCodeActivity.class);
                    startActivityForResult(intent_region, 100);
                }
                break;
                // A tap on the background hides the soft keyboard, but only when some view has
                // focus and a window token.
                case R.id.rl_parent:
                    InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive() && this.getCurrentFocus() != null) {
                        if (this.getCurrentFocus().getWindowToken() != null) {
                            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                        }//隐藏软键盘
                    }
                    break;
            }

        }
    }


    /**
     * Toggles between the two steps by isedit. Entering the password step records the accepted
     * code in oldVfCode, hides the account and code views, and stops and clears the countdown so
     * the button is free. Going back only restores the views; the typed text stays and no
     * countdown restarts.
     */
    private void showChangPwdAnimation() {
        if (!isedit) {
            oldVfCode = vfCode;
            tv_notice_pwd.setText(getString(R.string.host_setting_pwd_rule));
            ll_get_vfcode.setVisibility(View.GONE);
            ll_chang_pwd.setVisibility(View.VISIBLE);
            ll_region.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
            isedit = true;
            isGetVFcode = false;
            btn_get_vfcode.setEnabled(true);
            TIMER = 0;
            btn_get_vfcode.setText(getString(R.string.get_vf_code));
            countdownManager.stop();
            countdownManager.clearCountdown(this);
        } else {
            tv_notice_pwd.setText(getString(R.string.forget_pwd_hint));
            ll_get_vfcode.setVisibility(View.VISIBLE);
            ll_chang_pwd.setVisibility(View.GONE);
            ll_region.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            isedit = false;
        }
    }


    /**
     * Both fields must hold the same valid password with no spaces; the checks run in that order
     * and stop at the first failure. For example, "abc 123" fails the space check, and "Abc12345"
     * with "Abc12346" fails the equality check. The request carries the stored token, name and
     * both values encrypted by AESUtil.encryptDataweb, and its reply is handled under CHANG_PWD.
     */
    private void edit_pwd() {
        String old_login_pwd = et_old_pwd.getText().toString().trim();
        String new_login_pwd = et_new_pwd.getText().toString().trim();
        // Runs after trim, so only spaces inside the password are caught here.
        if (old_login_pwd.contains(" ")) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_pwd_rule).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        // The first field breaking the password rule shows it. Its value is also the new
        // password, because the check below requires both fields to be equal.
        if (!CommUtil.checkPwdValid(old_login_pwd)) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_pwd_rule).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        if (!old_login_pwd.equals(new_login_pwd)) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.forgot_pwd_err).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        String token = Util.getSharedPre(this, "token");
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);
        mapParams.put("appkey", ForgetPWDActivity.this.getPackageName());
        mapParams.put("secret", "YOUR_APP_SECRET");
        mapParams.put("email_phone", name);
        mapParams.put("newp", AESUtil.encryptDataweb(new_login_pwd));
        mapParams.put("oldp", AESUtil.encryptDataweb(old_login_pwd));

        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_USER_FORGET_PWD_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHANG_PWD);
        httpLoginPost.execute(mapUrl, mapParams);
        // The dialog is opened after the request starts, and the CHANG_PWD branch closes it on
        // every outcome.
        dialogMesg = new ProgressDialogMesg(ForgetPWDActivity.this, getString(R.string.dialog_loading), true);
        dialogMesg.show();

    }

    /**
     * Checks run in order: code reuse, account format, code length, then the match with the
     * account that requested the code. Only when all pass is the code sent with sid, and the reply
     * arrives as CHECK_VFCODE.
     */
    private void check_code() {
        vfCode = et_vfcode_in.getText().toString().trim();
        String account = et_account.getText().toString().trim();
        // Only the code that already opened the password step counts as reused; any other code
        // goes on to the remaining checks.
        if (oldVfCode != null) {
            if (oldVfCode.equals(vfCode)) {
                IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.verification_code_overdue));
                return;
            }
        }
        Log.i("aaaa", "CommUtil.isMobileNoOrEmail(account)----->>>" + CommUtil.isMobileNoOrEmail(ForgetPWDActivity.this, account));

        if (!CommUtil.isMobileNoOrEmail(this, account)) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.login_account_rule).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }


        // The code must be exactly six characters after trimming, so "12345" is refused before any
        // request.
        if (TextUtils.isEmpty(vfCode) || vfCode.length() != 6) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.vf_code_input).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }

        // With name still null, no code has been requested yet, and the tap does nothing and shows
        // no message.
        if (name != null) {
            // Changing the account field after requesting a code breaks this match, so the code
            // can only be checked for the account it was sent to.
            if (!account.equals(name)) {
                IoCmd.showMesg(this, getString(R.string.account_invalid));
            } else {
                Map<String, String> mapParams = new HashMap<String, String>();
                mapParams.put("appkey", ForgetPWDActivity.this.getPackageName());
                mapParams.put("secret", "YOUR_APP_SECRET");
                mapParams.put("vfcode", vfCode);
                Map<String, String> mapUrl = new HashMap<String, String>();
                mapUrl.put("url", HttpConfig.CHECK_VFCODE_URL);
                Map<String, String> mapSid = new HashMap<String, String>();
                mapSid.put("sid", sid);
                HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHECK_VFCODE);
                httpLoginPost.execute(mapUrl, mapParams, mapSid);
                dialogMesg = new ProgressDialogMesg(ForgetPWDActivity.this, getString(R.string.dialog_loading), true);
                dialogMesg.show();
            }
        }
    }

    /**
     * Called from the handler after an account check succeeds, with the progress dialog from
     * checkName still open; the USER_VFCODE_CODE branch closes it. HttpConfig must already point
     * at the host that holds the account.
     */
    private void getVfCode() {
        boolean isvalidphone = CommUtil.isMobileNo(ForgetPWDActivity.this, name);
        if (name != null) {
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("email_phone", name);
            //1-找回密码
            mapParams.put("type", "1");
            // Only phone numbers carry the region's server code. A phone number reaches this point
            // only with a region set, because checkName refuses phone numbers while countryCode is
            // null.
            if (isvalidphone) {
                mapParams.put("countryCode ", countryCode.getServercode());
            }
            mapParams.put("lang", DateUtils.getLangue(this));
            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_USER_VFCODE_URL);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, USER_VFCODE_CODE);
            httpLoginPost.execute(mapUrl, mapParams);
        }
    }

    /**
     * First step of the request chain: it captures the account into name, checks its form, and
     * asks the current host whether the account exists. The reply goes to CHECK_ACCOUNT_EXIST, and
     * the dialog opened here is closed by whichever handler branch ends the chain.
     */
    private void checkName() {
        name = et_account.getText().toString().trim();
        Log.i("aaaa", "name------>>>>>" + name);
        // Accepts either a phone number by CommUtil.isMobileNo or an email by CommUtil.checkEmail;
        // any other text clears the guard flag so the button works again.
        if (!(CommUtil.isMobileNo(this, name) || CommUtil.checkEmail(name))) {
            isGetVFcode = false;
            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.login_account_rule));
            return;
        }
        boolean isvalidphone = CommUtil.isMobileNo(ForgetPWDActivity.this, name);
        // A phone number needs a region, because the code request sends its server code; an email
        // does not.
        if ((countryCode == null && isvalidphone)) {
            IoCmd.showMesg(ForgetPWDActivity.this, getString(R.string.register_country_tip));
            isGetVFcode = false;
            return;
        }
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("email_phone", name);
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_USER_CHECK_ACCOUNT_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHECK_ACCOUNT_EXIST);
        httpLoginPost.execute(mapUrl, mapParams);
        dialogMesg = new ProgressDialogMesg(ForgetPWDActivity.this, getString(R.string.dialog_loading), true);
        dialogMesg.show();

    }
}
