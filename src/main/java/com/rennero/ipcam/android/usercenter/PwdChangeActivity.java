/*
 * Lets a signed-in user change their account password, checking the input locally before sending
 * it to the server. changPwd validates the three fields in a fixed order, then shows a progress
 * dialog and posts the request through HttpSyncPostUtil. The reply comes back to mHandler under
 * CHANG_PWD, which closes that dialog and acts on the status string. On success it stores the
 * encrypted new password in Util.user_pwd and saved settings, saves the returned token, and closes
 * the screen. An expired token leads to a logout whose reply returns to the same handler under
 * 10000, and dispatchTouchEvent hides the keyboard when the user taps outside the focused text
 * field.
 */
package com.rennero.ipcam.android.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.HashMap;
import java.util.Map;

public class PwdChangeActivity extends AppCompatActivity {
    private Button btn_next;
    private EditText et_new_pwd1,et_new_pwd;
    private EditText et_old_pwd;
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Read from the launching intent. Only one of them is sent as email_phone: phone when it is
     * not blank, otherwise email.
     */
    private String email,phone;
    /**
     * Message code handed to HttpSyncPostUtil and matched in handleMessage. The logout reply uses
     * the separate code 10000.
     */
    private static final int CHANG_PWD = 1;//修改密码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pwd_change);
        bindElement();
        // Read after bindElement. They are only used later, when changPwd builds the request.
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
    }

    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_pwd_settong);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwdChangeActivity.this.finish();
            }
        });

        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);

        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd1 = (EditText) findViewById(R.id.et_new_pwd1);


        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changPwd();
            }
        });


    }

    /**
     * Each check shows a single-button dialog and returns, so only the first failing rule is
     * reported. For example, a filled old field with a blank new field reports the new-password
     * error, even if the old password is wrong, because the old-password check comes after the
     * three emptiness checks.
     */
    public void changPwd() {

        // All three values are trimmed, so a field holding only spaces counts as empty, and
        // leading or trailing spaces are dropped before every later check and before encryption.
        final String oldPwd = et_old_pwd.getText().toString().trim();
        final String newPwd = et_new_pwd.getText().toString().trim();
        final String newPwd1 = et_new_pwd1.getText().toString().trim();
        if (oldPwd.length() == 0) {
            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_cur_pwd_err).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        if (newPwd.length() == 0) {
            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_new_pwd_err).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

            return;
        }
        if (newPwd1.length() == 0) {
            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_com_pwd_err).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        // The old password is verified without the server, by encrypting it and comparing the
        // result with the stored Util.user_pwd. This only matches if encryptDataweb gives the same
        // output each time for the same input.
        if (!AESUtil.encryptDataweb(oldPwd).equals(Util.user_pwd)) {
            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_old_pwd_err).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

            return;
        }

        // Inner spaces survive the trim, so an entry such as "ab cd" is rejected here, with the
        // same rule message that checkPwdValid uses.
        if (newPwd.contains(" ")) {
            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_pwd_rule).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }

        // A new password that breaks the rule is rejected.
        if (!CommUtil.checkPwdValid(newPwd)) {
            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_pwd_rule).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }


        // Compared only after the rule checks, so a new password that breaks the rule reports the
        // rule message even when the confirmation differs.
        if (!newPwd1.equals(newPwd)) {

            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_comfirm_err).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }


        // Compares the plain trimmed texts, so re-entering the current password is refused before
        // any request is made.
        if (oldPwd.equals(newPwd)) {

            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_new_old_same).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }

        // Kept in a field so that the handler can dismiss it when the reply arrives.
        progress_dialog = new ProgressDialogMesg(PwdChangeActivity.this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
        // Saved session token. On success it is replaced by the token in the reply's data.
        final String token = Util.getSharedPre(this, "token");
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("token", token);
        mapParams.put("appkey", this.getPackageName());
        mapParams.put("secret", "YOUR_APP_SECRET");
        if (!phone.trim().equals("")) {
            mapParams.put("email_phone", phone);
        } else {
            mapParams.put("email_phone", email);
        }
        // Both passwords are sent in the same encrypted form that is used for the local
        // old-password check.
        mapParams.put("newp", AESUtil.encryptDataweb(newPwd));
        mapParams.put("oldp", AESUtil.encryptDataweb(oldPwd));
        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_USER_FORGET_PWD_URL);
        // The handler's CHANG_PWD case reads the reply from msg.obj.
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, CHANG_PWD);
        httpLoginPost.execute(mapUrl, mapParams);


    }

    /**
     * Bound to the main looper, so the dialogs, toasts and finish calls below run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANG_PWD: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // A null reply is treated as a failed request and shows http_request_failed.
                    final Object pwd_object = msg.obj;
                    if (pwd_object != null) {
                        httpResultBean<String> mChangePWDResult = new Gson().fromJson(pwd_object.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        // If the JSON parses to null, the status is null. No branch matches then,
                        // so no message is shown.
                        final String mChangePWDCodeError = mChangePWDResult != null ? mChangePWDResult.getStatus() : null;
                        if ("0".equals(mChangePWDCodeError)) {
                            // The new password is read again from the field and encrypted, so a
                            // later change on this screen compares against it.
                            Util.user_pwd = AESUtil.encryptDataweb(et_new_pwd.getText().toString().trim());
                            CommUtil.setValueForString(PwdChangeActivity.this, "user_pwd", Util.user_pwd);
                            // After a successful change the reply's data carries the new token,
                            // which replaces the old one.
                            Util.saveSharedPre(PwdChangeActivity.this, "token", mChangePWDResult.getData());

                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.host_setting_success));

                            // Only success closes the screen. After any error status the user
                            // stays on the form.
                            finish();
                        } else if ("-2".equals(mChangePWDCodeError)) {//邮箱或电话错误
                            //邮箱或者电话错误
                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.email_or_phone_invalid));
                        } else if ("-3".equals(mChangePWDCodeError)) {//token过期
                            //token过期，重新登录
                            HostFragment.disConnectDev();
                            // Closing this dialog starts the logout with mHandler and code 10000,
                            // so its reply arrives in the 10000 case below.
                            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                            dialogSingleButtonMesg.showDialog(PwdChangeActivity.this, getText(R.string.dialog_hint).toString(), PwdChangeActivity.this.getString(R.string.the_token_overdue_invalid), PwdChangeActivity.this.getString(R.string.recode_setting_off), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogSingleButtonMesg.dismissDialog();
                                    Util.logout(PwdChangeActivity.this, mHandler, 10000);
                                }
                            });


                        } else if ("-4".equals(mChangePWDCodeError)) {
                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.not_login));

                        } else if ("-5".equals(mChangePWDCodeError)) {//旧密码错误
                            //旧密码错误
                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.old_pwd_error));
                        }
                        // Codes -6 to -9 are checked after the first chain. A status equals at
                        // most one value, so at most one message appears, and any unlisted status
                        // shows nothing.
                        if ("-6".equals(mChangePWDCodeError)) {
                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.the_new_password_or_the_old_password_is_empty));

                        } else if ("-7".equals(mChangePWDCodeError)) {
                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.the_length_of_the_password_is_between_6_and_20_chars));

                        } else if ("-8".equals(mChangePWDCodeError)) {
                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.update_pwd_fail_please_try_again_later));

                        }
                        if ("-9".equals(mChangePWDCodeError)) {
                            IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.update_token_failed));
                        }
                    } else {
                        IoCmd.showMesg(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.http_request_failed));
                    }
                    break;
                }
                /*登出*/
                case 10000: {
                    // Reply to the logout. Util.delmiddb runs only when the reply parses and its
                    // status is "0".
                    final Object obj = msg.obj;
                    if (obj != null) {
                        httpResultBean<String> result = new Gson().fromJson(obj.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        if (result != null && "0".equals(result.getStatus())) {
                            Util.delmiddb(PwdChangeActivity.this);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is considered, so moves and releases never hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }

        }

        // The event is always passed on, so the tap still reaches the view under it after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-window rectangle. A null view or any other kind of view gives false.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            // For example, a field at left 40, top 300, 600 wide and 120 high spans x 40–640 and y
            // 300–420. A touch at (100, 350) is inside and returns false, while (100, 500) returns
            // true. Because the comparisons are strict, a touch exactly on an edge counts as
            // outside.
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void HideSoftInput(IBinder token) {

        // Skips views that have no window token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);

        }

    }
}
