/*
 * Runs account registration on one screen. The user types an email or phone number and a password,
 * asks for a verification code, then submits the code. Each server call is a HttpSyncPostUtil POST
 * built with mHandler and a what-code, and the handler chains the steps: account check, code
 * request, code check, registration, then login, which saves the user data and opens MainActivity.
 * The chosen region in countryCode decides whether HttpConfig uses its China or overseas
 * endpoints, and it supplies the prefix added to phone numbers. The sessionid returned with the
 * code is sent as sid with the later check and registration, and isGetVFcode together with
 * CountdownManager blocks a second code request while one is pending or counting down.
 */
package com.rennero.ipcam.android.mains;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.CountryBean;
import com.rennero.ipcam.android.beans_new.UserInfo;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.CountdownManager;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so every clickable view goes through onClick, and OnCountdownListener
 * so CountdownManager can push the seconds left in the resend wait into the code button.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, CountdownManager.OnCountdownListener {


    private ImageButton ibtn_back;
    private Button btn_get_vfcode,btn_reg;
    private EditText et_login_name,et_login_pwd,et_vfcode;
    private ImageView tv_hide,iv_check;
    /**
     * Set when an account check is sent and held until a request fails or the resend countdown
     * ends; onClick ignores code requests while it is true, so repeated taps do not start parallel
     * chains.
     */
    private boolean  isGetVFcode=false;
   /**
    * A shared instance whose countdown is keyed to this screen. It is stopped on pause and
    * restored on resume, but cleared when the screen is created, destroyed, left through back() or
    * completed after login.
    */
   private   CountdownManager countdownManager;

    /**
     * What-codes for mHandler. Each request passes one to HttpSyncPostUtil, and the reply is
     * handled by the switch case with the same value.
     */
    private static final int TIMER_CODE=4;
    private static final int USER_REG_CODE=3;
    private static final int CHECK_ACCOUNT_CODE = 1;
    private static final int USER_VFCODE_CODE = 2;
    private static final int LOGIN_FLAG_CODE=5;
    private static final int CHECK_VFCODE=6;
    /**
     * Seconds left in the resend wait. The field is static, so every instance shares the value;
     * onCountdownUpdate copies the manager's count into it.
     */
    private static int TIMER = 60;
    /**
     * Id returned with a successful code request. checkName stops while it is null or empty, and
     * it is sent as sid with both the code check and the registration request.
     */
    private String sessionid=null;
    /**
     * Loading dialog for the current request chain. Each path that ends a chain dismisses it and
     * sets it to null, so the next request creates a new one.
     */
    private ProgressDialogMesg dialogMesg;
    private TextView tv_pp;

    private TextView tv_agree, tv_region;
    private LinearLayout ll_region;
    /**
     * Region for the account. It stays null when neither the saved region nor the SIM matches a
     * table entry, and then phone accounts are refused until a region is picked.
     */
    private  CountryBean  countryCode=null;
    /**
     * Account text for which the last code was requested; checkName rejects registration under any
     * other name.
     */
    private String email_or_phone=null;

    private RelativeLayout rl_parent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before setContentView, which comes a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉tile
        super.onCreate(savedInstanceState);

        countdownManager = CountdownManager.getInstance();
        // Clears any countdown left from an earlier screen, so the code button starts enabled.
        countdownManager.clearCountdown(this);
        setContentView(R.layout.register_activity);
        isGetVFcode=false;
        // Views have to be bound before the region lookup below writes into tv_region.
        bindElement();

        countryCode = Util.getCountryCodeToSharePre(this);
        // The language decides which name is shown. For "ch" the third dash-separated field is
        // used; otherwise the entry of Util.countrysen at the same index is used.
        boolean is_china=DateUtils.getLangue(this).equals("ch");
        // 设置回退按钮处理逻辑
        setupBackInterceptor();
        if(countryCode!=null) {
            // The saved bean is rebuilt from the table so its name follows the current language.
            // The first entry whose text contains the server code wins. If no entry matches, the
            // saved bean is kept and tv_region is left as it is.
            for (int i = 0; i < Util.countrys.length; i++) {
                if (Util.countrys[i].contains(countryCode.getServercode())) {
                    String tempcode = Util.countrys[i];
                    String[] tempcountry = tempcode.split("-");
                        // Each matched entry is split on '-' and must have at least three parts,
                        // or the indexing throws.
                        countryCode = new CountryBean(tempcountry[0], tempcountry[1], is_china ? tempcountry[2] : Util.countrysen[i]);
                        tv_region.setText(countryCode.getCountryname());
                        break;
                }
            }
        }else {
            // With no saved region the SIM country code is used instead; if no entry contains it,
            // countryCode stays null.
            String cc= Util.getSimCountryCode(this);
            for (int i = 0; i < Util.countrys.length; i++) {
                if (Util.countrys[i].contains(cc)) {
                    //根据SIM卡国家代码获取国家信息
                    String tempcode = Util.countrys[i];
                    String[] tempcountry = tempcode.split("-");
                        countryCode=new CountryBean(tempcountry[0],tempcountry[1],is_china?tempcountry[2]: Util.countrysen[i]);
                        tv_region.setText( countryCode.getCountryname() );
                        break;
                }
            }
        }
        // Only a server code equal to "CN" selects the China endpoints. Any other code, and a null
        // region, select the overseas ones.
        if(countryCode!=null&&countryCode.getServercode().equals("CN")){
            HttpConfig.switchToChina();
        }else {
            HttpConfig.switchToOversea();
        }
    }

    /**
     * Looks up every view and sends all their clicks to onClick. The password field starts masked,
     * and tv_hide toggles that later.
     */
    private void bindElement() {

        tv_hide=(ImageView)findViewById(R.id.tv_hide);
        et_login_name=(EditText)findViewById(R.id.et_login_name);
        et_login_pwd=(EditText)findViewById(R.id.et_login_pwd);
        et_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_vfcode=(EditText)findViewById(R.id.et_vfcode);

        btn_get_vfcode=(Button)findViewById(R.id.btn_get_vfcode);
        btn_reg=(Button)findViewById(R.id.btn_reg);

        iv_check = (ImageView)findViewById(R.id.iv_check);

        tv_agree = (TextView)findViewById(R.id.tv_agree);
         ibtn_back = (ImageButton) findViewById(R.id.back);
        ibtn_back.setOnClickListener(this);

        btn_get_vfcode.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
        tv_pp = (TextView)findViewById(R.id.tv_pp);
        // Puts the agreement title, read from resources, inside 《 》 brackets.
        tv_pp.setText("《"+getString(R.string.register_rule)+"》");
        tv_pp.setOnClickListener(this);
        rl_parent = (RelativeLayout)findViewById(R.id.rl_parent);
        rl_parent.setOnClickListener(this);
        iv_check.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        tv_hide.setOnClickListener(this);
        ll_region = (LinearLayout)findViewById(R.id.ll_region);
        ll_region.setOnClickListener(this);
        tv_region = (TextView)findViewById(R.id.tv_region);

        // For languages other than "ch", tv_pp is placed below tv_agree and to the right of
        // iv_check, replacing the layout-file params.
        if(!DateUtils.getLangue(this).equals("ch")){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW,R.id.tv_agree);
            params.addRule(RelativeLayout.RIGHT_OF,R.id.iv_check);
            tv_pp.setLayoutParams(params);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 页面恢复时重新附加回调并恢复显示
        if (countdownManager.isCountingDown(this) && !countdownManager.isRunning()) {
            countdownManager.restoreCountdown(this, this);        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticking while the screen is hidden; the remaining time stays with the manager
        // for onResume.
        countdownManager.stop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's countdown so a later instance does not inherit it.
        countdownManager.clearCountdown(this);
    }
    @Override
    public void onCountdownUpdate(int remainingTime) {
        // Callbacks may arrive off the main thread, so the view changes are posted to it.
        runOnUiThread(() -> {
            btn_get_vfcode.setText( remainingTime+ "s");
            // Keeps the button disabled for the whole wait, showing for example "42s" when 42
            // seconds are left.
            TIMER = remainingTime;
            btn_get_vfcode.setEnabled(false);
        });
    }

    @Override
    public void onCountdownFinished() {
        runOnUiThread(() -> {
            btn_get_vfcode.setEnabled(true);
            // Clearing the flag here is what lets onClick accept another code request after a
            // successful one.
            isGetVFcode = false;
            TIMER = 0;
            btn_get_vfcode.setText(getString(R.string.get_vf_code));
        });
    }
    /**
     * Used by both the back button and the system back gesture. It stores the current session id
     * under "regsid" (which may be null), stops and clears the countdown, then closes the screen.
     */
    public void back() {
        TIMER = 0;

        Util.saveSharedPre(this, "regsid", sessionid);
        countdownManager.stop();
        countdownManager.clearCountdown(this);
        finish();
    }
    // 设置回退拦截
    private void setupBackInterceptor() {
        // Registered with this activity as lifecycle owner and enabled from the start, so every
        // back press runs back() instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                // 这里写返回逻辑
                back();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when ll_region opens CountryCodeActivity. Other results are
        // ignored, and a cancelled pick keeps the current region.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the "country" extra is used with no null check, so the picker must
                // always supply it.
                countryCode = data.getParcelableExtra("country");
                tv_region.setText(countryCode.getCountryname());
                Log.i("aaaa", "name:" + countryCode.getCountryname() + "--code:" + countryCode.getServercode());
                String cc = Util.getSimCountryCode(this);
                // A region that differs from the SIM's only triggers a warning; the choice is
                // still applied below.
                if (!countryCode.getServercode().equals(cc)) {
                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(this, getText(R.string.dialog_hint).toString(), getText(R.string.country_code_not_match_local).toString(), getText(R.string.recode_setting_off).toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogSingleButtonMesg.dismissDialog();
                                }
                            });
                }
                // The endpoints follow the newly picked region, using the same "CN" rule as
                // onCreate.
                if(countryCode.getServercode().equals("CN")){
                    HttpConfig.switchToChina();
                }else {
                    HttpConfig.switchToOversea();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.btn_get_vfcode:
                // A code request needs the network and is ignored while isGetVFcode is true.
                if (CommUtil.isNetworkAvailable(this)) {
                    if (!isGetVFcode) {
                        Log.i("aaaa", "reg0000  isGetVFcode:" + isGetVFcode);
                        getVfCode();
                    }
                } else {
                    IoCmd.showMesg(this, getString(R.string.net_work_err));
                }
                break;
            case R.id.btn_reg:
                if (CommUtil.isNetworkAvailable(this)) {
                    reg();
                } else {
                    IoCmd.showMesg(this, getString(R.string.net_work_err));
                }
                break;

            case R.id.iv_check:
            case R.id.tv_agree:
                // The checkbox state is kept in the view tag as 0 or 1, and the tag must parse as
                // an integer or this line throws. A tap on the box or its label flips the state,
                // and checkName blocks registration while it is 0.
                int tag = Integer.parseInt(iv_check.getTag().toString());
                Log.i("check", "tag" + tag);
                if (tag==0) {
                    iv_check.setTag(1);
                    iv_check.setImageResource(R.mipmap.select_cb_select);
                } else {
                    iv_check.setTag(0);
                    iv_check.setImageResource(R.mipmap.select_cb_no_select);
                }
                break;
            case R.id.ll_region:
                Intent intent_region = new Intent(this,CountryCodeActivity.class);
                startActivityForResult(intent_region,100);
                break;
            case R.id.rl_parent:
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
                // A tap on the background hides the keyboard, but only when a focused view with a
                // window token exists.
                if (inputMethodManager.isActive()) {
                    if (getCurrentFocus() != null
                            && getCurrentFocus().getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                0);
                    }
                }
                break;
            case R.id.tv_hide:
                // Toggling visibility is refused while the password is empty.
                if (et_login_pwd.getText().toString().trim().length() == 0) {
                    IoCmd.showMesg(this, getString(R.string.login_pwd_empt));
                    return;
                }
                // Tag 0 means masked: the tap shows the text and sets the tag to 1, and tag 1
                // masks it again.
                int tagpwd = Integer.parseInt(tv_hide.getTag().toString());
                if (tagpwd == 0) {
                    tv_hide.setTag(1);
                    tv_hide.setImageResource(R.mipmap.add_showpwd_icon);
                    et_login_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    tv_hide.setTag(0);
                    tv_hide.setImageResource(R.mipmap.add_hidepwd_icon);
                    et_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;

            case R.id.tv_pp:
                Intent intent_time = new Intent(this,UserAgreementActivity.class);
                startActivity(intent_time);
                break;
            default:
                break;
        }
    }

    /**
     * Only reads the fields. All checks and the first request of the registration chain happen in
     * checkName.
     */
    private void reg(){
        String name = et_login_name.getText().toString().trim();
        String pwd = et_login_pwd.getText().toString().trim();
        checkName(name, pwd);
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread and may touch views. Replies
     * arrive with what set to the code given to HttpSyncPostUtil, and obj holds the response text;
     * a null obj is treated as a failed request.
     */
    @SuppressLint("HandlerLeak")
    Handler  mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_ACCOUNT_CODE:
                    Log.i("aaaa","reg2222  isGetVFcode:" + isGetVFcode);

                    Object resultObj = msg.obj;
                    if ( resultObj!= null) {
                        try {
                            // Only this case catches malformed JSON. A parse failure closes the
                            // dialog, clears isGetVFcode and reports the request as failed.
                            httpResultBean<String> mCheckAccountResult= new Gson().fromJson(resultObj.toString(),
                                    new TypeToken<httpResultBean<String>>(){}.getType());
                            String userVFCodeError=mCheckAccountResult.getStatus();
                            // Status "-3" is the only status that goes on to send a code; every
                            // other status ends the chain here.
                            if("-3".equals(userVFCodeError)){
                                String name = et_login_name.getText().toString().trim();

                                // A phone number is sent with countryCode.getCountrycode()
                                // prepended, and an email is sent as typed.
                                if(CommUtil.isMobileNo(RegisterActivity.this,name)){
                                    name=countryCode.getCountrycode()+name;
                                }
                                Map<String, String> mapParams = new HashMap<String, String>();
                                mapParams.put("email_phone",name);
                                mapParams.put("type", "0");

                                // isMobileNo is tested again on the prefixed name, so the server
                                // code is added only if the prefixed text still passes that test.
                                if(countryCode!=null&& CommUtil.isMobileNo(RegisterActivity.this,name)){
                                    mapParams.put("countryCode ",countryCode.getServercode());
                                }
                                mapParams.put("lang", DateUtils.getLangue(RegisterActivity.this));

                                Map<String, String> mapUrl = new HashMap<String, String>();
                                mapUrl.put("url", HttpConfig.API_USER_VFCODE_URL);

                                // 发送POST同步请求
                                HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(
                                        mHandler,USER_VFCODE_CODE);
                                // The loading dialog stays open through this second request until
                                // the USER_VFCODE_CODE case closes it.
                                httpLoginPost.execute(mapUrl, mapParams);
                            }else {
                                if (dialogMesg != null && dialogMesg.isShowing()) {
                                    dialogMesg.dismiss();
                                    dialogMesg = null;
                                }
                                // Clearing the flag after any status other than "-3" lets the user
                                // ask for a code again at once.
                                isGetVFcode = false;
                                Log.i("aaaa","reg2222--111  isGetVFcode:" + isGetVFcode+"userVFCodeError"+userVFCodeError+"--");
                                if("-1".equals(userVFCodeError)){
                                    //service error
                                    IoCmd.showMesg(RegisterActivity.this,getString(R.string.platform_error));
                                }else if("-2".equals(userVFCodeError)){
                                    //email or phone invalid
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.email_or_phone_invalid).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogSingleButtonMesg.dismissDialog();
                                        }
                                    });
                                }else if("-4".equals(userVFCodeError)){
                                    //email has registered before
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.the_user_has_been_existed).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogSingleButtonMesg.dismissDialog();
                                        }
                                    });
                                }else if("-5".equals(userVFCodeError)){
                                    //email is invalid
                                    IoCmd.showMesg(RegisterActivity.this,getString(R.string.the_email_or_phone_is_invalid));

                                }
                            }

                            }catch (JsonSyntaxException mE){
                            if (dialogMesg != null && dialogMesg.isShowing()) {
                                dialogMesg.dismiss();
                                dialogMesg = null;
                            }
                            isGetVFcode = false;
                            IoCmd.showMesg(RegisterActivity.this, getString(R.string.http_request_failed));

                        }

                    }else {
                        if (dialogMesg != null && dialogMesg.isShowing()) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        isGetVFcode = false;
                        IoCmd.showMesg(RegisterActivity.this, getString(R.string.http_request_failed));

                    }

                    break;
                case USER_VFCODE_CODE:
                    // The dialog is closed before parsing, so every outcome of the code request
                    // ends the loading state.
                    if (dialogMesg != null && dialogMesg.isShowing()) {
                        dialogMesg.dismiss();
                        dialogMesg = null;
                    }

                    Object resultObj2 = msg.obj;
                    if (resultObj2 != null) {
                        // 请求成功
                        Log.i("aaaa","getvfcode:" + resultObj2.toString());
                        httpResultBean<String>  mOrderResult = new Gson().fromJson(resultObj2.toString(),
                                new TypeToken<httpResultBean<String>>(){}.getType());
                        String userVFCodeError=mOrderResult.getStatus();
                        // On success isGetVFcode stays true. The countdown started here keeps the
                        // button disabled, and onCountdownFinished clears the flag.
                        if("0".equals(userVFCodeError)){
                            countdownManager.startCountdown(RegisterActivity.this,RegisterActivity.this);
                            // The session id comes back as data. It is also kept in Util.vfcode
                            // and saved as "regsid".
                            sessionid = mOrderResult.getData();
                            Util.vfcode = sessionid;
                            Util.saveSharedPre(RegisterActivity.this, "regsid", sessionid);
                            IoCmd.showMesg(RegisterActivity.this, getString(R.string.vf_send_ok));
                        }else{
                            // Any other status frees the button at once. Only "-2", "-3", "-4" and
                            // "-6" show a message; other statuses fail silently.
                            isGetVFcode = false;
                            if("-2".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this,getString(R.string.phone_number_wrong));
                            }else if("-3".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this,getString(R.string.get_verify_code_too_frequent));

                            }else if("-4".equals(userVFCodeError)){
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.login_account_rule), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                    }
                                });
                            }
                            else if("-6".equals(userVFCodeError)){
                                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(RegisterActivity.this, getString(R.string.dialog_hint), getString(R.string.phone_rule),getString(R.string.recode_setting_off), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                    }
                                });
                            }
                        }

                    } else {
                        // A null result means the request failed, so the button is freed and a
                        // network error is shown.
                        isGetVFcode = false;
                        IoCmd.showMesg(RegisterActivity.this,
                                getString(R.string.net_work_err));
                    }

                    break;
                case USER_REG_CODE:
                    Object resultObj3 = msg.obj;
                    if ( resultObj3!= null) {
                        // 请求成功
                        Log.e("aaaa","USER_REG_CODE :"+ resultObj3.toString());
                        httpResultBean<String>  mUserRegResult = new Gson().fromJson(resultObj3.toString(),
                                new TypeToken<httpResultBean<String>>(){}.getType());
                        String userVFCodeError=mUserRegResult.getStatus();
                        // Success goes straight on to login with the same name and password. The
                        // loading dialog stays open until the login reply arrives.
                        if("0".equals(userVFCodeError)){
                            login();
                        }else{
                            // Every rejection closes the dialog. Statuses outside "-2" to "-7"
                            // close it without any message.
                            if (dialogMesg != null && dialogMesg.isShowing()) {
                                dialogMesg.dismiss();
                                dialogMesg = null;
                            }
                            if("-2".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this, getString(R.string.verification_code_overdue));

                            }else if("-3".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this, getString(R.string.verification_code_invalid));
                            }else if("-4".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this, getString(R.string.user_name_invalid));
                            }else if("-5".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this, getString(R.string.password_invalid));
                            }else if("-6".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this, getString(R.string.email_invalid));
                            }else if("-7".equals(userVFCodeError)){
                                IoCmd.showMesg(RegisterActivity.this, getString(R.string.phone_is_invalid));
                            }
                        }

                    } else {
                        if (dialogMesg != null && dialogMesg.isShowing()) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        // 请求失败
                        IoCmd.showMesg(RegisterActivity.this, getString(R.string.net_work_err));
                    }

                    break;
                case TIMER_CODE:
                    // A self-rescheduling timer: each message lowers TIMER by one and, while it is
                    // still above zero, posts the next message 1000 ms later. Starting from 2, the
                    // button shows "1s" and then "0s", after which it is enabled again and TIMER
                    // is reset to 60.
                    TIMER--;
                     btn_get_vfcode.setText(TIMER+ "s");
                    if(TIMER>0) {
                        Message message = mHandler.obtainMessage(TIMER_CODE);
                        mHandler.sendMessageDelayed(message, 1000);
                        btn_get_vfcode.setEnabled(false);
                    }else{
                        isGetVFcode=false;
                        btn_get_vfcode.setEnabled(true);
                        btn_get_vfcode.setText(getString(R.string.get_vf_code));
                        TIMER=60;

                    }
                    break;


                case LOGIN_FLAG_CODE:
                    // The loading dialog opened by checkName ends here, whatever the reply.
                    if (dialogMesg != null && dialogMesg.isShowing()) {
                        dialogMesg.dismiss();
                        dialogMesg = null;
                    }
                    Object login_object = msg.obj;
                    if(login_object!=null) {
                        Log.i("aaaa", "login resp received");
                        Gson gson = new Gson();
                        httpResultBean<UserInfo> mLoginResultBean = gson.fromJson(login_object.toString(),
                                new TypeToken<httpResultBean<UserInfo>>() {
                                }.getType());
                        String state = mLoginResultBean.getStatus();
                        if ("0".equals(state)) {
                            // 保存用户信息
                            UserInfo userInfo = mLoginResultBean.getData();
                            Util.user_id = String.valueOf(userInfo.getId());
                            Util.user_phone = userInfo.getPhone();
                            Util.user_email = userInfo.getEmail();
                            Util.user_pwd = userInfo.getPwd();
                            Util.user_ip = userInfo.getIp();
                            // The server username is passed through CommUtil.decode before it is
                            // used as the display name for MainActivity.
                            Util.user_name = CommUtil.decode(userInfo.getUsername());
                            String token = userInfo.getToken();

                            Map<String, String> userinfomap = new HashMap<String, String>();
                            // The password is stored only when Util.isrememberpw is set; otherwise
                            // any saved "user_pwd" is blanked.
                            if (Util.isrememberpw) {
                                userinfomap.put("user_pwd", Util.user_pwd);
                            } else {
                                Util.saveSharedPre(RegisterActivity.this, "user_pwd", "");
                            }
                            userinfomap.put("user_phone", Util.user_phone);
                            userinfomap.put("user_email", Util.user_email);
                            userinfomap.put("user_id", Util.user_id);
                            userinfomap.put("token", token);
                            // The stored user_name is the text typed on this screen, not the
                            // username returned by the server.
                            userinfomap.put("user_name", et_login_name.getText().toString().trim());
                            CommUtil.savealluserinfoForString(RegisterActivity.this, userinfomap);
                            // For a phone account, the region's server code is saved under the
                            // phone number as key.
                            if (Util.user_phone.length() > 0) {
                                Log.i("aaaaa", "save country code:" + countryCode.getServercode()+"--phone:"+Util.user_phone);
                                CommUtil.setValueForString(RegisterActivity.this, Util.user_phone, countryCode.getServercode());
                            }
                            Util.saveCountryCodeToSharePre(RegisterActivity.this,countryCode);
                            // isOversea is 0 only for server code "CN" and 1 otherwise, which
                            // matches the endpoint rule in onCreate.
                            if(countryCode!=null&&"CN".equals(countryCode.getServercode())){
                                CommUtil.setValueForInt(RegisterActivity.this,"isOversea",0);
                            }else {
                                CommUtil.setValueForInt(RegisterActivity.this,"isOversea",1);
                            }
                            // Closes the login screen if one is open, so it is not left behind
                            // MainActivity.
                            if(LoginActivity.LoginActivityInstance!=null){
                                LoginActivity.LoginActivityInstance.finish();
                            }
                            goMain(Util.user_name);
                            // The countdown is stopped and cleared after goMain has called finish,
                            // so no tick updates a closing screen.
                            countdownManager.stop();
                            countdownManager.clearCountdown(RegisterActivity.this);
                        } else if ("-2".equals(state)) {
                            IoCmd.showMesg(RegisterActivity.this, getString(R.string.user_name_or_password_invalid));

                        } else {
                            IoCmd.showMesg(RegisterActivity.this, getString(R.string.login_failed));

                        }
                    }else {
                        IoCmd.showMesg(RegisterActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                case CHECK_VFCODE:
                    Object vfCode_object = msg.obj;
                    if(vfCode_object!=null) {
                        httpResultBean<String>  mCheckCodeResult = new Gson().fromJson(vfCode_object.toString(),
                                new TypeToken<httpResultBean<String>>(){}.getType());

                        String   checkError = mCheckCodeResult.getStatus();
                        Log.i("aaaa", "reg resp:" + vfCode_object.toString() + "--checkError:" + checkError);
                        // A valid code moves on to registration. The request sends the name, the
                        // AES-encrypted password, the trimmed code and the server code (empty when
                        // no region is set), plus the same sid.
                        if ("0".equals(checkError)) {

                            String name = et_login_name.getText().toString().trim();
                            String pwd = et_login_pwd.getText().toString().trim();
                            String vfcode=et_vfcode.getText().toString().trim();
                            Map<String, String> mapParams = new HashMap<String, String>();
                            mapParams.put("appkey", getPackageName());
                            mapParams.put("secret", "YOUR_APP_SECRET");
                            mapParams.put("name",name);
                            mapParams.put("pwd", AESUtil.encryptDataweb(pwd));
                            mapParams.put("vfcode",vfcode);
                            mapParams.put("countryCode",countryCode!=null?countryCode.getServercode():"");
                            Map<String, String> mapUrl = new HashMap<String, String>();
                            mapUrl.put("url", HttpConfig.API_USER_REG_URL);
                            Map<String, String> mapSid = new HashMap<String, String>();
                            mapSid.put("sid", sessionid);
                            // 发送POST同步请求
                            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(
                                    mHandler, USER_REG_CODE);
                            httpLoginPost.execute(mapUrl, mapParams, mapSid);
                        } else {
                            // In this case the dialog is dismissed whether or not it is showing.
                            if (dialogMesg != null) {
                                dialogMesg.dismiss();
                                dialogMesg = null;
                            }

                            // "-2" and "-3" are both shown as an expired code. Non-zero statuses
                            // other than these and "-4" only close the dialog.
                            if ("-2".equals(checkError) ||"-3".equals(checkError)) {

                                IoCmd.showMesg(RegisterActivity.this, getString(R.string.verification_code_overdue));

                            } else if("-4".equals(checkError)) {
                                IoCmd.showMesg(RegisterActivity.this,
                                        getString(R.string.verification_code_error));
                            }
                        }


                    }else{
                        if (dialogMesg != null) {
                            dialogMesg.dismiss();
                            dialogMesg = null;
                        }
                        IoCmd.showMesg(RegisterActivity.this,
                                getString(R.string.http_request_failed));
                    }

                    break;

                default:

                    break;
            }
            // Passes the message on to the base Handler after the case has run.
            super.handleMessage(msg);
        }

    };


    /**
     * Checks the form before asking for a code, in this order: the name, then the password, then
     * whether the name is a phone number or an email, then the password rule, and finally that a
     * phone account has a region. Each failure shows a message and sends nothing. On success it
     * records the account in email_or_phone, sets isGetVFcode and posts the account check; the
     * code itself is requested from the CHECK_ACCOUNT_CODE case.
     */
    private void getVfCode(){

        String pwd = et_login_pwd.getText().toString().trim();
        String name=et_login_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            IoCmd.showMesg(RegisterActivity.this, getString(R.string.login_account_rule));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.login_pwd_empt), getString(R.string.recode_setting_off), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }

        if (!CommUtil.isMobileNo(RegisterActivity.this, name)&&!CommUtil.checkEmail(name)) {

            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.login_account_rule), getString(R.string.recode_setting_off), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        // A valid password goes on to the request; one that breaks the rule shows it.
        if(CommUtil.checkPwdValid(pwd)) {


            // A phone account needs a region, because the reply to the account check prefixes the
            // number with it.
            if(countryCode==null&& CommUtil.isMobileNo(RegisterActivity.this,name)){
                IoCmd.showMesg(RegisterActivity.this, getString(R.string.register_country_tip));
                return;
            }

            // Remembered so that checkName can require registration to use this same account.
            email_or_phone = name;
            isGetVFcode=true;
            InputMethodManager mInputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {

                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
            Log.i("aaaa","reg1111  isGetVFcode:" + isGetVFcode);

            Map<String, String> mapParams = new HashMap<String, String>();
            // The account check sends the raw typed text, with no prefix.
            mapParams.put("email_phone", name);

            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_USER_CHECK_ACCOUNT_URL);

            // 发送POST同步请求
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(
                    mHandler,CHECK_ACCOUNT_CODE);
            httpLoginPost.execute(mapUrl, mapParams);
            // Shown after execute. Messages to mHandler are processed on the main looper only
            // after this method returns, so the dialog exists before any reply tries to dismiss
            // it.
            dialogMesg = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
            dialogMesg.show();

        }else{

            //密码错误
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_pwd_rule), getString(R.string.recode_setting_off), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

        }

    }

    /**
     * Runs the registration checks in order: name, region for phones, password, session id, code
     * field, agreement box, account format, password rule, and same account as the code request.
     * It stops at the first failure with a message and returns false. When all checks pass it
     * posts the code check with the sid, shows the loading dialog and returns true; registration
     * then continues from the CHECK_VFCODE case.
     */
    private boolean  checkName(String name,String pwd){

        if (TextUtils.isEmpty(name)) {   //注册账号有误  （手机号/邮箱/英文/数字）
            IoCmd.showMesg(RegisterActivity.this, getString(R.string.user_reg_account_rule));

            return false;
        }
        if(countryCode==null&& CommUtil.isMobileNo(RegisterActivity.this,name)){
            IoCmd.showMesg(RegisterActivity.this, getString(R.string.register_country_tip));
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {     //登录密码为空
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.login_pwd_empt), getString(R.string.recode_setting_off), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

            return false;
        }
        // A code must have been obtained on this screen first, since only a successful code reply
        // or an earlier value sets sessionid.
        if (sessionid == null ||sessionid.length()==0 ) {  //请先获取验证码
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.please_get_vf_code).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

            return false;
        }

        // The code field is tested without trimming, so spaces alone pass this check.
        if (TextUtils.isEmpty(et_vfcode.getText().toString())) {    //验证码为空
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.vf_code_input).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

            return false;
        }

        int tag = Integer.parseInt(iv_check.getTag().toString());
        if(tag==0){

            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();

            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.register_notice).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    dialogSingleButtonMesg.dismissDialog();

                }

            });
            return false;
        }

        if (!CommUtil.isMobileNo(RegisterActivity.this, name)&&!CommUtil.checkEmail(name)) {   //注册账号有误  （手机号/邮箱/英文/数字）
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this,getText(R.string.dialog_hint).toString(),  getText(R.string.login_account_rule).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

            return false;
        }

        if (TextUtils.isEmpty(pwd)||!CommUtil.checkPwdValid(pwd)) {     //密码为空或不符合规则
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_pwd_rule).toString(), getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });

            return false;
        }
        // Skipped when no code was requested on this screen. Otherwise, changing the account after
        // the request is rejected; for example, a code sent to one email cannot register a
        // different one.
        if (email_or_phone!=null&&!name.equals(email_or_phone)) {   //注册账号与验证码对应
            IoCmd.showMesg(RegisterActivity.this, getString(R.string.account_invalid));
            return false;
        }
        // This check sends the code as typed, while the registration request in CHECK_VFCODE sends
        // the trimmed field.
        String vfcode = et_vfcode.getText().toString();
        InputMethodManager mInputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {

            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("appkey", getPackageName());
        mapParams.put("secret", "YOUR_APP_SECRET");
        mapParams.put("vfcode", vfcode);
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.CHECK_VFCODE_URL);

        Map<String, String> mapSid = new HashMap<String, String>();
        mapSid.put("sid", sessionid);

        // 发送POST同步请求
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(
                mHandler,CHECK_VFCODE);
        httpLoginPost.execute(mapUrl, mapParams,mapSid);
        dialogMesg = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
        dialogMesg.show();

        return true;

    }


    /**
     * Logs in with the fields just used to register. An empty field closes the dialog and shows a
     * rule message. Otherwise, while the activity is still alive, it saves "loignUse" as "ic" and
     * posts the login with the AES-encrypted password to LOGIN_FLAG_CODE.
     */
    private void login() {


        String name = et_login_name.getText().toString().trim();
        String pwd = et_login_pwd.getText().toString().trim();

        if (name.trim().equals("")) {
            if (dialogMesg != null && dialogMesg.isShowing()) {
                dialogMesg.dismiss();
                dialogMesg = null;
            }
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(),  getString(R.string.login_account_rule), getString(R.string.recode_setting_off), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        if (pwd.trim().equals("")) {
            if (dialogMesg != null && dialogMesg.isShowing()) {
                dialogMesg.dismiss();
                dialogMesg = null;
            }
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(RegisterActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_pwd_rule), getString(R.string.recode_setting_off), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }
        if (!isDestroyed()) {
            Util.saveSharedPre(RegisterActivity.this, "loignUse", "ic");
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("appkey", getPackageName());
            mapParams.put("secret", "YOUR_APP_SECRET");
            mapParams.put("name", name);
            mapParams.put("pwd", AESUtil.encryptDataweb(pwd));

            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_USER_LOGIN_URL);
            // 发送POST同步请求
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(
                    mHandler, LOGIN_FLAG_CODE);

            httpLoginPost.execute(mapUrl, mapParams);


        }
    }

    /**
     * Clears the saved "regsid" now that the account exists. It then opens MainActivity with the
     * display name under "nickname", fades between the screens and closes this one.
     */
    private void goMain(String nickname) {

        Util.saveSharedPre(RegisterActivity.this, "regsid", "");
        Intent intent_main = new Intent(RegisterActivity.this, MainActivity.class);
        intent_main.putExtra("nickname", nickname);
        startActivity(intent_main);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();

    }



}
