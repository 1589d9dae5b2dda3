/*
 * Runs the share-management screen for one camera device: it lists the accounts the device is
 * shared with, opens the account or QR-code share screens, and lets the user change a share's
 * access level or revoke it. Each server call goes through HttpSyncPostUtil, tagged with one of
 * the req_* codes, and every reply comes back to mHandler on the main thread, which switches on
 * Message.what. The shared state is shared_user_list, which the adapter reads directly, plus
 * userBean and access, which hold the row and level of the edit or delete in progress until the
 * reply arrives. The list is reloaded in onResume, so returning from either share screen refreshes
 * it.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogDeviceShareMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.DialogStringListMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.SelectDetailBean;
import com.rennero.ipcam.android.beans_new.UserBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so one onClick handles both share rows, the account row and the
 * QR-code row.
 */
public class DeviceShareActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_title, tv_dev_name;
    private String DID;//设备ID
    private String devName;
    /**
     * Server-side device id taken from the "devId" extra and sent as "deviceId" to the share
     * screens.
     */
    private String devId;
    /**
     * Device password from the "dev_pwd" extra, passed unchanged to the share screens as
     * "dev_pwd".
     */
    private String pwd;
    private TextView tv_shared;//已共享人
    private TextView have_no_share;//未被共享
    private RecyclerView rv_had_shared_users;
    private RelativeLayout rl_account_share, rl_face_share;//账号分享，二维码分享
    private DeviceShareAdapter adapter;
    /**
     * Backing list for the adapter. A successful list reply replaces it with a new object, so
     * every change must be followed by adapter.notifyDataSetChanged().
     */
    private ArrayList<UserBean> shared_user_list = new ArrayList<>();
    /**
     * Description of the access option that should show as checked in the edit dialog. It is
     * matched by text against accessmode entries.
     */
    private String accessstr;
    /**
     * These request codes are also the Message.what values that mHandler switches on.
     * req_input_account_share also serves as the startActivityForResult request code for both
     * share screens.
     */
    private static final int req_input_account_share = 0;//账号分享
    private static final int req_get_shared_list = 1;//获取共享用户列表;
    private static final int req_del_shared_user = 2;//删除共享
    private static final int req_edit_shared_authority = 3;//编辑共享权限
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Row whose delete or access edit is waiting for a reply. The handler applies the result to
     * this object, so it is set just before the request is sent.
     */
    private UserBean userBean;
    /**
     * Holds two meanings in turn. Before a choice it is the list index of the current level: level
     * 1 gives 0, level 2 gives 1. After a choice it becomes the server level, index + 1, which is
     * sent and later written to userBean.
     */
    private int access = 0;
    /**
     * Options for the access dialog. Their order matters because the chosen position + 1 becomes
     * the server access level.
     */
    private List<SelectDetailBean> accessmode = new ArrayList<>();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommUtil.setStatusBarTransparent(this);//透明状态栏
        // Without extras, DID, devName, devId and pwd stay null and are sent as they are in every
        // request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            DID = bundle.getString("_did");
            devName = bundle.getString("hostName");
            devId = bundle.getString("devId");
            pwd = bundle.getString("dev_pwd");
        }

        initToolbar();
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and again after returning from the account or QR share screens, so
        // the list and count reflect any share made there.
        getSharedUserList();
    }

    private void initView() {
        tv_shared = findViewById(R.id.tv_shared);
        // Count shown with full-width parentheses, e.g. "（0）", until the first list reply replaces
        // it.
        tv_shared.setText("（0）");
        have_no_share = findViewById(R.id.have_no_share);
        rv_had_shared_users = findViewById(R.id.rv_had_shared_users);
        rl_face_share = findViewById(R.id.rl_face_share);
        rl_account_share = findViewById(R.id.rl_account_share);
        tv_dev_name = findViewById(R.id.tv_dev_name);
        tv_dev_name.setText(devName);
        // The adapter reads the outer shared_user_list field on each bind, so a reassigned list is
        // picked up after notifyDataSetChanged().
        adapter = new DeviceShareAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_had_shared_users.setLayoutManager(layoutManager);
        rv_had_shared_users.setAdapter(adapter);
        rl_face_share.setOnClickListener(this);
        rl_account_share.setOnClickListener(this);


        // Added first, so it is index 0 and maps to server level 1. motion5 is index 1 and maps to
        // level 2.
        SelectDetailBean motion4 = new SelectDetailBean();
        motion4.setDes(getString(R.string.share_watch));
        motion4.setDes_small(getString(R.string.share_watch_notice));
        motion4.setIsCheck(false);
        SelectDetailBean motion5 = new SelectDetailBean();
        motion5.setDes(getString(R.string.share_watch2));
        motion5.setDes_small(getString(R.string.share_watch2_notice));
        motion5.setIsCheck(false);
        accessmode.add(motion4);
        accessmode.add(motion5);
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getText(R.string.share_management).toString());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The back arrow only finishes the activity; no state is saved.
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Checked before either row is handled, so at the cap neither share screen opens. Example:
        // with 16 shared users (ALL_SHARE_COUNT), any click shows the limit dialog instead.
        if (shared_user_list.size() >= ALL_SHARE_COUNT) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(this, getText(R.string.dialog_hint).toString(), getString(R.string.the_token_share_limited), getString(R.string.recode_setting_off), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
        } else {
            switch (view.getId()) {
                case R.id.rl_face_share:
                    qrCodeShare();
                    break;
                case R.id.rl_account_share:
                    // Passes a fixed access value of 2 and uses the same extras as qrCodeShare.
                    // The list refresh after returning comes from onResume, not from a result
                    // callback.
                    Intent intent = new Intent(this, DeviceShareAccountActivity.class);
                    intent.putExtra("_did", DID);
                    intent.putExtra("deviceId",devId);
                    intent.putExtra("access",2);
                    intent.putExtra("dev_pwd",pwd);
                    intent.putExtra("name",devName);
                    this.startActivityForResult(intent,req_input_account_share);
                    break;
            }
        }
    }

    /**
     * Opens the QR-code share screen with the same extras and request code as the account share
     * path.
     */
    private void qrCodeShare(){
        Intent intent = new Intent(this, DeviceShareQrcodeActivity.class);
        intent.putExtra("_did", DID);
        intent.putExtra("deviceId",devId);
        intent.putExtra("access",2);
        intent.putExtra("dev_pwd",pwd);
        intent.putExtra("name",devName);
        this.startActivityForResult(intent,req_input_account_share);
    }

    private void inputAccount() {
        final DialogDeviceShareMesg dialogDeviceShareMesg = new DialogDeviceShareMesg();

        dialogDeviceShareMesg.showDialog(this, getText(R.string.share_diag_title).toString() + ":", getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭按钮
                dialogDeviceShareMesg.dismissDialog();


            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isshared = false;
                String account = dialogDeviceShareMesg.getInputVal();
                int access = dialogDeviceShareMesg.getAccess();
                if (shared_user_list.size() > 0) {
                    for (UserBean user : shared_user_list) {
                        if (user.getEmail().equals(account) || user.getPhone().equals(account)) {
                            isshared = true;
                            IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.share_has_been_exist));
                            break;
                        }
                    }
                }

                if (account.equals(Util.user_phone) || account.equals(Util.user_email)) {
                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(DeviceShareActivity.this, getString(R.string.dialog_hint), getString(R.string.host_setting_sharing_rule_owner), getString(R.string.recode_setting_off), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogSingleButtonMesg.dismissDialog();
                        }
                    });
                    dialogDeviceShareMesg.dismissDialog();
                    isshared = true;
                }

                if (isshared) {
                    return;
                }

                Map<String, String> mapParams = new HashMap<>(), mapUrl = new HashMap<>();
                mapParams.put("token", Util.getSharedPre(DeviceShareActivity.this, "token"));
                mapParams.put("did", DID);
                mapParams.put("pwd", HostFragment.getHost(DID).pw);
                mapParams.put("toAccount", account);
                mapParams.put("deviceId", devId);
                mapParams.put("access", String.valueOf(access));
                mapUrl.put("url", HttpConfig.API_DEV_SHARE_URL);
                Log.i("aaaa", "mapParams:" + mapParams.keySet().toString());
                HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_input_account_share);
                httpLoginPost.execute(new Map[]{mapUrl, mapParams});
                dialogDeviceShareMesg.dismissDialog();
            }
        });

    }

    /**
     * Upper bound on shared users checked in onClick before a new share can start.
     */
    private static final int ALL_SHARE_COUNT = 16;
    //获取当前共享用户列表
    private void getSharedUserList() {
        // Sends only the login token and device id; the reply arrives as req_get_shared_list.
        Map<String, String> mapParams = new HashMap<>(), mapUrl = new HashMap<>();
        mapParams.put("token", Util.getSharedPre(this, "token"));
        mapParams.put("did", DID);
        mapUrl.put("url", HttpConfig.API_DEV_SHARE_USER_LIST_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_get_shared_list);
        httpLoginPost.execute(new Map[]{mapUrl, mapParams});
        // Closes any dialog still showing before replacing the field, so an earlier load cannot
        // leave a dialog on screen with no reference to it.
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
        progress_dialog.show();
    }

    /**
     * Revokes one share using its share id and the friend's user id. No progress dialog is shown;
     * the reply is handled under req_del_shared_user, which removes userBean from the list.
     */
    private void delSharedUser(UserBean sharedobj) {
        Map<String, String> mapParams = new HashMap<>(), mapUrl = new HashMap<>();
        mapParams.put("token", Util.getSharedPre(this, "token"));
        mapParams.put("shareId", String.valueOf(sharedobj.getSharedId()));//shareId
        mapParams.put("friendId", String.valueOf(sharedobj.getId()));
        mapParams.put("did", String.valueOf(DID));
        mapUrl.put("url", HttpConfig.API_DEV_UNSHARE_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_del_shared_user);
        httpLoginPost.execute(new Map[]{mapUrl, mapParams});
    }

    /**
     * access here is the server level, 1 or 2, not the dialog index. The reply is handled under
     * req_edit_shared_authority.
     */
    private void editSharedUser(int sharedId, int access, int friendID) {
        Map<String, String> mapParams = new HashMap<>(), mapUrl = new HashMap<>();
        mapParams.put("token", Util.getSharedPre(this, "token"));
        mapParams.put("shareId", String.valueOf(sharedId));
        mapParams.put("access", String.valueOf(access));
        mapParams.put("friendId", String.valueOf(friendID));
        mapParams.put("did", DID);
        mapUrl.put("url", HttpConfig.API_DEV_SHARE_EDIT_AUTHORITY);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(mHandler, req_edit_shared_authority);
        httpLoginPost.execute(new Map[]{mapUrl, mapParams});
    }

    /**
     * Inner class, so it reads shared_user_list and the activity's dialogs and request methods
     * directly.
     */
    public class DeviceShareAdapter extends RecyclerView.Adapter<DeviceShareAdapter.DeviceShareVH> {

        @NonNull
        @Override
        public DeviceShareVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(DeviceShareActivity.this).inflate(R.layout.item_shared_user, null);
            return new DeviceShareVH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceShareVH deviceShareVH, int i) {
            // A null entry gets no text or listeners, so the recycled view keeps whatever it
            // showed before.
            final UserBean userDto = shared_user_list.get(i);
            if (userDto != null) {
                // Shows the phone when it is not empty and falls back to the email otherwise.
                deviceShareVH.tv_user_name.setText(TextUtils.isEmpty(userDto.getPhone()) ? userDto.getEmail() : userDto.getPhone());
                // Label reads "<access label>:<level name> >", with the level name from
                // getAccesstype.
                deviceShareVH.tv_access.setText(getString(R.string.share_access) + ":" + getAccesstype(userDto.getAccess()) + " >");
                deviceShareVH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Turns the stored server level into the dialog index and label. Example:
                        // level 2 sets accessstr to share_watch2 and access to 1. Any other level
                        // leaves both unchanged.
                        if (userDto.getAccess() == 1) {
                            accessstr = getString(R.string.share_watch);
                            access = 0;
                        } else if (userDto.getAccess() == 2) {
                            accessstr = getString(R.string.share_watch2);
                            access = 1;
                        }
                        //先设置完选项再去显示
                        for (SelectDetailBean bean:accessmode) {
                            if (bean.getDes().equals(accessstr)){
                                bean.setIsCheck(true);
                            }else {
                                bean.setIsCheck(false);
                            }
                        }

                        DialogStringListMesg dialogStringListMesg = new DialogStringListMesg() {
                            //显示出列表之后做出的操作

                            @Override
                            public void buyService(SelectDetailBean bean,int postion) {
                                // Picking the option already in force sends nothing. Example:
                                // level 1 makes access 0, and tapping position 0 returns here.
                                if (access == postion){
                                    return;
                                }
                                // The dialog is dismissed by mHandler when the edit reply arrives.
                                progress_dialog = new ProgressDialogMesg(DeviceShareActivity.this, getString(R.string.dialog_loading), false);
                                progress_dialog.show();
                                accessstr = bean.getDes();
                                Log.i("aaaa","accessstr" + accessstr);
                                // Converts the dialog position to the server level. Position 1
                                // becomes 2, and the handler later writes this value into userBean
                                // on success.
                                access = postion +1;
                                // Remembers the row so the reply handler knows which UserBean to
                                // update.
                                userBean = userDto;
                                editSharedUser(userDto.getSharedId(), access, userDto.getId());
                            }
                        };
                        dialogStringListMesg.setDialogPositionAndAnimation(80, R.style.BottomSlideAnimation);
                        dialogStringListMesg.setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        dialogStringListMesg.showDialog(DeviceShareActivity.this, accessmode,3);
                        // Title uses the phone when present, else the email. If both are empty, no
                        // title is set.
                        if (userDto.getPhone() != null && userDto.getPhone().length() > 0) {
                            dialogStringListMesg.setTv_title(getString(R.string.share_diag_authority_edit) + ":\n" + userDto.getPhone());
                        } else if (userDto.getEmail() != null && userDto.getEmail().length() > 0) {
                            dialogStringListMesg.setTv_title(getString(R.string.share_diag_authority_edit) + ":\n" + userDto.getEmail());
                        }

                    }
                });

                // Revocation happens only after the confirm dialog's OK button; cancel just closes
                // it.
                deviceShareVH.iv_del_shared.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final DialogMesg dmesg = new DialogMesg();
                        dmesg.showDialog(DeviceShareActivity.this, getText(R.string.dialog_hint).toString(),
                                getText(R.string.share_cancel_tip).toString(),
                                getText(R.string.cancel).toString(),
                                getText(R.string.ok).toString(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dmesg.dismissDialog();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dmesg.dismissDialog();
                                        // Set before the request so the delete reply can remove
                                        // this exact object from shared_user_list.
                                        userBean = userDto;
                                        delSharedUser(userDto);
                                    }
                                });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the field on each call, so a reassigned list is counted after
            // notifyDataSetChanged().
            return shared_user_list.size();
        }

        /**
         * Caches the row's views once per holder; iv_user_photo is looked up but not set in
         * onBindViewHolder.
         */
        class DeviceShareVH extends RecyclerView.ViewHolder {

            ImageView iv_user_photo, iv_del_shared;
            TextView tv_user_name, tv_access;

            public DeviceShareVH(@NonNull View itemView) {
                super(itemView);
                iv_user_photo = itemView.findViewById(R.id.iv_user_photo);
                iv_del_shared = itemView.findViewById(R.id.iv_del_shared);
                tv_user_name = itemView.findViewById(R.id.tv_user_name);
                tv_access = itemView.findViewById(R.id.tv_access);
            }
        }
    }


    /**
     * Maps server access level 1 to share_watch and 2 to share_watch2; any other value returns
     * null.
     */
    private String getAccesstype(int access) {
        switch (access) {
            case 1:
                return getString(R.string.share_watch);
            case 2:
                return getString(R.string.share_watch2);
        }
        return null;
    }

    /**
     * Bound to the main looper, so replies from HttpSyncPostUtil and the logout call are handled
     * on the UI thread and can update views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Every reply, whatever its code, closes and clears the progress dialog first.
            if (progress_dialog != null) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
            switch (msg.what) {
                case req_input_account_share:
                    //账号分享
                    Object object = msg.obj;
                    if (object != null) {
                        Log.i("aaaa", "req_input_account_share:" + object.toString());
                        Gson gson = new Gson();
                        // Status is compared as a string. "0" is success, "-6" and "-4" mean an
                        // invalid account, "-3" an expired token, and "-7" an existing share; any
                        // other status shows nothing.
                        httpResultBean<Integer> gsonResultBean = gson.fromJson(object.toString(), new TypeToken<httpResultBean<Integer>>() {
                        }.getType());
                        if (gsonResultBean != null) {
                            if ("0".equals(gsonResultBean.getStatus())) {
                                IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.share_success));
                                // On success the full list is fetched again rather than adding the
                                // new user locally.
                                getSharedUserList();
                            } else if ("-6".equals(gsonResultBean.getStatus()) || "-4".equals(gsonResultBean.getStatus())) {
                                IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.share_invalid_user));
                            }else if ("-3".equals(gsonResultBean.getStatus())) {//token过期或失效重新登录
                                HostFragment.disConnectDev();//断开连接
                                // Expired-token path: after HostFragment.disConnectDev(), the
                                // dialog's button starts logout. Its reply comes back to this same
                                // handler with code 10000.
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DeviceShareActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DeviceShareActivity.this, mHandler, 10000);
                                    }
                                });
                            }else if("-7".equals(gsonResultBean.getStatus())){
                                IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.share_has_been_exist));
                            }
                        } else {
                            IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.sys_err));
                        }
                    } else {
                        // A null reply object is treated as a network failure in each request
                        // case.
                        IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.net_work_err));
                    }
                    break;
                case req_get_shared_list:
                    //获取共享用户
                    Object object_shared = msg.obj;
                    if (object_shared != null) {
                        Log.i("aaaaa", "object_shared:" + object_shared.toString());
                        Gson gson = new Gson();
                        httpResultBean<List<UserBean>> gsonResultBean = gson.fromJson(object_shared.toString(), new TypeToken<httpResultBean<List<UserBean>>>() {
                        }.getType());
                        if (gsonResultBean != null) {
                            Log.i("aaaaa", "gsonResultBean.getStatus():" + gsonResultBean.getStatus());
                            if ("0".equals(gsonResultBean.getStatus())) {
                                // Gson builds an ArrayList for a List type by default, which is
                                // what this cast relies on. The new list replaces the old one
                                // entirely.
                                shared_user_list = (ArrayList<UserBean>) gsonResultBean.getData();
                                adapter.notifyDataSetChanged();
                                tv_shared.setText("（" + String.valueOf(shared_user_list.size()) + "）");
                                // The "not shared" hint is shown only when the list is empty and
                                // hidden otherwise.
                                have_no_share.setVisibility(shared_user_list.isEmpty() ? View.VISIBLE : View.GONE);
                            } else if ("-3".equals(gsonResultBean.getStatus())) {//token过期或失效重新登录
                                HostFragment.disConnectDev();//断开连接
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DeviceShareActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DeviceShareActivity.this, mHandler, 10000);
                                    }
                                });
                            }
                        } else {
                            IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.sys_err));
                        }
                    } else {
                        IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.net_work_err));
                    }
                    break;
                case req_del_shared_user:
                    //删除其中某一个共享用户
                    Object object_del = msg.obj;
                    if (object_del != null) {
                        Log.i("object_del", object_del.toString());
                        Gson gson = new Gson();
                        httpResultBean<String> gsonResultBean = gson.fromJson(object_del.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        if (gsonResultBean != null) {
                            if ("0".equals(gsonResultBean.getStatus())) {
                                // Removes the same object the row was bound to, stored in userBean
                                // by the delete confirm handler. The field is then cleared.
                                shared_user_list.remove(userBean);
                                adapter.notifyDataSetChanged();
                                userBean = null;
                                tv_shared.setText("（" + shared_user_list.size() + "）");
                                // Only showing the hint is needed, because removing an entry
                                // cannot make an empty list non-empty.
                                if (shared_user_list.isEmpty()) {
                                    have_no_share.setVisibility(View.VISIBLE);
                                }
                                IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.share_cancel));
                            } else if ("-3".equals(gsonResultBean.getStatus())) {
                                HostFragment.disConnectDev();//断开连接
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DeviceShareActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DeviceShareActivity.this, mHandler, 10000);
                                    }
                                });
                            } else {
                                IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.sys_err));
                            }
                        } else {
                            IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.sys_err));
                        }
                    } else {
                        IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.net_work_err));
                    }
                    break;
                case req_edit_shared_authority:
                    //编辑共享用户权限
                    Object object_edit = msg.obj;
                    if (object_edit != null) {
                        Log.i("object_edit", object_edit.toString());
                        Gson gson = new Gson();
                        httpResultBean<String> gsonResultBean = gson.fromJson(object_edit.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        if (gsonResultBean != null) {
                            if ("0".equals(gsonResultBean.getStatus())) {
                                // access already holds the server level (1 or 2) set in
                                // buyService, so the row label updates without reloading the list.
                                userBean.setAccess(access);
                                adapter.notifyDataSetChanged();
                                IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.host_setting_success));
                            } else if ("-3".equals(gsonResultBean.getStatus())) {
                                HostFragment.disConnectDev();//断开连接
                                final DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                dialogSingleButtonMesg.showDialog(DeviceShareActivity.this, getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogSingleButtonMesg.dismissDialog();
                                        Util.logout(DeviceShareActivity.this, mHandler, 10000);
                                    }
                                });
                            } else {
                                // Any status other than "0" or "-3" is logged with the server
                                // error text and shown as a generic system error.
                                Log.i("aaaa", "edit_shared_authority:" + gsonResultBean.getError());
                                IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.sys_err));
                            }
                        } else {
                            IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.sys_err));
                        }
                    } else {
                        IoCmd.showMesg(DeviceShareActivity.this, getString(R.string.net_work_err));
                    }
                    break;

                // Code 10000 is the one passed to Util.logout in the expired-token dialogs. Only a
                // "0" status goes on to call Util.delmiddb; other replies are ignored.
                case 10000:
                    //退出登录结果
                    Object o = msg.obj;
                    if (o != null) {
                        Gson gson = new Gson();
                        httpResultBean<String> gsonResultBean = gson.fromJson(o.toString(), new TypeToken<httpResultBean<String>>() {
                        }.getType());
                        if (gsonResultBean != null && "0".equals(gsonResultBean.getStatus())) {
                            Util.delmiddb(DeviceShareActivity.this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
