/*
 * Shows the user's camera list, keeps it in step with the account's device list on the server, and
 * drives each camera's P2P connection and login. Devices are first loaded from the local database
 * by getlocalDevList, then operationDevJson merges the server reply into the static mHostDatas
 * list, adding, updating or deleting rows and push mappings. HTTP replies arrive on webHandler and
 * P2P events on cmdHandler, both on the main looper, so changes to mHostDatas and the adapter made
 * there happen on the UI thread. A device's host.online moves from connecting to connected, a
 * login command is sent, and the login reply sets online to 2 and records the device's feature
 * bits. New devices come from a QR scan that either joins a shared device through the server or
 * opens the add-device screens.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.Base_P2P_Api;
import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.NetOKInterFace;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.intface.P2PNotifyInterface;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.DialogSingleButtonMesg;
import com.rennero.ipcam.android.adapters_new.HostRecyclerAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.beans_new.httpResultBean;
import com.rennero.ipcam.android.cloudai.CloudAIIntelligentRecognitionActivity;
import com.rennero.ipcam.android.cloudstorage.CloudStorageActivity;
import com.rennero.ipcam.android.commutil.CloudStorageClient;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.LtAdInitializer;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.adddevice.AddHostActivity;
import com.rennero.ipcam.android.device.adddevice.AddTypeActivity;
import com.rennero.ipcam.android.device.adddevice.QRScannerActivity;
import com.rennero.ipcam.android.device.adddevice.WifiConfigTipActivity;
import com.rennero.ipcam.android.device.liveviewandplayback.CloudPlaybackActivity;
import com.rennero.ipcam.android.device.liveviewandplayback.RealLive00Activity;
import com.rennero.ipcam.android.device.liveviewandplayback.TimeLinePlaybackActivity;
import com.rennero.ipcam.android.device.settings.DeviceShareActivity;
import com.rennero.ipcam.android.device.settings.HostSetting00Activity;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSendUtils;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.inteface.DevOperationListener;
import com.rennero.ipcam.android.inteface.IRefreshThumb;
import com.rennero.ipcam.android.mains.MainActivity;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.core.load.draw.LTAdDrawLoadListener;
import com.elvazo.ltsdk.core.load.draw.LTAdDrawNativeEventListener;
import com.elvazo.ltsdk.core.load.draw.LTDrawAd;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

//deviceBean.remoteId==-1该项目代表设备是从数据库添加进来的
//deviceBean.remoteId!=-1该项目代表设备是从网络添加进来的
public class HostFragment extends Fragment implements IpCamInterFace, NetOKInterFace, P2PNotifyInterface, IRefreshThumb, HostRecyclerAdapter.NativeAdLoader, DevOperationListener, View.OnClickListener {
    /**
     * These constants serve two separate channels: as Message.what codes for HttpSyncPostUtil
     * replies handled in webHandler, and as activity request codes. The add-device screens are
     * started with the literal request code 2, the same value as GET_DEV_LIST, but activity
     * results and handler messages never meet, so the equal numbers do not clash.
     */
    private static final int GET_DEV_LIST = 2;
    /**
     * Used only as the request code for the settings screen. The webHandler case 3 is a different
     * thing: the reply to editpwd, which posts with the literal 3.
     */
    private static final int setting_resquest_code = 3;
    /**
     * What code for the reply to shareByQRCode; webHandler's req_qrcode_share case finishes adding
     * the shared device.
     */
    private static final int req_qrcode_share = 1;
    /**
     * What code for the reply to mapping(); the handler stores the returned mapping id for
     * sharehost.
     */
    private static final int req_mapping = 0;
    /**
     * What code for HttpSendUtils.unmapping replies; the handler deletes the mapping id from the
     * database once the server confirms.
     */
    private static final int UPMAPPING_CODE = 4;
    /**
     * Request code for goSetting; onActivityResult re-checks notifications when the settings
     * screen returns.
     */
    private static final int app_setting_code = 5;
    /**
     * Request code for the QR scanner; its result carries either an encrypted share code or a
     * plain device code.
     */
    private static final int activity_req_share = 6;
    /**
     * What code for the token-login reply started by onNetOK.
     */
    private final int req_login = 7;
    /**
     * Matched in onRequestPermissionsResult to open the scanner once the camera permission is
     * granted.
     */
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 40;
    /**
     * Assigned in the constructor, so it always points at the most recently created instance.
     * Dialog callbacks and editpwd reach an Activity through it rather than through the enclosing
     * instance.
     */
    public static HostFragment hostFragmentInstance;
    /**
     * Assigned in onCreate from IpCamManager.getInstance(). When it is null, onCreate and onResume
     * show an init failure and return before touching it.
     */
    public static IpCamManager m_IpCamManager = null;
    /**
     * Static so the device list outlives fragment instances; getlocalDevList reloads from the
     * database only when it is empty. Entries are matched by did, and getHost returns the first
     * match.
     */
    public static ArrayList<deviceBean> mHostDatas = new ArrayList<>();
    /**
     * When another screen sets this to 1, the next onResume shows the add-success toast once and
     * resets it to 0.
     */
    public static int listchange = 0;

    private RecyclerView rv_host;
    public static HostRecyclerAdapter recycleAdapter;
    private ImageView iv_guide_video;
    private TextView tv_close;
    private LinearLayout ll_add_btn;
    private RelativeLayout rl_add_btn, rl_guide_video;
    /**
     * Set when a token refresh returns -3; onResume then shows the expiry dialog again and clears
     * the flag, so the dialog appears once more after returning.
     */
    private boolean isloginerror = false;
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Holds the new password typed into the prompt. The 819 reply in cmdHandler reads it back, so
     * it must stay unchanged until the device answers.
     */
    String editpwd = null;
    private RelativeLayout rl_net_error;
    public static boolean isdebug = false;
    /**
     * Guards onNetOK so only one token refresh is in flight; it is cleared when the req_login
     * reply is handled or when a device-list request fails.
     */
    private boolean isrefreshtoken = false;
    /**
     * Set once any device-list reply arrives, success or failure. onResume changes the add button
     * only after that, so an empty list does not show the add button before the server has
     * answered.
     */
    private boolean isgetserverlistok = false;
    private SmartRefreshLayout refreshView = null;

    /**
     * True only for pull-to-refresh requests, so finishRefresh is called once for that request and
     * not for list fetches started elsewhere.
     */
    private boolean isRefreshing = false;
    /**
     * The device being joined through a share code. onActivityResult creates it, the
     * req_qrcode_share reply completes and appends it, and mapping() and the req_mapping reply
     * read its did.
     */
    private deviceBean sharehost = null;
    /**
     * The name sent to a newly added device by the rename command once its login succeeds; set
     * from the add-device result extras.
     */
    private String newDevName = null;
    /**
     * Main-looper handler for HTTP replies: what is the code given to HttpSyncPostUtil and obj is
     * the response text, with null treated as a network failure. The outer try/catch swallows any
     * parse error or missing field, so a malformed reply just ends handling of that message.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_DEV_LIST:
                        // A reply hands the JSON to operationDevJson, which merges the list and
                        // ends any pull-to-refresh itself.
                        if (msg.obj != null) {
                            isgetserverlistok = true;
                            rl_net_error.setVisibility(View.GONE);
                            operationDevJson(msg.obj.toString());
                        } else {
                            // A null reply still counts as answered, so onResume may show the add
                            // button; the error banner appears and the token guard is released for
                            // a later retry.
                            isgetserverlistok = true;
                            isrefreshtoken = false;
                            rl_net_error.setVisibility(View.VISIBLE);
                            if (refreshView != null) {
                                if (isRefreshing) {
                                    isRefreshing = false;
                                    refreshView.finishRefresh();

                                }
                            }
                        }
                        break;
                    // Reply to editpwd (posted with the literal 3). Only the status is parsed and
                    // no UI follows either way.
                    case 3://修改密码
                        Object object2=msg.obj;
                        if (object2!=null){
                            Log.i("aaaa","update password:"+object2.toString());
                            Gson gson2 = new Gson();
                            httpResultBean<String> mChangePwdResult = gson2.fromJson(object2.toString(), new TypeToken<httpResultBean<String>>() {
                            }.getType());
                            mChangePwdResult.getStatus();
                        }
                        break;
                    // Status "0" stores the returned mid under sharehost.did + "_m". The removal
                    // paths in operationDevJson read that key to unmap the device later; sharehost
                    // must still be set when this reply arrives.
                    case req_mapping:
                        Object mapping_object = msg.obj;
                        if (mapping_object != null) {
                            try {
                                JSONObject resJson = new JSONObject(mapping_object.toString());
                                if (resJson.has("status")) {
                                    String state = resJson.getString("status");
                                    if (state != null) {
                                        if ("0".equals(state)) {
                                            String mapping_id = resJson.getString("mid");
                                            Log.i("aaaa", "push sub mid:" + mapping_id);
                                            CommUtil.setValueForString(getContext(), sharehost.did + "_m", mapping_id);
                                        } else {
                                            IoCmd.showMesg(getContext(), resJson.getString("error"));
                                        }
                                    } else {
                                        IoCmd.showMesg(getContext(), getString(R.string.sys_err));
                                    }
                                } else {
                                    IoCmd.showMesg(getContext(), getString(R.string.sys_err));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    // Reply to shareByQRCode. The progress dialog is closed before any status
                    // check, so every outcome removes it.
                    case req_qrcode_share:
                        Object resultObj = msg.obj;
                        if (resultObj != null) {
                            Log.i("aaaa", "obj = " + resultObj.toString());
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }

                            Gson gsonmsg = new Gson();
                            httpResultBean<Integer> resultBean = gsonmsg.fromJson(resultObj.toString(), new TypeToken<httpResultBean<Integer>>() {
                            }.getType());
                            if (resultBean != null) {
                                // On "0" the push mapping is requested first, then defaults are
                                // written for the new device: record duration 3, switch 1, sound
                                // index 0.
                                if ("0".equals(resultBean.getStatus())) {
                                    mapping();
                                    Util.setValueForInt(requireContext(), sharehost.did + "recordduration", 3);
                                    CommUtil.setValueForInt(requireContext(), sharehost.did + "_switch", 1);
                                    CommUtil.setValueForInt(requireContext(), sharehost.did + "_soundIndex", 0);
                                    newDevName = CommUtil.getDefaultDevName();
                                    // The device is stored as type "03"; with an empty
                                    // Util.user_id the owner id is 0. The returned row id becomes
                                    // sharehost.id, replacing the 0 it was created with.
                                    long new_db_id = DatabaseHelper.getInstance(requireContext()).addDevice("03", newDevName, sharehost.pw, sharehost.did, (!Util.user_id.isEmpty() ? Integer.parseInt(Util.user_id) : 0));
                                    sharehost.id = (int) new_db_id;
                                    sharehost.shareDeviceId = resultBean.getData();
                                    sharehost.isShareDevice = true;
                                    mHostDatas.add(sharehost);
                                    ll_add_btn.setVisibility(View.GONE);
                                    IpCamManager m_IpCamManager = IpCamManager.getInstance();
                                    // A P2P type of 1 gives platform "ppcs", any other value
                                    // "other". initP2PApi must run before connect, which needs the
                                    // API object for that did.
                                    if (m_IpCamManager.getP2PTypeByID(sharehost.did) == 1) {
                                        sharehost.setPlatForm("ppcs");
                                    } else {
                                        sharehost.setPlatForm("other");
                                    }
                                    m_IpCamManager.initP2PApi(sharehost.did);
                                    m_IpCamManager.connect(sharehost.did, sharehost.pw);
                                    IoCmd.showMesg(getContext(), getString(R.string.add_success));
                                    recycleAdapter.notifyDataSetChanged();
                                    // check_notify_permission runs before checkpermission because
                                    // checkpermission stores firstopen=1, after which
                                    // addPermission lists nothing; reversing the order would skip
                                    // the notification request.
                                    check_notify_permission();
                                    checkpermission();
                                } else if ("-3".equals(resultBean.getStatus())){
                                    // An expired token drops every connection through
                                    // disConnectDev before the logout dialog; the logout reply
                                    // comes back as what 10000.
                                    disConnectDev();
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(getContext(), getString(R.string.dialog_hint), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogSingleButtonMesg.dismissDialog();
                                            Util.logout(getActivity(), webHandler,10000);
                                        }
                                    });
                                } else if ("-8".equals(resultBean.getStatus())) {
                                    // Statuses -8, -6, -5 and -4 each show a single-button dialog;
                                    // any other non-zero status shows nothing, the progress dialog
                                    // having already been closed.
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(getContext(), getString(R.string.dialog_hint), getString(R.string.share_max_notice), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogSingleButtonMesg.dismissDialog();
                                        }
                                    });
                                } else if ("-6".equals(resultBean.getStatus())) {
                                    // Share QR code has expired
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(getContext(), getString(R.string.dialog_hint), getString(R.string.device_qrcode_expired), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogSingleButtonMesg.dismissDialog();
                                        }
                                    });
                                } else if ("-5".equals(resultBean.getStatus()) || "-4".equals(resultBean.getStatus())) {
                                    // Share QR code is invalid
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(getContext(), getString(R.string.dialog_hint), getString(R.string.device_qrcode_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogSingleButtonMesg.dismissDialog();
                                        }
                                    });
                                }
                            } else {
                                // A reply that Gson turns into null reports a system error, while
                                // a null reply (the else below) reports a network error.
                                IoCmd.showMesg(getContext(), getString(R.string.sys_err));
                            }

                        } else {
                            IoCmd.showMesg(getContext(), getString(R.string.net_work_err));
                        }
                        break;
                    case req_login:
                        // Reply to the token login from onNetOK. On "0" the Util user fields are
                        // refreshed (name through CommUtil.decode) and the device list is
                        // requested again with the new session.
                        Object loginobject = msg.obj;
                        if (loginobject != null) {
                            Gson mGson = new Gson();
                            httpResultBean<Map<String, String>> resultBean = mGson.fromJson(loginobject.toString(), new TypeToken<httpResultBean<Map<String, String>>>() {
                            }.getType());
                            Log.i("aaaaa", "refresh token ret:" + resultBean.getStatus());
                            if ("0".equals(resultBean.getStatus())) {
                                Map<String, String> map = resultBean.getData();
                                Util.user_name = CommUtil.decode(map.get("name"));
                                Util.user_ip = map.get("ip");
                                Util.user_id = map.get("id");
                                Util.user_phone = map.get("phone");
                                Util.user_email = map.get("email");
                                Util.user_pwd = map.get("pwd");
                                rl_net_error.setVisibility(View.GONE);
                                getDevList();
                            } else {
                                // On -3 isloginerror is set as well as showing the dialog, so
                                // onResume repeats the dialog if the user leaves and returns.
                                isrefreshtoken = false;
                                if ("-3".equals(resultBean.getStatus())) {
                                    disConnectDev();
                                    isloginerror = true;
                                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                                    dialogSingleButtonMesg.showDialog(getActivity(), getActivity().getString(R.string.dialog_hint), getActivity().getString(R.string.the_token_overdue_invalid), getActivity().getString(R.string.recode_setting_off), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogSingleButtonMesg.dismissDialog();
                                            Util.logout(getActivity(), webHandler,10000);
                                        }
                                    });
                                }
                            }
                        }
                        // Cleared on every path, including a null reply, so the next onNetOK can
                        // start another refresh.
                        isrefreshtoken = false;
                        break;
                    // Reply to an unmapping request. On "0" the mid row is deleted, and only when
                    // a row was actually removed is the mid-to-did preference dropped. A
                    // non-numeric mid makes parseInt throw, which the catch below absorbs.
                    case UPMAPPING_CODE:
                        Object gcm_object = msg.obj;
                        if (gcm_object != null) {
                            try {
                                JSONObject resJson = new JSONObject(gcm_object.toString());
                                if (resJson.has("status")) {
                                    String state = resJson.getString("status");
                                    if (state != null) {
                                        if ("0".equals(state)) {
                                            String mapping_id = resJson.getString("mid");
                                            Log.i("aaaa", "del mid:" + mapping_id);
                                            if (DatabaseHelper.getInstance(getContext()).delmid(Integer.parseInt(mapping_id)) > 0) {
                                                CommUtil.deleteValueForString(requireContext(), mapping_id);
                                                Log.i("aaaa", "del_delMid:" + mapping_id + " ok");
                                            }
                                        }
                                    } else {
                                        IoCmd.showMesg(getContext(), getString(R.string.sys_err));
                                    }
                                } else {
                                    IoCmd.showMesg(getContext(), getString(R.string.sys_err));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    // Logout reply from Util.logout; on status "0" Util.delmiddb clears the
                    // pending mapping ids.
                    case 10000:
                        // logout result
                        Object logoutObject = msg.obj;
                        if (logoutObject != null) {
                            Gson gson3 = new Gson();
                            httpResultBean<String> logoutResult = gson3.fromJson(logoutObject.toString(), new TypeToken<httpResultBean<String>>() {
                            }.getType());
                            if (logoutResult != null && "0".equals(logoutResult.getStatus())) {
                                Util.delmiddb(getContext());
                            }
                        }
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs for every new instance, so hostFragmentInstance tracks the latest fragment.
     */
    public HostFragment() {
        hostFragmentInstance = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrcodeActivity();
                } else {
                    IoCmd.showMesg(getContext(), "\u60a8\u62d2\u7edd\u4e86\u5e94\u7528\u8bf7\u6c42\u6444\u50cf\u5934\u7684\u6743\u9650");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the manager is fetched, this fragment becomes the network listener,
        // saved devices start connecting, the notification prompt runs, and only then is the
        // device list requested. An early return on a null manager leaves the list unloaded and
        // sends no request.
        super.onCreate(savedInstanceState);
        Log.i("aaaa", "===========HostFragmentLocal onCreate==========");
        getResources().getDisplayMetrics();
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null) {
            IoCmd.showMesg(getActivity(), getString(R.string.init_fail));
            return;
        }
        m_IpCamManager.setM_NetOKInterFace(this);
        getlocalDevList();
        // notification_cancel is written as 1 when the user taps cancel in the prompt; from then
        // on only a toast reminds them.
        int notification_cancel=Util.getValueForInt(requireContext(),"notification_cancel");
        // On API 33 and later the runtime POST_NOTIFICATIONS permission is checked, and the dialog
        // appears only once firstopen is 1, that is, after checkpermission has run at least once.
        // Earlier launches go straight to showguideView. Below 33 the app-level notification
        // switch is read through NotificationManagerCompat instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED){
                int firstopen=Util.getValueForInt(getContext(),"firstopen");
                if (firstopen==1) {
                    if (notification_cancel<1) {
                        DialogMesg dmesg = new DialogMesg();
                        dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.notification_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dmesg.dismissDialog();
                                showguideView();
                                Util.setValueForInt(requireContext(),"notification_cancel",1);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dmesg.dismissDialog();
                                goSetting();
                            }
                        });
                    }else {
                        IoCmd.showMesg(requireContext(),getString(R.string.notification_check_notice));
                    }
                } else {
                    showguideView();
                }
            } else {
                showguideView();
            }
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
            boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            if (!areNotificationsEnabled){
                if (notification_cancel<1) {
                    DialogMesg dmesg = new DialogMesg();
                    dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.notification_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dmesg.dismissDialog();
                            showguideView();
                            Util.setValueForInt(requireContext(),"notification_cancel",1);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dmesg.dismissDialog();
                            goSetting();
                        }
                    });
                }else {
                    IoCmd.showMesg(requireContext(),getString(R.string.notification_check_notice));
                }
            }else {
                showguideView();
            }
        }

        // Registered again after the local devices start connecting, then isgetserverlistok is
        // reset so onResume leaves the add button alone until this new list request is answered.
        m_IpCamManager.setIpCamInterFace(this);
        isgetserverlistok = false;
        getDevList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate may have failed to get the manager; nothing below is safe without it.
        if (m_IpCamManager == null) {
            IoCmd.showMesg(getActivity(), getString(R.string.init_fail));
            return;
        }
        // Registering on each resume makes this fragment the receiver of connection callbacks
        // whenever it comes back to the front; the manager is given the application context.
        m_IpCamManager.setIpCamInterFace(this);
        m_IpCamManager.setContext(getActivity().getApplicationContext());
        if (listchange == 1) {
            IoCmd.showMesg(getActivity(), getString(R.string.add_success));
            listchange = 0;
        }
        Log.i("aaaa", "===========HostFragmentLocal onResume==========");

        // The adapter is rebuilt in onCreateView, so it is pointed back at the static list before
        // the full redraw below.
        recycleAdapter.setHostList(mHostDatas);
        // The tab menu is shown only when the device tab (index 0) is current; onPause hides it
        // again.
        if (MainActivity.curindex == 0) {
            MainActivity.showTv_menu(true);
        }
        // Until a list reply has arrived the add button stays as it is; afterwards it shows only
        // for an empty list.
        if (isgetserverlistok) {
            if (!mHostDatas.isEmpty()) {
                ll_add_btn.setVisibility(View.GONE);
            } else {
                ll_add_btn.setVisibility(View.VISIBLE);
            }
        }
        if (isloginerror) {
            isloginerror = false;
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(getActivity(), getActivity().getString(R.string.dialog_hint), getActivity().getString(R.string.the_token_overdue_invalid), getActivity().getString(R.string.recode_setting_off), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                    Util.logout(getActivity(), webHandler,10000);
                }
            });

        }
        recycleAdapter.notifyDataSetChanged();
        // isopenSplashAD mirrors whether any device exists: 1 with at least one device, 0 with
        // none. The login reply writes it again.
        if (!HostFragment.mHostDatas.isEmpty()) {
            CommUtil.setValueForInt(requireContext(), "isopenSplashAD", 1);
        } else {
            CommUtil.setValueForInt(requireContext(), "isopenSplashAD", 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.showTv_menu(false);
    }

    @Override
    public void onDestroy() {
        // The cached ad is released with the fragment, so a later instance loads a fresh one.
        if (mCurrentAd != null) {
            mCurrentAd.destroy();
            mCurrentAd = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_host_local, container, false);
        recycleAdapter = new HostRecyclerAdapter(getActivity(), mHostDatas);
        recycleAdapter.setIsbiglist(Util.getValueForInt(getActivity(), "appisbigimage") != 0);

        rv_host = (RecyclerView) rootView.findViewById(R.id.rv_host);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_host.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter calls back into loadNativeAd for its ad row, and rebinding lets a cached ad
        // be shown again in a recycled view.
        recycleAdapter.setNativeAdLoader(this);
        recycleAdapter.setAllowNativeAdRebind(true);
        rv_host.setAdapter(recycleAdapter);
        // With no item animator, the frequent per-row refreshes from notifyItemByDid redraw
        // without change animations.
        rv_host.setItemAnimator(null);
        ll_add_btn = (LinearLayout) rootView.findViewById(R.id.ll_add_btn);
        ll_add_btn.setOnClickListener(this);
        // Hidden at start; the list reply and onResume decide whether it shows.
        ll_add_btn.setVisibility(View.GONE);
        rl_add_btn = (RelativeLayout) rootView.findViewById(R.id.rl_add_btn);
        rl_add_btn.setOnClickListener(this);
        rl_guide_video= rootView.findViewById(R.id.rl_guide_video);
        rl_guide_video.setOnClickListener(this);
        rl_net_error= (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        tv_close = (TextView) rootView.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        recycleAdapter.setDevOperationListener(this);

        rv_host.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Pull-to-refresh has to be wired after the views exist, since addRresh looks up the
        // refresh layout in rootView.
        addRresh(rootView);

        // Without this, onCreateOptionsMenu is never called and the add-device menu item does not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {// result of the add-device flow
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String _nickname = extras.getString("dev_name");
                        String _did = extras.getString("did");
                        String _pwd = extras.getString("dev_pwd");
                        String _type = extras.getString("type");
                        // The row id comes as a long extra and is narrowed to int to match
                        // deviceBean.id.
                        int _db_id = (int) extras.getLong("db_id");
                        deviceBean dev = getHost(_did);
                        if (dev != null) {
                            m_IpCamManager.setIpCamInterFace(this);
                            if (dev.online == 3) {// reconnect after a wrong password
                                m_IpCamManager.connect(dev.did, dev.pw);
                            }
                        } else {
                            // A device not yet listed is appended, gets its P2P API, then
                            // connects; the login reply that follows uses isNeedSyncTime and
                            // newDevName.
                            dev = new deviceBean(_db_id, _nickname, _did, _pwd, _type);
                            mHostDatas.add(dev);
                            m_IpCamManager.setIpCamInterFace(this);
                            m_IpCamManager.initP2PApi(_did);
                            m_IpCamManager.connect(_did, _pwd);
                        }
                        // Marks the device so that the next successful login (case 16 in
                        // cmdHandler) sends the phone's time zone and the new name once, then
                        // clears the mark.
                        dev.isNeedSyncTime = true;
                        newDevName = _nickname;
                        // A cloud client is built only when cloudstatus is known and is not "-2";
                        // an existing client is reused and only initialised again with the current
                        // keys.
                        if (dev.cloudstatus != null) {
                            if (!dev.cloudstatus.equals("-2")) {
                                Log.i("aaaaa", "add dev init obs:" + _did);
                                if (dev.obsManager == null) {
                                    int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                                    dev.obsManager = new CloudStorageClient(isOversea);
                                }
                                dev.obsManager.initClass(getActivity());
                                dev.obsManager.initOBSRequestwithdid(dev.did, dev.bucketName, Util.ak, Util.sk, Util.securitytoken);
                            }
                        }
                        // Alarm notifications for this did are routed to onP2PNotifyData.
                        m_IpCamManager.setP2PNotifyInterface(_did, this);

                        // This path always sets "ppcs", whereas the share and list paths ask
                        // getP2PTypeByID.
                        dev.setPlatForm("ppcs");
                        Log.i("aaaa", "add dev:" + dev);
                        check_notify_permission();
                        checkpermission();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("aaaa", "Activity.RESULT_CANCELED");
                m_IpCamManager.setIpCamInterFace(this);
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String _nickname = extras.getString("dev_name");
                        String _did = extras.getString("did");
                        deviceBean dev = getHost(_did);
                        m_IpCamManager.setP2PNotifyInterface(_did, this);
                        newDevName = _nickname;
                        if (!dev.isShareDevice) {
                            if (!Util.user_id.isEmpty())
                                dev.authid = Integer.parseInt(Util.user_id);

                            if (dev.isresetflag && dev.online == 2) {
                                int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                                // Inside this block isresetflag is true, so the flag byte is
                                // always 0x3f here; isOversea is sent as a single byte.
                                CMD_Head cmd_head00 = new CMD_Head(dev.did, 0, 16, IoCmd.SLOGINReq.createBuff(dev.pw.getBytes(), (byte) (dev.isresetflag ? 0x3f : 0x00), (byte) isOversea,dev.authid));//authtype=1 is old device
                                Log.i("aaaa", "add dev login:" + _did + "--isresetflag:" + dev.isresetflag + "--authid:" + dev.authid + "--isOversea:" + isOversea);
                                m_IpCamManager.sendCmd(cmd_head00);
                                Log.i("aaaa", "dev login cmd sent, did:" + dev.did + "--isOversea:" + isOversea + "--authid:" + dev.authid);
                            }
                            if (dev.cloudstatus != null) {
                                if (!dev.cloudstatus.equals("-2")) {
                                    Log.i("aaaaa", "add dev init obs:" + _did);
                                    if (dev.obsManager == null) {
                                        int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                                        dev.obsManager = new CloudStorageClient(isOversea);
                                    }
                                    dev.obsManager.initClass(getActivity());
                                    dev.obsManager.initOBSRequestwithdid(dev.did, dev.bucketName, Util.ak, Util.sk, Util.securitytoken);
                                }
                            }
                        }
                        check_notify_permission();
                        checkpermission();
                    }
                }
            }
        } else if (requestCode == app_setting_code) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
            boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            if (!areNotificationsEnabled) {
                DialogMesg dmesg = new DialogMesg();
                dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.notification_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dmesg.dismissDialog();
                        showguideView();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dmesg.dismissDialog();
                        goSetting();
                    }
                });
            } else {
                showguideView();
            }
        } else if (requestCode == activity_req_share) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("RESULT");
                    // A non-empty decryption means an encrypted share code; otherwise the text is
                    // treated as a plain device code below.
                    String decstr = AESUtil.decryptData(result);
                    if (!decstr.isEmpty()) {
                        try {
                            Gson mGson = new Gson();
                            JsonObject jsonObject = mGson.fromJson(decstr, new TypeToken<JsonObject>() {
                            }.getType());
                            // At least seven members are required, but nine keys are read one by
                            // one, so a missing key throws inside the try and is reported as an
                            // invalid code as well.
                            if (jsonObject != null && jsonObject.size() >= 7) {
                                int type = jsonObject.get("type").getAsInt();
                                String did = jsonObject.get("did").getAsString();
                                String deviceId = jsonObject.get("deviceId").getAsString();
                                int access = jsonObject.get("access").getAsInt();
                                long time = jsonObject.get("time").getAsLong();
                                String masterId = jsonObject.get("masterId").getAsString();
                                String sign = jsonObject.get("sign").getAsString();
                                String pwd = jsonObject.get("pwd").getAsString();
                                String name = jsonObject.get("name").getAsString();
                                Log.i("aaaa", "type = " + type);
                                Log.i("aaaa", "did = " + did);
                                Log.i("aaaa", "deviceId = " + deviceId);
                                Log.i("aaaa", "access = " + access);
                                Log.i("aaaa", "time = " + time);
                                Log.i("aaaa", "masterId = " + masterId);
                                Log.i("aaaa", "sign = " + sign);
                                Log.i("aaaa", "name = " + name);

                                boolean flag = false;
                                // The duplicate check ignores case, so a code for "ab" matches a
                                // listed "AB".
                                for (deviceBean host : mHostDatas) {
                                    if (did.equalsIgnoreCase(host.did)) {
                                        flag = true;
                                        break;
                                    }
                                }
                                if (flag) {
                                    IoCmd.showMesg(getContext(), getString(R.string.is_added));
                                } else {
                                    // The progress dialog stays open until the req_qrcode_share
                                    // reply closes it.
                                    progress_dialog = new ProgressDialogMesg(getContext(), getString(R.string.dialog_loading), true);
                                    progress_dialog.show();
                                    // The shared device starts with id 0 and type "03"; the real
                                    // database id is set only when the server accepts the share.
                                    sharehost = new deviceBean(0, name, did, pwd, "03");
                                    sharehost.access = access;
                                    sharehost.shareMasterId = Integer.parseInt(masterId);
                                    shareByQRCode(masterId, did, deviceId, access, time, sign);
                                }


                            } else {
                                IoCmd.showMesg(getContext(), getString(R.string.device_qrcode_invalid));
                            }
                        } catch (Exception je) {
                            IoCmd.showMesg(getContext(), getString(R.string.device_qrcode_invalid));
                        }
                    } else {// not an encrypted share code: device QR code
                        // A device code holds key=value pairs joined by '&'. For a code ending
                        // "&pid=X&addway=100001": addway is "100001", char 0 is '1', so
                        // AddHostActivity opens with from_index 1, and char 5 is '1', so net_mode
                        // is 3.
                        if ((result.contains("AIOT-") || result.contains("JKYA-") || result.contains("JKYB-")) && result.contains("&")) {
                            String[] strarr = result.split("&");
                            String addway_value = null;
                            String did = null;
                            for (String key : strarr) {
                                if (key.contains("addway=")) {
                                    // The value is the text after the seven characters of
                                    // "addway=", so "addway=100001" gives "100001"; "pid="
                                    // likewise yields the did.
                                    addway_value = key.substring("addway=".length());
                                } else if (key.contains("pid=")) {
                                    did = key.substring("pid=".length());
                                }

                            }
                            // Index 5 is read, so at least six characters are needed; a shorter or
                            // missing value does nothing and shows no message.
                            if (addway_value != null && did != null && addway_value.length() >= 6) {
                                Log.i("aaaa", "addway_value.charAt(0):" + addway_value.charAt(0));
                                Log.i("aaaa", "addway_value.charAt(5):" + addway_value.charAt(5));
                                Log.i("aaaa", "addway_value.charAt(1):" + addway_value.charAt(1));
                                // Checks run in order: char 0, then char 1, then char 5, else the
                                // fallback. For "010100", char 0 is '0' and char 1 is '1', so
                                // WifiConfigTipActivity opens with from_index 1, and char 3 is '1'
                                // gives net_mode 1.
                                if (addway_value.charAt(0) == '1') {
                                    Intent intent = new Intent(getContext(), AddHostActivity.class);
                                    intent.putExtra("from_index", 1);
                                    intent.putExtra("_did", did);
                                    int net_mode = 0;
                                    if (addway_value.charAt(5) == '1') {
                                        net_mode = 3;
                                    } else {
                                        net_mode = 1;
                                    }
                                    intent.putExtra("net_mode", net_mode);
                                    startActivityForResult(intent, 2);
                                } else if (addway_value.charAt(1) == '1') {
                                    Intent intent1 = new Intent(getContext(), WifiConfigTipActivity.class);
                                    intent1.putExtra("from_index", 1);
                                    int net_mode = 0;
                                    if (addway_value.charAt(3) == '1') {
                                        net_mode = 1;
                                    } else {
                                        net_mode = 0;
                                    }
                                    intent1.putExtra("net_mode", net_mode);
                                    startActivityForResult(intent1, 2);
                                } else if (addway_value.charAt(5) == '1') {
                                    Intent intent = new Intent(getContext(), AddHostActivity.class);
                                    intent.putExtra("from_index", 0);
                                    intent.putExtra("_did", did);
                                    int net_mode = 2;
                                    intent.putExtra("net_mode", net_mode);
                                    startActivityForResult(intent, 2);
                                } else {
                                    Intent intent1 = new Intent(getContext(), WifiConfigTipActivity.class);
                                    intent1.putExtra("from_index", 0);
                                    int net_mode = 0;
                                    if (addway_value.charAt(3) == '1') {
                                        net_mode = 1;
                                    } else {
                                        net_mode = 0;
                                    }
                                    intent1.putExtra("net_mode", net_mode);
                                    startActivityForResult(intent1, 2);
                                }
                            }
                        } else if (result.contains("AIOT-")) {
                            // A bare prefix code without '&' is passed on as the did, except that
                            // the literal "AIOT-no-qrcode" sends an empty did.
                            Intent intent4 = new Intent(getContext(), AddTypeActivity.class);
                            intent4.putExtra("_did", result.equals("AIOT-no-qrcode") ? "" : result);
                            startActivityForResult(intent4, 2);
                        } else {
                            IoCmd.showMesg(getContext(), getString(R.string.device_qrcode_invalid));
                        }
                    }

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Same handling as a cancelled add screen under request code 2: re-register, then
                // re-login a reset device with the user's authid.
                Log.i("aaaa", "Activity.RESULT_CANCELED");
                m_IpCamManager.setIpCamInterFace(this);
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String _nickname = extras.getString("dev_name");
                        String _did = extras.getString("did");
                        deviceBean dev = getHost(_did);
                        m_IpCamManager.setP2PNotifyInterface(_did, this);
                        newDevName = _nickname;
                        if (!dev.isShareDevice) {
                            if (!Util.user_id.isEmpty())
                                dev.authid = Integer.parseInt(Util.user_id);

                            if (dev.isresetflag && dev.online == 2) {
                                int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                                CMD_Head cmd_head00 = new CMD_Head(dev.did, 0, 16, IoCmd.SLOGINReq.createBuff(dev.pw.getBytes(), (byte) (dev.isresetflag ? 0x3f : 0x00), (byte) isOversea,dev.authid));//authtype=1 is old device
                                m_IpCamManager.sendCmd(cmd_head00);
                                Log.i("aaaa", "dev login cmd sent, did:" + dev.did + "--isOversea:" + isOversea + "--authid:" + dev.authid);
                            }
                            if (dev.cloudstatus != null) {
                                if (!dev.cloudstatus.equals("-2")) {
                                    Log.i("aaaaa", "add dev init obs:" + _did);
                                    if (dev.obsManager == null) {
                                        int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                                        dev.obsManager = new CloudStorageClient(isOversea);
                                    }
                                    dev.obsManager.initClass(getActivity());
                                    dev.obsManager.initOBSRequestwithdid(dev.did, dev.bucketName, Util.ak, Util.sk, Util.securitytoken);
                                }
                            }
                        }
                        check_notify_permission();
                        checkpermission();
                    }
                }
            }
        }

    }

    /**
     * Posts the share fields with the stored login token; the reply comes back on webHandler as
     * req_qrcode_share.
     */
    private void shareByQRCode(String masterId, String DID, String deviceId, int access, long time, String sign) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", Util.getSharedPre(getContext(), "token"));
        mapParams.put("masterId", masterId);
        mapParams.put("did", DID);
        mapParams.put("deviceId", deviceId);
        mapParams.put("access", String.valueOf(access));
        mapParams.put("time", String.valueOf(time));
        mapParams.put("sign", sign);
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_DEV_SHARE_BY_QRCODE_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_qrcode_share);
        httpLoginPost.execute(mapUrl, mapParams);
    }

    /**
     * Registers the push token for sharehost.did. The request goes out only when both the stored
     * push token and "os" are non-empty; otherwise nothing is sent and no mapping id is stored.
     */
    private void mapping() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("pkgname", getContext().getPackageName());
        String token = CommUtil.getValueForString(getContext(), "gcm_token", "");
        mapParams.put("token", token);
        String os = CommUtil.getValueForString(getContext(), "os", "");
        if (token.length() > 0 && os.length() > 0) {
            Log.i("aaaa", "mapping os:" + os);
            mapParams.put("pkgname", getContext().getPackageName());
            mapParams.put("token", token);
            mapParams.put("os", os);
            mapParams.put("did", sharehost.did);
            mapParams.put("lang", DateUtils.getLangue(getContext()));
            mapParams.put("imei", Util.getPhoneIMEI(getContext()));
            mapParams.put("devtype", "03");
            Log.i("aaaa", "os:" + os + "--did:" + sharehost.did);
            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_MAPPING_URL);
            HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, req_mapping);
            httpLoginPost.execute(mapUrl, mapParams);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_host_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_host: // add device
                int hasCameraPermission = ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA);
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    DialogMesg mesg = new DialogMesg();
                    mesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.add_camera_permission_tip).toString(),
                            getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            v -> mesg.dismissDialog(),
                            v -> {
                                ActivityCompat.requestPermissions(requireActivity(),
                                        new String[]{android.Manifest.permission.CAMERA},
                                        REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
                                mesg.dismissDialog();
                            });
                } else {
                    startQrcodeActivity();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The "from" extra tells the scanner which screen started it; the result comes back under
     * activity_req_share.
     */
    private void startQrcodeActivity() {
        Intent intent = new Intent(requireContext(), QRScannerActivity.class);
        intent.putExtra("from", "hostfragment");
        startActivityForResult(intent, activity_req_share);
    }

    final void showguideView() {
    }

    /**
     * A pull sets isRefreshing and re-requests the list; the reply handling calls finishRefresh
     * once it is done.
     */
    private void addRresh(View rootView) {
        refreshView = (SmartRefreshLayout) rootView.findViewById(R.id.custom_view);
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefreshing = true;
                getDevList();
            }
        });
    }

    /**
     * isAdLoading stops overlapping loads; adContent and ad_tv_title come from the adapter's
     * latest loadNativeAd call and stay null until then.
     */
    private boolean isAdLoading;
    private LinearLayout adContent;
    private TextView ad_tv_title;
    /**
     * Database rows are read only when the shared list is empty, so a recreated fragment keeps the
     * objects already connected. Rows whose did is already listed are skipped.
     */
    private void getlocalDevList() {
        if (mHostDatas.size() == 0) {
            List<deviceBean> list = DatabaseHelper.getInstance(getActivity()).getDevList(0);
            if (list != null && list.size() > 0) {
                for (deviceBean host : list) {
                    boolean isexist = false;
                    for (deviceBean host2 : mHostDatas) {
                        if (host.did.equals(host2.did)) {
                            isexist = true;
                            break;
                        }
                    }
                    if (isexist) {
                        Log.i("aaaa", "\u91cd\u590d\u7684\u8bbe\u5907\uff1a" + host.did);
                    } else {
                        host.remoteId = "-1";// only known locally until the server list arrives
                        host.setPlatForm("ppcs");
                        // The overseas flag picks how the cloud client is built; saved cloud and
                        // AI status come from prefs keyed by user id plus did, defaulting to "-2"
                        // and "0".
                        int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                        host.obsManager = new CloudStorageClient(isOversea);
                        mHostDatas.add(host);
                        host.cloudstatus = CommUtil.getValueForString(requireContext(), Util.user_id + host.did + "cloud_status", "-2");
                        host.aistatus = CommUtil.getValueForString(requireContext(), Util.user_id + host.did + "ai_status", "0");
                        Log.i("aaaa", "host.id" + host.id + "-----" + "host.did" + host.did + "----" + "host.access" + host.access + "----" + "host.name" + host.name + "-----" + "host.remoteId" + host.remoteId);
                    }
                }
            }
        }

        // Runs over every listed device, but only a did without a P2P API is initialised and
        // connected, so existing connections are left alone.
        for (deviceBean host : mHostDatas)
        {
            Log.i("aaaa", "host.id:" + host.id + "-----" + "host.did:" + host.did + "----" + "host.access:" + host.access + "----" + "host.name:" + host.name + "-----" + "host.remoteId:" + host.remoteId);
            Base_P2P_Api api = m_IpCamManager.getP2pApi(host.did);
            if (api == null) {
                m_IpCamManager.initP2PApi(host.did);
                m_IpCamManager.setP2PNotifyInterface(host.did, this);
                m_IpCamManager.setconnectmodel(host.did, 0x7e);
                m_IpCamManager.connect(host.did, host.pw);
            }
        }

    }

    /**
     * Reads the OP_POST_NOTIFICATION value through reflection and asks checkOpNoThrow for this uid
     * and package; MODE_ALLOWED gives true. Any reflection failure is logged and reported as
     * enabled.
     */
    private boolean isNotificationEnable(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * On API 33 and later, asks for POST_NOTIFICATIONS with request code 200 when addPermission
     * lists it. Callers run this before checkpermission, because once that stores firstopen=1
     * addPermission lists nothing.
     */
    private void check_notify_permission() {
        List<String> permissionsList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            addPermission(permissionsList, Manifest.permission.POST_NOTIFICATIONS);
        }
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), permissionsList.toArray(new String[permissionsList.size()]), 200);
        }
        Log.i("aaaa", "requestPermissions ok");
    }

    @SuppressLint("ObsoleteSdkInt")
    private void checkpermission() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        // storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (addPermission(permissionsList, Manifest.permission.READ_MEDIA_IMAGES))
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            if (addPermission(permissionsList, Manifest.permission.READ_MEDIA_VIDEO))
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            if (addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("write External Storage");
        }
        if (!permissionsList.isEmpty()) {
            DialogMesg dmesg = new DialogMesg();
            dmesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.storage_permission_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dmesg.dismissDialog();
                    IoCmd.showMesg(getContext(), getString(R.string.storage_permission_reject));
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dmesg.dismissDialog();

                    ActivityCompat.requestPermissions(requireActivity(), permissionsList.toArray(new String[0]), 200);
                }
            });
        }
        Util.setValueForInt(getContext(), "firstopen", 1);
        Log.i("aaaa", "requestPermissions ok");
    }

    /**
     * With firstopen at 1 nothing is ever listed. With 0 a permission that is not yet granted is
     * listed and true is returned, which callers use to fill permissionsNeeded.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        int firstopen = Util.getValueForInt(getContext(), "firstopen");
        if (firstopen == 1)
            return false;
        else {
            if (ActivityCompat.checkSelfPermission(getContext(), permission) != (firstopen == 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED)) {
                permissionsList.add(permission);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Requests the media permissions directly with code 200, without checking or explaining first.
     */
    private void gostorage() {
        List<String> permissionsList = new ArrayList<String>();
        // storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissionsList.add("write External Storage");
        }
        ActivityCompat.requestPermissions(getActivity(), permissionsList.toArray(new String[permissionsList.size()]), 200);

    }

    /**
     * Opens the app's notification settings: from Android O the package goes in EXTRA_APP_PACKAGE,
     * below that in the "app_package" and "app_uid" extras. The return is handled under
     * app_setting_code.
     */
    final void goSetting() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getContext().getPackageName());
            intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
        }
        startActivityForResult(intent, app_setting_code);
    }

    /**
     * Asks the server for every device on the account (did and type left empty) with the stored
     * token. The reply goes to webHandler as GET_DEV_LIST and then to operationDevJson; onCreate,
     * pull-to-refresh and a token refresh all call this.
     */
    public void getDevList() {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", Util.getSharedPre(getActivity(), "token"));
        mapParams.put("did", "");
        mapParams.put("type", "");
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_DEV_GET_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, GET_DEV_LIST);
        httpLoginPost.execute(mapUrl, mapParams);
        Log.i("aaaa", "getDevList request sent");

    }
    /**
     * Sends a device's new password to the server with did and password encrypted, authenticated
     * by the stored token. The reply is webHandler case 3.
     */
    private void editpwd(deviceBean host) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("utoken", Util.getSharedPre(hostFragmentInstance.getActivity(), "token"));
        mapParams.put("did", AESUtil.encryptDataweb(host.did));
        mapParams.put("pwd", AESUtil.encryptDataweb(host.pw));
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_PWD_URL);
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, 3);
        httpLoginPost.execute(mapUrl, mapParams);
    }
    /**
     * Merges a device-list reply into mHostDatas. On status "0" each server entry is added or
     * updated, local devices the server no longer has are removed, push mappings are unmapped or
     * synced, and owned online devices are logged in again. Other statuses are handled below, and
     * the list UI, refresh spinner and progress dialog are updated at the end in every case.
     */
    private void operationDevJson(String jsonStr) {
        Log.i("aaaa", "dev list jsonStr:" + jsonStr);
        boolean is_need_sync = false;
        Gson gson = new Gson();
        httpResultBean<List<Map<String, String>>> resultBean = gson.fromJson(jsonStr, new TypeToken<httpResultBean<List<Map<String, String>>>>() {
        }.getType());
        if ("0".equals(resultBean.getStatus())) {
            List<Map<String, String>> list = resultBean.getData();
            if (list != null && !list.isEmpty()) {
                for (Map<String, String> m : list) {
                    // "id" and "shareDeviceId" must be present: parseInt of a null throws,
                    // webHandler's catch swallows it, and the rest of the merge, including the end
                    // of a refresh, is skipped. uid and pwd arrive encrypted and are decrypted
                    // here.
                    deviceBean host = new deviceBean(Integer.parseInt(Objects.requireNonNull(m.get("id"))), m.get("name"), AESUtil.decryptDataweb(m.get("uid")), AESUtil.decryptDataweb(m.get("pwd")), m.get("type"));
                    host.isShareDevice = Boolean.parseBoolean(m.get("isShareDevice"));
                    host.shareDeviceId = Integer.parseInt(Objects.requireNonNull(m.get("shareDeviceId")));
                    host.remoteId = m.get("id");
                    if (m.get("shareAccess") != null)
                        host.access = Integer.parseInt(Objects.requireNonNull(m.get("shareAccess")));
                    // The plan state is saved under user id plus did so getlocalDevList can
                    // restore it at the next start.
                    String state = m.get("suitState");
                    if (state != null) {
                        host.cloudstatus = state;
                        CommUtil.setValueForString(requireContext(), Util.user_id + host.did + "cloud_status", host.cloudstatus);
                    }
                    if (m.get("recordSwitch") != null) {
                        host.cloudswitch = Integer.parseInt(Objects.requireNonNull(m.get("recordSwitch")));
                    }
                    if (m.get("masterId") != null) {
                        host.shareMasterId = Integer.parseInt(Objects.requireNonNull(m.get("masterId")));
                    }
                    if (m.get("bucketName") != null) {
                        host.bucketName = m.get("bucketName");
                    }
                    String ai_state = m.get("aiSuit");
                    if (ai_state != null) {
                        host.aistatus = ai_state;
                        CommUtil.setValueForString(requireContext(), Util.user_id + host.did + "ai_status", host.aistatus);
                    }
                    Log.i("aaaaa", "host.remoteId:" + host.remoteId + "--suitState:" + host.cloudstatus + "--aiSuit:" + host.aistatus);
                    Log.i("aaaa", "device id :" + host.id + "---did:" + host.did + "--name:" + host.name + "--type:" + host.dev_type + "--isShareDevice:" + host.isShareDevice + "--access:" + host.access + "--buckname:" + host.bucketName);
                    if (m_IpCamManager.getP2PTypeByID(host.did) == 1) {
                        host.setPlatForm("ppcs");
                    } else {
                        host.setPlatForm("other");
                    }

                    // The device info request and the cached snapshot path are refreshed for every
                    // entry, new or existing.
                    m_IpCamManager.getDevInfo(host.did);
                    host.path = Util.getSharedPre(getActivity(), host.did + "snapshot");

                    if (!checkDidInHostDatas(host.did)) {// on the server but not yet in the local list
                        // A new device gets a database row (owner 0 when no user id) and joins the
                        // list. Its P2P API is then created and connected, its switch pref set to
                        // 1, and is_need_sync marks that the list changed.
                        long new_db_id = DatabaseHelper.getInstance(getContext()).addDevice(host.dev_type, host.name, host.pw, host.did, Util.user_id.length() > 0 ? Integer.parseInt(Util.user_id) : 0);
                        Log.i("aaaa", "add dev into local db:" + new_db_id);
                        host.id = (int) new_db_id;
                        mHostDatas.add(host);
                        host.phonestroetime = Util.getValueForInt(getActivity(), host.did + "recordduration");
                        int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                        host.obsManager = new CloudStorageClient(isOversea);
                        m_IpCamManager.initP2PApi(host.did);
                        Log.i("aaaa", "dev initP2PApi:" + host.did);
                        m_IpCamManager.setconnectmodel(host.did, 0x7e);
                        m_IpCamManager.connect(host.did, host.pw);
                        CommUtil.setValueForInt(getActivity(), host.did + "_switch", 1);
                        is_need_sync = true;
                    } else {
                        // An existing device keeps its object, so the adapter and the connection
                        // keep their reference; the server fields are copied onto it. The password
                        // is kept while the device is in AP mode.
                        deviceBean bean = getHost(host.did);
                        bean.access = host.access;
                        bean.cloudstatus = host.cloudstatus;
                        bean.aistatus = host.aistatus;
                        bean.shareMasterId = host.shareMasterId;
                        if (!bean.isapmode) {
                            bean.pw = host.pw;
                        }
                        bean.remoteId = host.remoteId;
                        bean.name = host.name;
                        bean.bucketName = host.bucketName;
                        bean.shareDeviceId = host.shareDeviceId;
                        bean.cloudswitch = host.cloudswitch;
                        bean.isShareDevice = host.isShareDevice;
                    }
                    if (!host.cloudstatus.equals("-2"))
                        CommUtil.setValueForString(requireContext(), Util.user_id + host.did + "cloud_status", host.cloudstatus);
                    // The share flag and access level are stored under did keys as 1/0 and the
                    // access number.
                    CommUtil.setValueForInt(requireContext(), host.did + "_isShareDevice", host.isShareDevice ? 1 : 0);
                    CommUtil.setValueForInt(requireContext(), host.did + "_access", host.access);
                    m_IpCamManager.setP2PNotifyInterface(host.did, this);
                }
                String s = "del_addMid111:";
                // Devices to remove are collected in tmp and removed after the loop, since
                // removing while iterating mHostDatas would throw ConcurrentModificationException.
                List<deviceBean> tmp = new ArrayList<deviceBean>();
                for (deviceBean bean : mHostDatas) {
                    // remove local devices that the server no longer lists
                    if (!checkdidDelFromRemote(list, bean.did) && !bean.isapmode) {
                        // Removal deletes the row, drops the switch pref, disconnects and frees
                        // the P2P API, and clears the snapshot. A stored mapping id moves to the
                        // pending table with a mid-to-did pref, for the unmapping pass below.
                        tmp.add(bean);
                        DatabaseHelper.getInstance(getActivity()).delDevice(bean.id);
                        CommUtil.deleteValueForInt(getActivity(), bean.did + "_switch");

                        m_IpCamManager.disConnect(bean.did);
                        m_IpCamManager.removeApi(bean.did);
                        Util.saveSharedPre(hostFragmentInstance.getContext(), bean.did + "snapshot", "");
                        String mapping_id = CommUtil.getValueForString(getActivity(), bean.did + "_m", "");
                        is_need_sync = true;
                        if (!mapping_id.isEmpty()) {
                            CommUtil.deleteValueForString(getActivity(), bean.did + "_m");
                            if (DatabaseHelper.getInstance(getContext()).addMid(mapping_id) > 0) {
                                CommUtil.setValueForString(getActivity(), mapping_id, bean.did);
                                Log.i("aaaa", s + mapping_id + " ok");
                            }
                        }
                    }
                }
                if (!tmp.isEmpty()) {
                    mHostDatas.removeAll(tmp);
                }
                // Same order as elsewhere: the notification request must come before
                // checkpermission stores firstopen=1.
                check_notify_permission();
                checkpermission();

            } else {
                // With an empty or missing list no local device is removed; only a message is
                // shown.
                IoCmd.showMesg(getActivity(), hostFragmentInstance.getActivity().getString(R.string.host_no_dev));
            }
            String token = CommUtil.getValueForString(getActivity(), "gcm_token", "");
            // Pending mapping ids are unmapped only when this merge changed nothing and a push
            // token exists; otherwise the push preferences are synced. Each mid's did comes from
            // its pref, which is removed once the request is sent; the database row is removed
            // when the UPMAPPING_CODE reply succeeds.
            if ((!is_need_sync && !token.isEmpty())) {
                ArrayList<String> midList = DatabaseHelper.getInstance(getActivity()).getMidList();
                if (!midList.isEmpty()) {
                    for (String mid : midList) {
                        String did = CommUtil.getValueForString(getActivity(), mid, "");
                        HttpSendUtils.unmapping(getActivity(), mid, did, webHandler, UPMAPPING_CODE);
                        CommUtil.deleteValueForString(getActivity(), mid);
                    }
                }
                Log.i("aaaa", "midList size:" + midList.size());
            } else {
                QuickstartPreferences.getInstance().sync(getActivity());
            }

            if (!mHostDatas.isEmpty()) {// refresh auth and log in to own (non-shared) devices
                QuickstartPreferences.getInstance().refreshauth();
                for (deviceBean bean : mHostDatas) {
                    if (!bean.isShareDevice) {
                        // Only owned, server-known (remoteId not "-1") devices outside AP mode
                        // qualify. Those already online get a login with flag 0x3f and the user
                        // id, so a user id of "57" gives authid 57.
                        if (!Util.user_id.isEmpty() && (!bean.remoteId.equals("-1") && !bean.isapmode)) {
                            bean.authid = Integer.parseInt(Util.user_id);
                            if (bean.online == 2) {
                                int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                                CMD_Head cmd_head00 = new CMD_Head(bean.did, 0, 16, IoCmd.SLOGINReq.createBuff(bean.pw.getBytes(), (byte) 0x3f, (byte) isOversea, Integer.parseInt(Util.user_id)));//authtype=1 is old device
                                m_IpCamManager.sendCmd(cmd_head00);
                                Log.e("aaaa", "after dev connected login userid:" + Util.user_id);
                                Log.i("aaaa", "dev login cmd sent, did:" + bean.did + "--isOversea:" + isOversea + "--authid:" + bean.authid);
                            }
                        }
                    }
                }
            }
        } else {
            String s = "del_addMid111:";
            String mGetHostCodeError = resultBean.getStatus();
            // Non-zero statuses: -1 shows a platform error, and -4 a not-logged-in message.
            if ("-1".equals(mGetHostCodeError)) {// platform error
                IoCmd.showMesg(getActivity(), getString(R.string.platform_error));
            } else if ("-2".equals(mGetHostCodeError)) {
                if (!mHostDatas.isEmpty()) {
                    ArrayList<deviceBean> temparr = new ArrayList<>();
                    for (deviceBean bean : mHostDatas) {
                        Log.i("aaaa", "bean.isapmode:" + bean.isapmode + "--id:" + bean.id + "--online:" + bean.online);
                        if (!bean.isapmode) {
                            Log.i("aaaa", " delete bean:");
                            temparr.add(bean);
                            DatabaseHelper.getInstance(getActivity()).delDevice(bean.id);
                            CommUtil.deleteValueForInt(getActivity(), bean.did + "_switch");
                            m_IpCamManager.disConnect(bean.did);
                            m_IpCamManager.removeApi(bean.did);
                            Util.saveSharedPre(hostFragmentInstance.getContext(), bean.did + "snapshot", "");
                            String mapping_id = CommUtil.getValueForString(getActivity(), bean.did + "_m", "");
                            if (!mapping_id.isEmpty()) {
                                HttpSendUtils.unmapping(getActivity(), mapping_id, bean.did, webHandler, UPMAPPING_CODE);
                                CommUtil.deleteValueForString(getActivity(), bean.did + "_m");
                                if (DatabaseHelper.getInstance(getContext()).addMid(mapping_id) > 0) {
                                    CommUtil.setValueForString(getActivity(), mapping_id, bean.did);
                                    Log.i("aaaa", s + mapping_id + " ok");
                                }
                            }
                        }
                    }
                    if (!temparr.isEmpty())
                        mHostDatas.removeAll(temparr);
                }
                QuickstartPreferences.getInstance().refreshauth();
            } else if ("-3".equals(mGetHostCodeError)) {
                // An expired token disconnects everything and offers logout; the error text and
                // user id are logged.
                disConnectDev();
                DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                dialogSingleButtonMesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getString(R.string.the_token_overdue_invalid), getString(R.string.recode_setting_off), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSingleButtonMesg.dismissDialog();
                        Util.logout(getActivity(), webHandler,10000);
                    }
                });
                Log.e("aaaa", "error:" + jsonStr + "userid" + Util.user_id);

            } else if ("-4".equals(mGetHostCodeError)) {
                IoCmd.showMesg(getActivity(), getString(R.string.not_login));
            }
        }

        // The add button follows the merged list: hidden with devices, shown when empty.
        if (!mHostDatas.isEmpty()) {
            ll_add_btn.setVisibility(View.GONE);
        } else {
            ll_add_btn.setVisibility(View.VISIBLE);
        }

        // Ends a pull-to-refresh only when one was started, resetting the flag for the next pull.
        if (refreshView != null) {
            if (isRefreshing) {
                isRefreshing = false;
                refreshView.finishRefresh();
            }
        }

        if (recycleAdapter != null)
            recycleAdapter.setHostList(mHostDatas);
        if (recycleAdapter != null)
            recycleAdapter.notifyDataSetChanged();

        // Closes any progress dialog still open, such as the one shown while a share code is being
        // processed.
        if (progress_dialog != null) {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_add_btn:
                int hasCameraPermission = ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA);
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    DialogMesg mesg = new DialogMesg();
                    mesg.showDialog(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.add_camera_permission_tip).toString(),
                            getText(R.string.cancel).toString(), getText(R.string.ok).toString(),
                            v -> mesg.dismissDialog(),
                            v -> {
                                ActivityCompat.requestPermissions(requireActivity(),
                                        new String[]{android.Manifest.permission.CAMERA},
                                        REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
                                mesg.dismissDialog();
                            });
                } else {
                    startQrcodeActivity();
                }
                break;
            case R.id.rl_guide_video:
                IoCmd.showMesg(getContext(), getString(R.string.host_jijian_open));
                break;
            case R.id.tv_close:
                rl_net_error.setVisibility(View.GONE);
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onMenuClickListener(int viewId, ImageButton view, deviceBean host) {
        // The bundle with did, name and type is built before the switch and passed to live view,
        // playback and settings.
        Bundle bun = new Bundle();
        bun.putString("_did", host.did);
        bun.putString("hostName", host.name);
        bun.putString("dev_type", host.dev_type);
        switch (viewId) {
            case R.id.ibtn_share:
                // Sharing needs the device online and known to the server. A device still marked
                // "-1" shows an error instead, since the share screen needs its server id.
                if (host != null && checkHostState(requireContext(), host)) {
                    if (host.getRemoteId().equals("-1")) {
                        DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                        dialogSingleButtonMesg.showDialog(requireActivity(), requireActivity().getString(R.string.goto_share_device_error_title), getString(R.string.goto_share_device_error_content), getString(R.string.recode_setting_off), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogSingleButtonMesg.dismissDialog();
                            }
                        });
                        return;
                    }
                    Intent intent_share = new Intent(requireActivity(), DeviceShareActivity.class);
                    Bundle bun1 = new Bundle();
                    bun1.putString("_did", host.did);
                    bun1.putString("dev_pwd", host.pw);
                    bun1.putString("devId", host.getRemoteId());
                    bun1.putString("hostName", host.name);
                    intent_share.putExtras(bun1);
                    startActivity(intent_share);
                }
                break;
            case R.id.rl_index_content:
                Log.i("aaaaa", "dev list click");
                // Live view opens only for an online device and not while RealLive00Activity
                // reports active 1. Otherwise checkHostState has already shown the state, and an
                // empty password outside AP mode also asks the user to set one.
                if (checkHostState(getContext(), host)) {
                    Intent intent_camera = new Intent(getActivity(), RealLive00Activity.class);
                    if (RealLive00Activity.active != 1) {
                        intent_camera.putExtras(bun);
                        startActivity(intent_camera);
                    }
                } else {
                    if (host.pw.equals("") && !host.isapmode) {
                        DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
                        dialogInputSomethingMesg.showDialog2(getContext(), hostFragmentInstance.getActivity().getString(R.string.device_default_pwd), hostFragmentInstance.getActivity().getString(R.string.cancel), hostFragmentInstance.getActivity().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InputMethodManager inputMethodManager = (InputMethodManager) hostFragmentInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                dialogInputSomethingMesg.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                // The new password must be non-empty, contain no ' or &, and not
                                // equal "123". It then goes to the device as command 818 with the
                                // old one, and the progress dialog waits for reply 819.
                                editpwd = dialogInputSomethingMesg.getInputVal();
                                if (editpwd == null || editpwd.length() == 0) {
                                    IoCmd.showMesg(getContext(), getString(R.string.login_pwd_empt));
                                } else {
                                    if (editpwd.contains("'") || editpwd.contains("&")) {
                                        IoCmd.showMesg(getContext(), getString(R.string.check_pwd_contain_spec_char));
                                    } else {
                                        if (editpwd.equals("123")) {
                                            IoCmd.showMesg(getContext(), getString(R.string.login_pwd_default_rule));
                                        } else {
                                            dialogInputSomethingMesg.dismissDialog();
                                            byte[] cmddata = IoCmd.SMsgAVIoctrlSetPasswdReq.parseContent(host.pw, editpwd);
                                            CMD_Head cmd_head = new CMD_Head(host.did, 0, 818, cmddata);
                                            m_IpCamManager.sendCmd(cmd_head);
                                            progress_dialog = new ProgressDialogMesg(getContext(), getString(R.string.dialog_loading), false);
                                            progress_dialog.show();
                                        }
                                    }
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogInputSomethingMesg.hidepwd(getContext());
                            }
                        });

                    }
                }
                break;
            case R.id.tv_playback:
                // Playback follows the same rule as live view, with
                // TimeLinePlaybackActivity.isstart guarding a second start.
                if (checkHostState(getContext(), host)) {
                    Intent intent_playback = new Intent(getActivity(), TimeLinePlaybackActivity.class);
                    if (TimeLinePlaybackActivity.isstart != 1) {
                        intent_playback.putExtras(bun);
                        startActivity(intent_playback);
                    }
                } else {
                    if (host.pw.equals("") && !host.isapmode) {
                        DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
                        dialogInputSomethingMesg.showDialog2(getContext(), hostFragmentInstance.getActivity().getString(R.string.device_default_pwd), hostFragmentInstance.getActivity().getString(R.string.cancel), hostFragmentInstance.getActivity().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InputMethodManager inputMethodManager = (InputMethodManager) hostFragmentInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                dialogInputSomethingMesg.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                editpwd = dialogInputSomethingMesg.getInputVal();
                                if (editpwd == null || editpwd.length() == 0) {
                                    IoCmd.showMesg(getContext(), getString(R.string.login_pwd_empt));
                                } else {
                                    if (editpwd.contains("'") || editpwd.contains("&")) {
                                        IoCmd.showMesg(getContext(), getString(R.string.check_pwd_contain_spec_char));
                                    } else {
                                        if (editpwd.equals("123")) {
                                            IoCmd.showMesg(getContext(), getString(R.string.login_pwd_default_rule));
                                        } else {
                                            dialogInputSomethingMesg.dismissDialog();
                                            byte[] cmddata = IoCmd.SMsgAVIoctrlSetPasswdReq.parseContent(host.pw, editpwd);
                                            CMD_Head cmd_head = new CMD_Head(host.did, 0, 818, cmddata);
                                            m_IpCamManager.sendCmd(cmd_head);
                                            progress_dialog = new ProgressDialogMesg(getContext(), getString(R.string.dialog_loading), false);
                                            progress_dialog.show();
                                        }
                                    }
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogInputSomethingMesg.hidepwd(getContext());
                            }
                        });

                    }
                }
                break;
            case R.id.tv_setting:
                // An online device with an empty password outside AP mode must get a new password
                // before settings open. Otherwise the settings screen starts for a result unless
                // HostSetting00Activity.isstart is 1.
                if (host.pw.equals("") && !host.isapmode && host.online == 2) {
                    DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
                    dialogInputSomethingMesg.showDialog2(getContext(), hostFragmentInstance.getActivity().getString(R.string.device_default_pwd), hostFragmentInstance.getActivity().getString(R.string.cancel), hostFragmentInstance.getActivity().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InputMethodManager inputMethodManager = (InputMethodManager) hostFragmentInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The device state is checked again when OK is pressed, so a device
                            // that dropped offline during typing gets a state message and nothing
                            // is sent.
                            if (checkHostState(getActivity(), host)) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                editpwd = dialogInputSomethingMesg.getInputVal();
                                if (editpwd == null || editpwd.length() == 0) {
                                    IoCmd.showMesg(getContext(), getString(R.string.login_pwd_empt));
                                } else {
                                    if (editpwd.contains("'") || editpwd.contains("&")) {
                                        IoCmd.showMesg(getContext(), getString(R.string.check_pwd_contain_spec_char));
                                    } else {
                                        if (editpwd.equals("123")) {
                                            IoCmd.showMesg(getContext(), getString(R.string.login_pwd_default_rule));
                                        } else {
                                            dialogInputSomethingMesg.dismissDialog();
                                            byte[] cmddata = IoCmd.SMsgAVIoctrlSetPasswdReq.parseContent(host.pw, editpwd);
                                            CMD_Head cmd_head = new CMD_Head(host.did, 0, 818, cmddata);
                                            m_IpCamManager.sendCmd(cmd_head);
                                            progress_dialog = new ProgressDialogMesg(getContext(), getString(R.string.dialog_loading), false);
                                            progress_dialog.show();
                                        }
                                    }
                                }
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.hidepwd(getContext());
                        }
                    });

                } else {
                    Intent intent_set = new Intent(getActivity(), HostSetting00Activity.class);
                    if (HostSetting00Activity.isstart != 1) {
                        intent_set.putExtras(bun);
                        startActivityForResult(intent_set, setting_resquest_code);
                    }
                }
                break;
        }
    }

    @Override
    public void refresh(String id, String path) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recycleAdapter != null)
                        recycleAdapter.notifyItemByDid(id);
                }
            });
        }
    }

    @Override
    public void onCloudStorageClick(deviceBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.isShareDevice) {
            DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
            dialogSingleButtonMesg.showDialog(getActivity(), getString(R.string.dialog_hint), getString(R.string.share_device_not_view_cloud_video), getString(R.string.recode_setting_off), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSingleButtonMesg.dismissDialog();
                }
            });
        } else {
            if (bean.cloudstatus.equals("-2")) {
                String iscloudrecordflag = Util.getSharedPre(getContext(), bean.did + "_iscloudrecordflag");
                if (bean.iscloudrecordflag || !"false".equals(iscloudrecordflag)) {
                    Intent intent = new Intent(getContext(), CloudStorageActivity.class);
                    intent.putExtra("did", bean.did);
                    intent.putExtra("dev_name", bean.name);
                    startActivity(intent);
                } else {
                    DialogSingleButtonMesg dialogSingleButtonMesg = DialogSingleButtonMesg.createDialogConfig();
                    dialogSingleButtonMesg.showDialog(getActivity(), getString(R.string.dialog_hint), getString(R.string.host_list_cloud_rule), getString(R.string.recode_setting_off), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogSingleButtonMesg.dismissDialog();
                        }
                    });
                }
            } else {
                Util.getValueForInt(requireContext(), bean.did + "_265cloudvideoflag");
                if (CloudPlaybackActivity.isstart == 1) {
                    return;
                }
                Intent intent_cplayback = new Intent(getActivity(), CloudPlaybackActivity.class);
                intent_cplayback.putExtra("did", bean.did);
                startActivity(intent_cplayback);
            }

        }

    }

    /**
     * Maps host.online to an answer: 2 is usable. 1 shows "connecting", 3 asks for the correct
     * password, 0 shows "disconnected", and any other value, such as 5, returns false silently.
     */
    public boolean checkHostState(Context context, deviceBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, hostFragmentInstance.getActivity().getString(R.string.host_input_correct_pwd), hostFragmentInstance.getActivity().getString(R.string.cancel), hostFragmentInstance.getActivity().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager inputMethodManager = (InputMethodManager) hostFragmentInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    dialogInputSomethingMesg.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty entry marks the device as connecting, redraws its row, keeps the
                    // typed password and reconnects. If the login then succeeds, the login reply
                    // saves that password because iswrongpwd is set.
                    if (!dialogInputSomethingMesg.getInputVal().isEmpty()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        dialogInputSomethingMesg.dismissDialog();
                        host.online = 1;
                        recycleAdapter.notifyItemByDid(host.did);
                        host.pw = dialogInputSomethingMesg.getInputVal();
                        m_IpCamManager.connect(host.did, host.pw);
                    }
                }
            });
            return false;
        } else if (host.online == 0) {
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }
        return false;
    }

    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = cmdHandler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            cmdHandler.sendMessage(message);
            Log.i("aaaaa", "Connect did:" + p2p_action_response.did + "status:" + p2p_action_response.ret_Connect);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onCmdIn(P2p_Action_Response p2p_action_response) {
        if (p2p_action_response != null) {
            Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
            byte[] resp_data = ret_cmd.data;
            int[] cmd_id = ret_cmd.ioCtrlType;
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp_data);
            Message message = cmdHandler.obtainMessage();
            message.what = cmd_id[0];
            message.setData(bundle);
            Log.i("aaaaa", "onCmdIn did:" + p2p_action_response.did + "type:" + cmd_id[0]);
            cmdHandler.sendMessage(message);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }

    @SuppressLint("HandlerLeak")
    private final Handler cmdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = getHost(did);
            if (host == null) {
                return;
            }
            switch (msg.what) {
                // Disconnected: any progress dialog closes, and AP mode is cleared.
                case 0: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    host.online = 0;
                    host.isapmode = false;


                    break;
                }
                case 1: {
                    host.online = 1;
                    break;
                }
                case 2: {// connected: send the login command
                    // online stays 1 until the login reply. Shared devices, an empty user id and
                    // local-only devices log in with authid 0 and a flag byte from isresetflag;
                    // others send flag 0x3f with host.authid.
                    host.online = 1;
                    int isOversea = CommUtil.getValueForInt(requireContext(), "isOversea");
                    if (host.isShareDevice || Util.user_id.length() <= 0 || host.remoteId.equals("-1")) {
                        CMD_Head cmd_head00 = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) (host.isresetflag ? 0x3f : 0x00), (byte) isOversea, 0));
                        m_IpCamManager.sendCmd(cmd_head00);
                        Log.e("aaaa", "isgetlistnotok login userid:" + 0);
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--isOversea:" + isOversea + "--authid:" + host.authid);
                    } else {
                        CMD_Head cmd_head00 = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) (0x3f), (byte) isOversea, host.authid));
                        m_IpCamManager.sendCmd(cmd_head00);
                        Log.e("aaaa", "isgetlistok login userid:" + host.authid);
                        Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--isOversea:" + isOversea + "--authid:" + host.authid);
                    }
                    break;
                }
                case 3: {
                    // Connect result 3 sets state 3, which checkHostState treats as a wrong
                    // password.
                    host.online = 3;
                    break;
                }
                case 16: {// login response
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // A null payload returns before the row refresh at the end; data[0] is read as
                    // a signed byte.
                    if (data == null) {
                        return;
                    }
                    int login_res = data[0];
                    Log.i("aaaa", "LOGIN did:" + host.did + "--resp:" + login_res);
                    if (login_res == 0) {
                        host.online = 2;
                        // The password typed after a wrong-password state worked, so it is saved
                        // to the database and, for server-known devices, to the server.
                        if (host.iswrongpwd) {
                            host.iswrongpwd = false;
                            DatabaseHelper.getInstance(hostFragmentInstance.getActivity()).editpwd(host.pw, host.id);
                            if (!host.remoteId.equals("-1"))
                                editpwd(host);
                        }
                        // Feature bits need more than 8 bytes: bytes 1, 2, 3 and 8 are read here,
                        // byte 9 only when the length exceeds 9, and byte 10 when it exceeds 10.
                        // Flags are only ever set to true, so a bit seen at an earlier login stays
                        // set.
                        if (data.length > 8) {
                            if ((data[1] & 0x01) == 0x01) {
                                host.issupportaicardetectflag = true;
                            }
                            if ((data[1] & 0x02) == 0x02) {
                                host.issupportaifireandsmokedetectflag = true;
                            }
                            if ((data[1] & 0x04) == 0x04) {
                                host.issupportaimaskdetectflag = true;
                            }
                            if ((data[1] & 0x08) == 0x08) {
                                host.issupportaipersondetectflag = true;
                            }
                            if ((data[1] & 0x10) == 0x10) {
                                host.issupportaipetrecognizeflag = true;
                            }
                            if ((data[1] & 0x20) == 0x20) {
                                host.issupportaipackagedetectflag = true;
                            }
                            if ((data[1] & 0x40) == 0x40) {
                                host.issupportaibirdrecognizeflag = true;
                            }
                            if ((data[1] & 0x80) == 0x80) {
                                host.issupportaiebikedetectflag = true;
                            }
                            if ((data[2] & 0x01) == 0x01) {
                                host.issupportaiwildliferecognizeflag = true;
                            }
                            // One character per AI flag in this order. For data[1]=0x09 and
                            // data[2]=0 on a fresh bean, the car bit 0x01 and the person bit 0x08
                            // give "100100000".
                            boolean[] flags = {
                                    host.issupportaicardetectflag,
                                    host.issupportaifireandsmokedetectflag,
                                    host.issupportaimaskdetectflag,
                                    host.issupportaipersondetectflag,
                                    host.issupportaipetrecognizeflag,
                                    host.issupportaipackagedetectflag,
                                    host.issupportaibirdrecognizeflag,
                                    host.issupportaiebikedetectflag,
                                    host.issupportaiwildliferecognizeflag
                            };
                            StringBuilder sb = new StringBuilder();
                            for (boolean flag : flags) {
                                sb.append(flag ? '1' : '0');
                            }
                            String result = sb.toString();
                            CommUtil.setValueForString(requireContext(), host.did + "_aisupportflag", result);
                            Log.i("aaaa", "AI function flag:" + result);
                            if ((data[8] & 0x01) == 0x01) {
                                host.issupportplanflag = true;
                            }
                            if ((data[8] & 0x02) == 0x02) {
                                host.isresetflag = true;
                            }
                            if ((data[8] & 0x04) == 0x04) {
                                host.isrulerviewflag = true;
                            }
                            if ((data[8] & 0x08) == 0x08) {
                                // The stored "true"/"false" string is what onCloudStorageClick
                                // reads when a device has no cloud plan.
                                host.iscloudrecordflag = true;
                                Util.saveSharedPre(getContext(), did + "_iscloudrecordflag", true + "");
                            } else {
                                Util.saveSharedPre(getContext(), did + "_iscloudrecordflag", false + "");
                            }
                            if ((data[8] & 0x10) == 0x10) {
                                host.issupportprivacymodeflag = true;
                            }
                            //ptz
                            if ((data[8] & 0x20) == 0x20) {
                                host.issupportptzflag = true;
                            }
                            if ((data[8] & 0x40) == 0x40) {
                                host.issupportledstatusmodeflag = true;
                            }
                            if ((data[8] & 0x80) == 0x80) {
                                host.issupportpeopletrackflag = true;
                                if (host.did.equals("EIOT-000003-NVXGR")) {
                                    Log.i("aaaa", "EIOT-000003-NVXGR issupportpeopletrackflag true");
                                }
                            }
                            if (data.length > 9) {
                            if ((data[9] & 0x01) == 0x01) {
                                host.issupportvideoeffectflag = true;
                            }
                            if ((data[9] & 0x02) == 0x02) {
                                host.issupportmanualalarmflag = true;
                            }
                            if ((data[9] & 0x04) == 0x04) {
                                host.issupportpresetflag = true;
                            }
                            if ((data[9] & 0x08) == 0x08) {
                                host.issupport4G = true;
                            }
                            if ((data[9] & 0x10) == 0x10) {
                                host.issupportsounddetectflag = true;
                            }
                            if ((data[9] & 0x20) == 0x20) {
                                host.issupportflipmirrorflag = false;
                            }
                            if ((data[9] & 0x40) == 0x40) {
                                host.issupporth265cloudvideoflag = true;
                                Util.setValueForInt(requireContext(), host.did + "_265cloudvideoflag", host.issupporth265cloudvideoflag ? 1 : 0);
                            }
                            if ((data[9] & 0x80) == 0x80) {
                                host.issupportrecordtimesetflag = true;
                            }
                            }
                            if (data.length > 10) {
                            if ((data[10] & 0x01) == 0x01) {
                                host.issupportpowerStatusflag = true;
                            }
                            if ((data[10] & 0x02) == 0x02) {
                                host.issupporthumandetectflag = true;
                            }
                            if ((data[10] & 0x04) == 0x04) {
                                host.issupportMicflag = true;
                            }
                            if ((data[10] & 0x08) == 0x08) {
                                host.issupportDoubleLight = true;
                            }
                            if ((data[10] & 0x10) == 0x10) {
                                host.issupportspeedplayback = true;
                            }
                            if ((data[10] & 0x20) == 0x20) {
                                host.issupportforcewhitelight = true;
                            }
                            if ((data[10] & 0x40) == 0x40) {
                                host.issupportOSD = true;
                            }
                            if ((data[10] & 0x80) == 0x80) {
                                host.issupporthumanframeflag = true;
                            }
                            }

                            if ((data[3] & 0x02) == 0x02) {
                                host.issupportalarmsoundfileflag = true;
                            }
                        }
                        if (Util.is_need_notify_device_refresh) {// notify the device after a purchase
                            // Only the login of the paid device (Util.wxpaydid) sends the refresh;
                            // the global flag is then cleared. Order type "0" sends plan 0 and "1"
                            // sends plan 1 with command 33144, and the stored type is cleared.
                            if (host.did.equals(Util.wxpaydid)) {
                                String type = CommUtil.getValueForString(requireContext(), "orderType", "");
                                Util.is_need_notify_device_refresh = false;
                                if ("0".equals(type)) {
                                    byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 0);//0 plan cloud storage
                                    CMD_Head cmd_head = new CMD_Head(Util.wxpaydid, 0, 33144, cmddata);
                                    IpCamManager.getInstance().sendCmd(cmd_head);
                                    Log.i("aaaa", "device list \u4e91\u5b58\u50a8\u8d2d\u4e70\u6210\u529f\uff0c\u901a\u77e5\u8bbe\u5907");
                                    CommUtil.setValueForString(requireContext(), "orderType", "");
                                } else if ("1".equals(type)) {
                                    byte[] cmddata = IoCmd.SMsgIoctrlGetCloudStatusReq.createBuff(0, 1);//1 plan ai
                                    CMD_Head cmd_head = new CMD_Head(Util.wxpaydid, 0, 33144, cmddata);
                                    IpCamManager.getInstance().sendCmd(cmd_head);
                                    Log.i("aaaa", "device list AI\u5957\u9910\u8d2d\u4e70\u6210\u529f\uff0c\u901a\u77e5\u8bbe\u5907");
                                    RealLive00Activity.is_from_ai_store = true;
                                    CloudAIIntelligentRecognitionActivity.is_from_ai_store_to_recognition = true;
                                    CommUtil.setValueForString(requireContext(), "orderType", "");
                                }

                            }
                        }


                        if (host.isNeedSyncTime) {// newly added device: sync time zone and name
                            host.isNeedSyncTime = false;
                            // The zone offset is the phone's own, in whole hours, with the minutes
                            // left over in the last field; the text form uses the same zone. The
                            // UTC value goes as whole seconds: 1,234,567 ms truncates to 1,234 s.
                            int nGMTDiff = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
                            Date date = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss");
                            String szTimeZoneString = dateFormat.format(date);
                            long timeUTC = date.getTime();
                            Log.i("aaaa", "set timestr:" + szTimeZoneString + "--utctime:" + timeUTC + "--zone:" + nGMTDiff);
                            byte[] cmddata = null;
                            try {
                                // The minutes are the remainder of the offset in minutes. At
                                // UTC+5:30 the offset is 19,800,000 ms, so 330 % 60 = 30, with
                                // whole hours 5. At UTC-3:30 the hours are -3 and the remainder is
                                // -30, which abs turns into 30.
                                cmddata = IoCmd.SMsgAVIoctrlTimeZoneExt.parseContent(276, 0, nGMTDiff, szTimeZoneString.getBytes("utf-8"), timeUTC / 1000, Math.abs(TimeZone.getDefault().getOffset(timeUTC) / 60000 % 60));
                                CMD_Head cmd_head = new CMD_Head(host.did, 0, 1139, cmddata);
                                m_IpCamManager.sendCmd(cmd_head);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (newDevName != null) {
                                byte[] nameField = null;
                                try {
                                    // The name goes in a zero-filled 24-byte field: a 4-byte name
                                    // is followed by 20 zeros, and a 30-byte name keeps only its
                                    // first 24 bytes.
                                    nameField = new byte[24];
                                    byte[] buffer = newDevName.getBytes("utf-8");
                                    System.arraycopy(buffer, 0, nameField, 0, Math.min(buffer.length, nameField.length));
                                    cmddata = IoCmd.SNeoCamRenameReq.parseContent(nameField);
                                    CMD_Head cmd_head = new CMD_Head(did, 0, 1107, cmddata);
                                    m_IpCamManager.sendCmd(cmd_head);
                                } catch (UnsupportedEncodingException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                        // Each successful login asks for device info and SIM info. 0x0330 is 816,
                        // answered as case 817; 0x8234 is 33332, answered as case 33333.
                        byte[] cmddata = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
                        CMD_Head cmd_head = new CMD_Head(did, 0, 0x0330, cmddata);
                        m_IpCamManager.sendCmd(cmd_head);

                        cmddata = IoCmd.SMsgAVIoctrlGet4GSimInfoReq.parseContent();
                        cmd_head = new CMD_Head(did, 0, 0x8234, cmddata);// SIM card info
                        m_IpCamManager.sendCmd(cmd_head);
                    } else {
                        Log.i("aaaa", "login_res:" + login_res);
                        // Result 3 sets state 5 and drops the connection through the static
                        // disConnect on the API. Any other non-zero result marks a wrong password,
                        // sets state 3 and disconnects, so the next tap asks for the password.
                        if (login_res == 3) {
                            host.online = 5;
                            Base_P2P_Api api = m_IpCamManager.getP2pApi(host.did);
                            if (api != null) {
                                Log.i("aaaa", "login_res:3-->disConnect\u91cd\u8fde");
                                IpCamManager.disConnect(api);
                            }
                        } else {
                            host.iswrongpwd = true;
                            host.online = 3;
                            m_IpCamManager.disConnect(host.did);
                        }
                    }
                    if (!HostFragment.mHostDatas.isEmpty()) {
                        CommUtil.setValueForInt(requireContext(), "isopenSplashAD", 1);
                    } else {
                        CommUtil.setValueForInt(requireContext(), "isopenSplashAD", 0);
                    }
                    break;
                }
                case 819: {// set password response
                    // A little-endian int at offset 0 of the payload; 0 means the device accepted
                    // the password held in editpwd.
                    int result_pw = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (result_pw == 0) {
                        host.pw = editpwd;
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(getContext(), getString(R.string.host_setting_success));
                        // The accepted password goes to the database row and, through
                        // editpwd(host), to the server.
                        DatabaseHelper.getInstance(getContext()).editpwd(editpwd, host.id);
                        editpwd(host);
                    } else {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(getContext(), getString(R.string.host_setting_fail));
                    }
                    break;
                }
                case 33333: {// SIM card info response
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The SIM text is stored only when non-empty, so an empty reply keeps the
                    // previous value.
                    String simCard = IoCmd.getString2(data);
                    if (!simCard.isEmpty())
                        CommUtil.setValueForString(requireContext(), did + "_simCard", simCard);
                    break;
                }
                case 817: {// device info: model and version
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // A payload under 56 bytes returns before the row refresh. Otherwise the model
                    // is bytes 0-15, the version int bytes 32-35, and three little-endian shorts
                    // from bytes 48-53. Bytes 02 00 01 00 07 00 there give "2.1.7".
                    if (data.length < 56)
                        return;
                    byte[] model = new byte[16];
                    byte[] version = new byte[4];
                    byte[] reserved = new byte[8];
                    System.arraycopy(data, 0, model, 0, 16);
                    System.arraycopy(data, 32, version, 0, 4);
                    System.arraycopy(data, 48, reserved, 0, 8);
                    int v1 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 0, 2), 0);
                    int v2 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 2, 4), 0);
                    int v3 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 4, 6), 0);
                    int v4 = DataTransUtil.byteArrayToInt_Little(version);
                    Log.i("aaaa", "v1:" + v1 + "--v2:" + v2 + "--v3:" + v3 + "--v4:" + v4);
                    String old_version = String.format("%d.%d.%d", v1, v2, v3);
                    String model_str = IoCmd.getString2(model);
                    CommUtil.setValueForString(requireContext(), did + "_model", model_str);
                    CommUtil.setValueForString(requireContext(), did + "_version", old_version);
                    // Re-scans every listed device's stored model after each reply, so the flag is
                    // 1 when at least one device has an ad-free model and 0 otherwise.
                    int iscloseAD_fromModel = 0;
                    for (deviceBean device : mHostDatas) {
                        String deviceModel = CommUtil.getValueForString(requireContext(), device.did + "_model", "");
                        if (CommUtil.isAdFreeDeviceModel(deviceModel)) {
                            iscloseAD_fromModel = 1;
                            break;
                        }
                    }
                    CommUtil.setValueForInt(requireContext(), "iscloseAD_fromModel", iscloseAD_fromModel);
                    Log.i("aaaa", "iscloseAD_fromModel:" + iscloseAD_fromModel);
                    break;
                }
            }
            // Refreshes this device's row after each handled event, except on the early returns
            // above.
            recycleAdapter.notifyItemByDid(did);
        }
    };

    /**
     * Linear, case-sensitive search of the shared list, skipping null entries; returns null when
     * no did matches.
     */
    public static deviceBean getHost(String did) {
        deviceBean host = null;
        for (deviceBean h : HostFragment.mHostDatas) {
            if (h != null) {
                if (h.did.equals(did)) {
                    host = h;
                    break;
                }
            }
        }
        return host;
    }

    /**
     * Static so other screens can drop every connection: the callback interface is detached first,
     * then all APIs are released, and each device's cloud client loses its timer callback and
     * reference.
     */
    public static void disConnectDev() {
        if (m_IpCamManager != null) {
            m_IpCamManager.setIpCamInterFace(null);
            m_IpCamManager.unInitAll2();
        }
        if (mHostDatas != null && !mHostDatas.isEmpty()) {
            for (deviceBean bean : mHostDatas) {
                if (bean.obsManager != null) {
                    bean.obsManager.setRefreshTimerMethod(null);
                    bean.obsManager = null;
                }
            }
        }
    }

    /**
     * Returns a new list holding the same deviceBean objects, so changes to the beans show in
     * mHostDatas but adding to or removing from the copy does not.
     */
    public static List<deviceBean> getCam00() {
        List<deviceBean> host_list = new ArrayList<deviceBean>();
        for (deviceBean bean : HostFragment.mHostDatas) {
            host_list.add(bean);
        }
        return host_list;
    }

    private boolean checkDidInHostDatas(String did) {
        if (HostFragment.mHostDatas.size() > 0) {
            for (deviceBean bean : HostFragment.mHostDatas) {
                if (bean.did.equals(did)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when did appears in the server list, decrypting each entry's uid to compare. A
     * null did, a null list or an empty list gives false.
     */
    private boolean checkdidDelFromRemote(List<Map<String, String>> list, String did) {
        if (did != null && list != null && list.size() > 0) {
            Iterator<Map<String, String>> it = list.iterator();
            while (it.hasNext()) {
                Map<String, String> map = it.next();
                if (did.equals(AESUtil.decryptDataweb(map.get("uid")))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onNetOK() {
        Log.i("aaaaa", "====onNetOK==Util.isgettoken:" + Util.isgettoken + "--isrefreshtoken\uff1a" + isrefreshtoken);
        if (!Util.isgettoken && !isrefreshtoken) {
            Log.i("aaaaa", "====onNetOK freshtoken start====");
            isrefreshtoken = true;
            String token = Util.getSharedPre(getContext(),"token");
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("tk", token);
            Map<String, String> mapUrl = new HashMap<String, String>();
            mapUrl.put("url", HttpConfig.API_USER_TOKEN_LOGIN_URL);
            HttpSyncPostUtil httpSyncPostUtil = new HttpSyncPostUtil(webHandler, req_login);
            httpSyncPostUtil.execute(mapUrl, mapParams);
        }
    }

    @Override
    public void onP2PNotifyData(final String devid, int event, int channel, byte[] data) {
        if (getActivity() != null) {
            deviceBean bean = getHost(devid);
            if (bean != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommUtil.getValueForInt(getContext(), bean.did + "_switch");
                        Log.i("aaaa", "\u62a5\u8b66\u901a\u77e5:" + devid);
                    }
                });
            }
        }
    }

    //广告
    private LTDrawAd mCurrentAd;

    /**
     * Waits for the ad SDK through LtAdInitializer, then requests one ad. A failed init or a
     * missing container reports status 0 and clears isAdLoading so a later call can retry.
     */
    private void loadDomesticAD() {
        isAdLoading = true;
        LtAdInitializer.runWhenReady(requireContext(), new Runnable() {
            @Override
            public void run() {
                if (!LTAdSdk.isInitSuccess() || adContent == null) {
                    isAdLoading = false;
                    uploadAdAction(0);
                    return;
                }


                // The slot is the full screen width by 120 dp; at density 3.0 on a 1080-pixel
                // screen the request is 1080 by 360 pixels.
                int adscreenWidth = getResources().getDisplayMetrics().widthPixels;
                int adscreenHeight = (int) (getResources().getDisplayMetrics().density * 120);
                LTAdSlot ltAdSlot = new LTAdSlot.Builder()
                        .setAdId("AD_SLOT_ID_PLACEHOLDER")
                        .setRequestAdSize(adscreenWidth, adscreenHeight)
                        .setAdCount(1)
                        .build();

                LTAdSdk.getInstance().getLTAdDrawLoader(ltAdSlot, new LTAdDrawLoadListener() {
                    @Override
                    public void onLoaded(LTDrawAd ltDrawAd) {
                        isAdLoading = false;
                        // The loaded ad is cached for rebinding and the show-report flag is reset,
                        // so each loaded ad reports its first show once.
                        mCurrentAd = ltDrawAd;
                        hasUploadedAdShow = false;
                        showDomesticAD(ltDrawAd);
                    }

                    @Override
                    public void onAdLoadFailed(int code, String message) {
                        isAdLoading = false;
                        Log.e("aaaa", "LT信息流广告加载失败: " + code + ", " + message);
                        uploadAdAction(0);
                    }
                });
            }
        });
    }

    /**
     * Attaches the event listener, then clears the container and shows the title before rendering.
     * A render failure drops the cached ad so the next loadNativeAd loads a new one; closing only
     * clears the views.
     */
    private void showDomesticAD(LTDrawAd ltDrawAd) {
        ltDrawAd.setLTAdEventListener(new LTAdDrawNativeEventListener() {
            @Override
            public void onAdShow() {
                Log.d("aaaa", "LT信息流广告展示成功");
                if (!hasUploadedAdShow) {
                    hasUploadedAdShow = true;
                    uploadAdAction(1);
                }
            }

            @Override
            public void onAdClicked() {
                Log.d("aaaa", "LT信息流广告被点击");
            }

            @Override
            public void onAdRenderFail(int code, String message) {
                Log.e("aaaa", "LT信息流广告渲染失败: " + code + ", " + message);
                mCurrentAd = null;
                hasUploadedAdShow = false;
                if (adContent != null) {
                    adContent.removeAllViews();
                }
                if (ad_tv_title != null) {
                    ad_tv_title.setVisibility(View.GONE);
                }
                uploadAdAction(0);
            }

            @Override
            public void onClosed() {
                Log.d("aaaa", "LT信息流广告关闭");
                if (adContent != null) {
                    adContent.removeAllViews();
                }
                if (ad_tv_title != null) {
                    ad_tv_title.setVisibility(View.GONE);
                }
            }
        });

        if (adContent != null) {
            adContent.removeAllViews();
        }
        if (ad_tv_title != null) {
            ad_tv_title.setVisibility(View.VISIBLE);
        }

        ltDrawAd.showAd(adContent);
    }

    private boolean hasUploadedAdShow;

    /**
     * Reports an ad event for the stored user id, with status 1 for a show and 0 for a failure,
     * plus the device brand_model and app version. Nothing is sent when the user id is empty, and
     * a missing package is rethrown as RuntimeException.
     */
    private void uploadAdAction(int status) {
        try {
            String version = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName;
            String mode = Build.BRAND + "_" + Build.MODEL;
            String userid = CommUtil.getValueForString(requireContext(), "user_id", "");
            if (!userid.isEmpty()) {
                Log.i("aaaa", "uploadAPPAction start " + 8);
                IpCamManager.getInstance().uploadAPPAction("stats.example", 8888, userid, 8, 0, status, mode, version);
            } else {
                Log.i("aaaa", "uploadAPPAction " + 8 + " error userid is empty");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

    }


    @Override
    public void loadNativeAd(LinearLayout ad_container, TextView ad_tv_title) {
        this.adContent = ad_container;
        this.ad_tv_title = ad_tv_title;
        if (mCurrentAd != null) {
            showDomesticAD(mCurrentAd);
        } else if (mCurrentAd == null && !isAdLoading &&
                isAdded() && getActivity() != null &&
                !isRemoving() && !getActivity().isFinishing()) {
            loadDomesticAD();
        }
    }
}
