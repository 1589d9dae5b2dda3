/*
 * Lets the user enter an email address or phone number, pick access level 1 or 2, and post a share
 * request for the device named in the launching Intent. onCreate reads the Intent extras and wires
 * the views. The two access rows set the level, and the OK button runs accountShare. accountShare
 * validates the account locally, then gives a parameter map to HttpSyncPostUtil together with
 * mHandler and a request code. The reply comes back to mHandler on the main thread, which parses
 * the JSON into httpResultBean and turns its status string into a toast, a finish, or a logout
 * dialog. shared_user_list is read by accountShare's duplicate check and replaced by the handler's
 * shared-list branch.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.UserBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceShareAccountActivity extends AppCompatActivity implements View.OnClickListener{

    private Button btn_ok;
    private ImageButton ibtn_access1,ibtn_access2;
    private RelativeLayout rl_access1,rl_access2;
    private TextView tv_title;
    private EditText et_account;
    /**
     * Access level later sent to the server as "1" or "2"; only the two row clicks change it, so 1
     * is sent if neither row is tapped.
     */
    private int access=1;
    /**
     * These codes travel as Message.what, so the handler can tell which request a reply belongs
     * to.
     */
    private static final int req_input_account_share = 0;
    private static final int req_get_shared_list = 1;

    private String DID;
    private String deviceId;
    private String pwd;
    private String name;
    /**
     * Starts empty, so the duplicate check in accountShare matches nothing until the handler
     * replaces this list with the server's data.
     */
    private ArrayList<UserBean> shared_user_list = new ArrayList<>();

    private ProgressDialogMesg progress_dialog = null;
    /**
     * Bound to the main looper, so toasts, dialogs and finish() can be called directly from
     * replies delivered here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any pending progress dialog is closed first, whatever the message code, so it cannot
            // outlive the reply.
            if (progress_dialog != null) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
            switch (msg.what) {
                case req_input_account_share:
                    Object object = msg.obj;
                    // A null payload is reported as a network error, not parsed.
                    if (object != null) {
                        Log.i("aaaa","req_input_account_share:"+object.toString());

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                        // httpResultBean<Integer> rather than a raw map.
                        Type type = new TypeToken<httpResultBean<Integer>>() {
                        }.getType();
                        httpResultBean<Integer> gsonResultBean = gson.fromJson(object.toString(), type);

                        if (gsonResultBean != null) {
                            // Status is compared as a string. "0" shows success and closes the
                            // screen; a status not matched below shows no message at all.
                            if ("0".equals(gsonResultBean.getStatus())) {
                                IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.share_success));
                                DeviceShareAccountActivity.this.finish();
                            }else if(("-6").equals(gsonResultBean.getStatus())||("-4").equals(gsonResultBean.getStatus())){
                                IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.share_invalid_user));
                            }else if(("-3").equals(gsonResultBean.getStatus())){
                                // For "-3", the device is disconnected and a single-button dialog
                                // is shown; only when that button is pressed does Util.logout run
                                // with mHandler and 10000.
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DeviceShareAccountActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DeviceShareAccountActivity.this, mHandler, 10000);
                                    }
                                });
                            }else if(("-7").equals(gsonResultBean.getStatus())){
                                IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.share_has_been_exist));
                            }
                        }else {
                            // A null parse result is reported as a system error, separately from
                            // the network case.
                            IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.sys_err));
                        }
                    }else {
                        IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.net_work_err));
                    }
                    break;
                case req_get_shared_list:
                    Object object_shared = msg.obj;
                    if (object_shared != null) {
                        Log.i("aaaaa","object_shared:"+object_shared.toString());

                        Gson gson = new Gson();
                        Type type = new TypeToken<httpResultBean<List<UserBean>>>() {
                        }.getType();
                        httpResultBean<List<UserBean>> gsonResultBean = gson.fromJson(object_shared.toString(), type);

                        if (gsonResultBean != null) {
                            if ("0".equals(gsonResultBean.getStatus())) {
                                // Gson builds List values as ArrayList by default, which is what
                                // this cast relies on; the whole list is replaced, not merged.
                                shared_user_list = (ArrayList<UserBean>) gsonResultBean.getData();
                            }else if(("-3").equals(gsonResultBean.getStatus())){
                                HostFragment.disConnectDev();
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DeviceShareAccountActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DeviceShareAccountActivity.this, mHandler, 10000);
                                    }
                                });
                            }
                        }else {//失败
                            // As in the share branch, a null parse result maps to sys_err, while a
                            // null message payload maps to net_work_err below.
                            IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.sys_err));
                        }
                    }else {
                        IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.net_work_err));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_share_account);

        // The flag keeps the display awake only while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CommUtil.setStatusBarTransparent(this);

        initToolbar();
        initView();

        /**
         *  get params from preActivity...
         */
        Intent intent = getIntent();
        // Any missing extra leaves its field null; DID is later used both as the "did" parameter
        // and as the key for HostFragment.getHost.
        if(intent != null){
            DID = intent.getStringExtra("_did");
            deviceId = intent.getStringExtra("deviceId");
            pwd = intent.getStringExtra("dev_pwd");
            name= intent.getStringExtra("name");
        }

    }

    private void initView() {

        et_account = (EditText) findViewById(R.id.et_account);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        rl_access1 = findViewById(R.id.rl_access1);
        rl_access1.setOnClickListener(this);
        ibtn_access1 = findViewById(R.id.ibtn_access1);
        rl_access2 = findViewById(R.id.rl_access2);
        rl_access2.setOnClickListener(this);
        ibtn_access2 = findViewById(R.id.ibtn_access2);
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title =  (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.share_enter_account));
        // Clearing the toolbar's own title before setSupportActionBar leaves tv_title as the only
        // visible heading.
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
        switch (v.getId()){
            case R.id.btn_ok:
                accountShare();
                break;
            case R.id.rl_access1:
                // Each row swaps both icons, so exactly one access option appears selected,
                // matching the value stored in access.
                ibtn_access1.setImageResource(R.mipmap.host_setting_select_potion);
                ibtn_access2.setImageResource(R.mipmap.host_setting_deselect_posion);
                access = 1;
                break;
            case R.id.rl_access2:
                ibtn_access1.setImageResource(R.mipmap.host_setting_deselect_posion);
                ibtn_access2.setImageResource(R.mipmap.host_setting_select_potion);
                access = 2;
                break;
        }
    }

    /**
     * 设备分享帐户添加
     */
    private void accountShare(){

        //是否邮箱或者手机号
        String account = et_account.getText().toString();

        // The account is accepted if it passes either the email check or the mobile-number check;
        // isMobileNo also takes the activity as context.
        if(!CommUtil.checkEmail(account)&&!CommUtil.isMobileNo(DeviceShareAccountActivity.this,account)){
            IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.share_invalid_user));
            return;
        }

        // Each known user's email and phone are compared by exact string equality with the typed
        // account, so differences in case or spacing are not caught.
        if(!shared_user_list.isEmpty()){
            for (UserBean bean:shared_user_list) {
                if(bean.getEmail().equals(account)||bean.getPhone().equals(account)){
                    IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.share_has_been_exist));
                    return;
                }
            }
        }

        // Sharing to the signed-in user's own phone or email is refused with a dialog whose button
        // only dismisses it.
        if(account.equals(Util.user_phone)||account.equals(Util.user_email)){
            final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(DeviceShareAccountActivity.this, getString(R.string.dialog_hint), getString(R.string.host_setting_sharing_rule_owner), getString(R.string.recode_setting_off), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
            return;
        }

        if(!CommUtil.checkEmail(account)&&!CommUtil.isMobileNo(DeviceShareAccountActivity.this,account)){
            IoCmd.showMesg(DeviceShareAccountActivity.this, getString(R.string.share_invalid_user));
            return;
        }

        Map<String, String> mapParams = new HashMap<>();
        // The session token is read from shared preferences at send time, so a token refreshed
        // elsewhere is picked up.
        mapParams.put("token", Util.getSharedPre(this, "token"));
        mapParams.put("did",DID);
        // The device password comes from the host record looked up by DID, not from the dev_pwd
        // extra.
        mapParams.put("pwd",HostFragment.getHost(DID).pw);
        mapParams.put("toAccount",account);
        mapParams.put("deviceId",deviceId);
        // String.valueOf turns the access level 1 or 2 into "1" or "2".
        mapParams.put("access",String.valueOf(access));

        Map<String, String> mapUrl = new HashMap<>();
        mapUrl.put("url", HttpConfig.API_DEV_SHARE_URL);
        // Only the key names are logged, so token and pwd values stay out of the log.
        Log.i("aaaa", "mapParams:" + mapParams.keySet());

        // The reply comes back to mHandler with what set to req_input_account_share, which is
        // handled by the first switch case.
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_input_account_share);
        httpLoginPost.execute(mapUrl, mapParams);
    }
}
