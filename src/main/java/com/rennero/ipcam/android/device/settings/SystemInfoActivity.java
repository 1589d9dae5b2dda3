/*
 * Shows and edits details of one camera reached through the IpCamManager peer-to-peer link: model,
 * firmware version, storage state, SIM number and name. Requests go out through
 * IpCamManager.sendCmd with numbered command ids. The library's onConnect and onCmdIn callbacks
 * turn each event or reply into a Message for cmdhandler, whose switch updates the views, the
 * shared device bean from HostFragment, the local database and the web server. The device-info
 * reply also starts an OkHttp version check that decides whether the upgrade button appears. An
 * accepted upgrade runs a one-second countdown, which the next device-info reply after the device
 * reconnects ends with a success or failure verdict.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.ToastMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.king.view.circleprogressview.CircleProgressView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Serves both as the camera library's callback target and as the click listener for its own views,
 * so every reply and every tap lands in this one object.
 */
public class SystemInfoActivity extends AppCompatActivity implements IpCamInterFace, View.OnClickListener {
    private EditText et_host_name;
    private ImageButton ibtn_setting_host_name;
    private String DID;
    /**
     * Bean for DID, taken from HostFragment in onCreate; the page finishes at once when it is
     * null, so later code reads it without checks.
     */
    private deviceBean deviceBean;
    private TextView tv_model, tv_tfcard_state, tv_sim_card, tv_copy_sim, tv_title;
    private TextView tv_version, tv_nvr_version;
    private TextView tv_upgrade;

    private RelativeLayout rl_upgrade;
    private TextView tv_status;
    private CircleProgressView cpv;
    /**
     * Drives the upgrade countdown; it is created while the activity is constructed, so its
     * runnables run on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds elapsed in the countdown; the label shows max minus this value, e.g. 200 at the
     * first tick and 0 once 200 seconds have passed.
     */
    private int progress = 0;
    private int max = 200;
    /**
     * Set once the upgrade outcome is known or the user leaves the page; the countdown checks it
     * so it shows no failure message in those cases.
     */
    private boolean isstop = false;
    /**
     * When true, the countdown stops at its next tick.
     */
    private boolean isconfigok = false;
    private RelativeLayout rl_sim_card;
    /**
     * Loading dialog for a pending request; reply handlers dismiss it and set the field to null,
     * and some connection messages appear only while it is still set.
     */
    private ProgressDialogMesg progress_dialog = null;
    private TextView tv_vendor;
    private IpCamManager m_IpCamManager = null;
    /**
     * Counts taps on the version row toward turning on HostFragment.isdebug.
     */
    private int waitclickcnt_open = 0;
    /**
     * Name sent in the last rename request, compared with the name the device echoes back.
     */
    private String newname;
    /**
     * When true, newer firmware only reveals the upgrade button; when false, upgrade() sends the
     * upgrade request at once.
     */
    private boolean isconfirm = true;
    /**
     * Firmware version from the latest device-info reply, formatted as major.minor.patch.
     */
    private String old_version;
    /**
     * Version recorded when the device accepted an upgrade, compared with the version it reports
     * after it comes back.
     */
    private String upgrade_version;
    private String modelstr;
    private RelativeLayout rl_version;
    /**
     * Storage total from the device-info reply; 0 or 1 means no disk, and the upgrade dialog uses
     * it as a minimum for one model.
     */
    private int tfTotal = 0;

    /**
     * Receives every Message built by onConnect and onCmdIn on the main looper. Its what is a
     * connection code (0 to 3) or a command id, and its bundle carries the device id under "did"
     * and the reply bytes under "resp", which is null for connection events.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            byte[] data = null;
            Bundle bundle = msg.getData();
            data = bundle.getByteArray("resp");
            String did = bundle.getString("did");

            // Events for devices other than DID still update their own shared bean, so connection
            // state stays current for other screens; only the steps that touch the UI compare did
            // with DID.
            deviceBean host = HostFragment.getHost(did);
            if (host == null) {
                return;
            }
            if (did == null) {
                return;
            }

            switch (msg.what) {
                case 0: // connection lost
                    host.online = 0;
                    // The disconnect message appears only when a request for this device was still
                    // waiting behind the progress dialog.
                    if (did.equals(DID)) {
                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                            IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }
                    break;
                // Reply to the device-info request (816) sent from onCreate and after each
                // successful login. The payload needs at least 56 bytes: model 0-15, vendor 16-31,
                // version 32-35, channel 36-39, total 40-43, free 44-47 and a reserved block
                // 48-55.
                case 817: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    if (data.length < 56) {
                        return;
                    }
                    byte[] model = new byte[16];
                    byte[] vendor = new byte[16];
                    byte[] version = new byte[4];
                    byte[] channel = new byte[4];
                    byte[] total = new byte[4];
                    byte[] free = new byte[4];
                    byte[] reserved = new byte[8];
                    System.arraycopy(data, 0, model, 0, 16);
                    System.arraycopy(data, 16, vendor, 0, 16);
                    System.arraycopy(data, 32, version, 0, 4);
                    System.arraycopy(data, 36, channel, 0, 4);
                    System.arraycopy(data, 40, total, 0, 4);
                    System.arraycopy(data, 44, free, 0, 4);
                    System.arraycopy(data, 48, reserved, 0, 8);
                    String softversion = Integer.toString(DataTransUtil.byteArrayToInt_Little(version));
                    // The displayed version comes from the reserved block, not from the version
                    // field: three little-endian shorts at offsets 48, 50 and 52. For example,
                    // bytes 02 00 05 00 0A 00 give 2, 5 and 10, so old_version becomes 2.5.10.
                    int v1 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 0, 2 ), 0);
                    int v2 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 2, 4 ), 0);
                    int v3 = DataTransUtil.byteArrayToShort_Little(Arrays.copyOfRange(reserved, 4, 6 ), 0);

                    int v4 = DataTransUtil.byteArrayToInt_Little(version);
                    Log.i("aaaa", "v1:" + v1 + "--v2:" + v2 + "--v3:" + v3 + "--v4:" + v4);

                    old_version = String.format("%d.%d.%d",v1,v2,v3);

                    modelstr = IoCmd.getString2(model);
                    tv_model.setText(modelstr);
                    tv_version.setText(old_version);
                    int harddisk_flag = DataTransUtil.byteArrayToInt_Little(total);

                    tfTotal = harddisk_flag;

                    // A total of 0 or 1 shows the no-disk text; any larger value counts as a
                    // working card.
                    if (harddisk_flag <= 1) {
                        tv_tfcard_state.setText(R.string.sys_no_yingpan);
                    } else {
                        tv_tfcard_state.setText(R.string.sys_info_tfcard_ok);
                        DecimalFormat df = new DecimalFormat("0");
                    }

                    // A visible upgrade panel means an upgrade was accepted and the device has
                    // since reconnected and answered again. This reply therefore stops the
                    // countdown through isstop and decides the outcome.
                    if (rl_upgrade.getVisibility() == View.VISIBLE) {
                        isstop = true;
                        rl_upgrade.setVisibility(View.GONE);
                        String[] curarr = old_version.split("\\.");
                        String[] upgradearr = upgrade_version.split("\\.");
                        // Versions are packed as major*10000 + minor*100 + patch, so 2.5.10
                        // becomes 20510; the order holds while minor and patch stay under 100.
                        // Success needs the reported version to be strictly greater than the one
                        // saved when the upgrade began.
                        int curver = Integer.parseInt(curarr[0]) * 100 * 100 + Integer.parseInt(curarr[1]) * 100 + Integer.parseInt(curarr[2]);
                        int upgradever = Integer.parseInt(upgradearr[0]) * 100 * 100 + Integer.parseInt(upgradearr[1]) * 100 + Integer.parseInt(upgradearr[2]);
                        if (curver > upgradever) {
                            IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.sys_info_update_success));
                        } else {
                            IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.sys_info_update_fail));
                        }
                    }

                    // Asks the push server whether newer firmware exists, posting type 3, the
                    // current version and the model string as pkgname. OkHttp runs the call
                    // asynchronously, so the page does not wait for it.
                    String url = HttpConfig.DOMAIN_PUSH + "/app/checkversion.html";
                    Log.i("aaaa", "url:" + url);
                    FormBody formBody = new FormBody.Builder()
                            .add("type", "3")
                            .add("version", old_version)
                            .add("pkgname", IoCmd.getString2(model))
                            .build();
                    final OkHttpClient okHttpClient = new OkHttpClient();
                    final Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.d("aaaa", "onFailure: " + e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // This callback runs on an OkHttp thread, which is why upgrade()
                            // switches to the UI thread before it touches any view.
                            String body = response.body().string();
                            Log.d("aaaa", "onResponse: " + body);

                            // A body without "status" is ignored and leaves the button as it was.
                            // Status "0" with a version shows the button only when the server
                            // version is higher and the device is not shared: server 2.6.0 (20600)
                            // against 2.5.10 (20510) shows it. Any other status, or malformed
                            // JSON, hides it.
                            if (body.contains("status")) {
                                try {
                                    Map<String, String> jsonmap = new Gson().fromJson(body, new TypeToken<Map<String, String>>() {
                                    }.getType());
                                    if (jsonmap.get("status").equals("0")) {
                                        if (jsonmap.containsKey("version")) {
                                            String newVersion = jsonmap.get("version");
                                            String[] arr = newVersion.split("\\.");
                                            String[] oldarr = old_version.split("\\.");
                                            int newver = Integer.parseInt(arr[0]) * 100 * 100 + Integer.parseInt(arr[1]) * 100 + Integer.parseInt(arr[2]);
                                            int oldver = Integer.parseInt(oldarr[0]) * 100 * 100 + Integer.parseInt(oldarr[1]) * 100 + Integer.parseInt(oldarr[2]);
                                            if (newver > oldver && !deviceBean.isShareDevice) {
                                                upgrade(true);
                                            } else {
                                                upgrade(false);
                                            }
                                        }
                                    } else {
                                        upgrade(false);
                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                    upgrade(false);
                                }
                            }
                        }
                    });
                }
                break;
                case 1: // connecting
                    // Marks the bean as connecting, so checkHostState answers with the connecting
                    // message.
                    host.online = 1;
                    break;
                case 2: { // connected, send login
                    // The link is up, so log in with the saved password, the stored isOversea
                    // setting and the device's authid; the result arrives as command 16.
                    host.online = 1;
                    int isOversea = CommUtil.getValueForInt(SystemInfoActivity.this, "isOversea");
                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did);
                    break;
                }
                case 3: // wrong password
                    // Online 3 makes checkHostState ask for a new password on the next request.
                    host.online = 3;
                    if (did.equals(DID)) {
                        IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                    }
                    break;
                // Login reply: byte 0 is the result, where 0 means success, 3 means the device has
                // no free connections and any other value means a bad password.
                case 16:
                    if (data == null) {
                        return;
                    }
                    switch (data[0] & 0xFF) {
                        case 0:
                            host.online = 2;
                            // A success after a password failure means the password typed into
                            // checkHostState's dialog worked, so it is saved to the database.
                            if (host.iswrongpwd) {
                                host.iswrongpwd = false;
                                DatabaseHelper.getInstance(SystemInfoActivity.this).editpwd(host.pw, host.id);
                            }
                            // Capability bits are read only from bytes the reply actually has:
                            // bytes 1, 2 and 8 when it is longer than 8 bytes, byte 9 when longer
                            // than 9, and byte 10 when longer than 10. Each set bit assigns the
                            // matching field on the shared bean, and a clear bit leaves its field
                            // as it was.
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
                                    host.iscloudrecordflag = true;
                                }
                                if ((data[8] & 0x10) == 0x10) {
                                    host.issupportprivacymodeflag = true;
                                }
                                if ((data[8] & 0x20) == 0x20) {
                                    host.issupportptzflag = true;
                                }
                                if ((data[8] & 0x40) == 0x40) {
                                    host.issupportledstatusmodeflag = true;
                                }
                                if ((data[8] & 0x80) == 0x80) {
                                    host.issupportpeopletrackflag = true;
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
                            }
                            // The connected message appears only when a request for this device
                            // was waiting behind the progress dialog.
                            if (did.equals(DID)) {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;

                                    IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.connstus_connected));
                                }
                            }
                            // Device info is requested again after every successful login. After a
                            // firmware upgrade, this request brings the reply that lets the 817
                            // case confirm the new version.
                            byte[] cmddata = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
                            CMD_Head cmd_head2 = new CMD_Head(DID, 0, 816, cmddata);
                            m_IpCamManager.sendCmd(cmd_head2);
                            break;
                        default:
                            // 3 means the device has reached its maximum number of connections
                            if ((data[0] & 0xFF) == 3) {
                                // checkHostState has no branch for state 5, so user requests are
                                // refused without a message while the device stays in this state.
                                host.online = 5;
                            } else {
                                // Any other failure drops the link and flags the password, so a
                                // later successful login saves the replacement password.
                                host.iswrongpwd = true;
                                host.online = 3;
                                m_IpCamManager.disConnect(host.did);
                            }
                            if (did.equals(DID)) {
                                if (progress_dialog != null) {
                                    progress_dialog.dismiss();
                                    progress_dialog = null;
                                    if ((data[0] & 0xFF) == 3) {
                                        IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.connstus_max_number));
                                    } else {
                                        IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                                    }

                                }
                            }
                            break;
                    }
                    break;
                // Reply to the upgrade request (33046): the first four bytes, read little-endian,
                // hold a status. 0 starts the countdown and 3 only changes the status text. 1 and
                // 2 show an error message and 4 sets an error status text. Every value other than
                // 0 and 3 then hides the panel.
                case 33047: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    int val = DataTransUtil.byteArrayToInt_Little(data, 0);
                    if (val == 0) {
                        startshowupgradeview();
                        // The saved value is the version that ran before the upgrade, because
                        // old_version changes only with the next device-info reply.
                        upgrade_version = old_version;
                    } else if (val == 1) {
                        IoCmd.showMesg(SystemInfoActivity.this, getText(R.string.sys_info_update_timeout).toString());
                    } else if (val == 2) {
                        IoCmd.showMesg(SystemInfoActivity.this, getText(R.string.sys_info_update_version_error).toString());
                    } else if (val == 3) {
                        tv_status.setText(R.string.upgrading);
                    } else if (val == 4) {
                        tv_status.setText(R.string.sys_info_update_file_error);
                    }
                    if (val != 0 && val != 3) {
                        // hide the upgrade progress
                        rl_upgrade.setVisibility(View.GONE);
                    }
                }
                break;
                case 1108: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // Rename reply: the device echoes its name, and only an exact match with
                    // newname counts as success.
                    String retrun_name = IoCmd.getString4(data);
                    Log.i("aaaa", "retrun_name:" + retrun_name);
                    if (retrun_name.equals(newname)) {
                        DatabaseHelper.getInstance(SystemInfoActivity.this).editname(newname, deviceBean.id);

                        IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.host_setting_success));
                        deviceBean.name = newname;

                        // The server copy is taken from the text field and encoded with
                        // CommUtil.encode. It is sent with the stored token and the device id
                        // passed through AESUtil.encryptDataweb, and the result returns to
                        // webHandler as what 1.
                        String nowVal = CommUtil.encode(et_host_name.getText().toString());
                        Map<String, String> mapParams = new HashMap<>();
                        mapParams.put("utoken", Util.getSharedPre(SystemInfoActivity.this, "token"));
                        mapParams.put("did", AESUtil.encryptDataweb(DID));
                        mapParams.put("name", nowVal);

                        Map<String, String> mapUrl = new HashMap<>();
                        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_NAME_URL);
                        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, 1);
                        httpLoginPost.execute(mapUrl, mapParams);
                    } else {
                        IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.host_setting_fail));
                    }
                }
                break;
                // Reply to the name request (1105) sent from onCreate. A name that differs from
                // the bean's is treated as the device's own and copied to the text field, the
                // database, the bean and the server.
                case 1106: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    String name = IoCmd.getString4(data);
                    Log.i("aaaa", "dev name:" + name);

                    if (!host.name.equals(name)) {
                        et_host_name.setText(name);
                        DatabaseHelper.getInstance(SystemInfoActivity.this).editname(name, deviceBean.id);
                        deviceBean.name = name;
                        String nowVal = CommUtil.encode(name);
                        Map<String, String> mapParams = new HashMap<>();
                        mapParams.put("utoken", Util.getSharedPre(SystemInfoActivity.this, "token"));
                        mapParams.put("did", AESUtil.encryptDataweb(DID));
                        mapParams.put("name", nowVal);

                        Map<String, String> mapUrl = new HashMap<>();
                        mapUrl.put("url", HttpConfig.API_DEV_UPDATE_NAME_URL);
                        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler, 1);
                        httpLoginPost.execute(mapUrl, mapParams);
                    }
                }
                break;
                case 33333: {
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    String simCard = IoCmd.getString2(data);
                    // Reply to the SIM request (33332) sent from onCreate: an empty string or "NA"
                    // hides the whole SIM row; any other value is shown.
                    if (simCard.isEmpty() || simCard.equals("NA")) {
                        // 隐藏
                        rl_sim_card.setVisibility(View.GONE);
                    } else {
                        tv_sim_card.setText(simCard);
                        rl_sim_card.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the result of the name sync posts from the 1106 and 1108 cases, with msg.obj
     * holding the response text or null. A status of "0" and any other status are only logged, and
     * a null result also shows a general error. Parsing errors are caught and printed, so a bad
     * body cannot crash the page.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: {
                        Object json = msg.obj;
                        if (json != null) {
                            JSONObject resJson = new JSONObject(json.toString());
                            if (resJson.has("status")) {
                                String state = resJson.getString("status");
                                if (state != null && "0".equals(state)) {
                                    Log.i("aaaa", "\u540c\u6b65\u540d\u79f0\u6210\u529f");
                                } else {
                                    Log.i("aaaa", "\u540c\u6b65\u540d\u79f0\u5931\u8d25:" + state);
                                }
                            }
                        } else {
                            Log.i("aaaa", "\u540c\u6b65\u540d\u79f0\u5931\u8d25");
                            IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.sys_err));
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Reads the device id from the "_did" extra and finishes before binding any view if the
     * manager or the bean is missing. When the device is logged in, it shows the loading dialog
     * and sends three requests: device info (816), name (1105) and SIM info (33332). Otherwise it
     * shows the SIM number cached under DID + "_simCard".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        // Keeps the display awake while the page is open, and so during an upgrade countdown too.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DID = getIntent().getStringExtra("_did");
        deviceBean = HostFragment.getHost(DID);
        m_IpCamManager = IpCamManager.getInstance();
        if (m_IpCamManager == null || deviceBean == null) {
            IoCmd.showMesg(this, getString(R.string.init_fail));
            finish();
            return;
        }
        bindElement();
        cpv = findViewById(R.id.cpv);
        if (deviceBean != null) {
            // The replies to the requests below come to this page, not to the one that opened it.
            m_IpCamManager.setIpCamInterFace(this);
            if (checkHostState(this, deviceBean)) {
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                byte[] cmddata = IoCmd.SMsgAVIoctrlDeviceInfoReq.parseContent();
                CMD_Head cmd_head = new CMD_Head(DID, 0, 816, cmddata);
                m_IpCamManager.sendCmd(cmd_head);
                byte[] cmddata0 = IoCmd.SMsgAVIoctrlGetCameraNameReq.parseContent();
                CMD_Head cmd_head0 = new CMD_Head(DID, 0, 1105, cmddata0);
                m_IpCamManager.sendCmd(cmd_head0);

                byte[] cmddata1 = IoCmd.SMsgAVIoctrlGet4GSimInfoReq.parseContent();
                CMD_Head cmd_head1 = new CMD_Head(DID, 0, 33332, cmddata1);
                m_IpCamManager.sendCmd(cmd_head1);
                Log.d("CMD", "\u53d1\u9001\u7684SIM\u5361\u8bf7\u6c42\u6570\u636e: " + Arrays.toString(cmddata1));

            } else {
                String simCard = CommUtil.getValueForString(this, DID + "_simCard", "");
                // With no cached number the copy button is hidden, so an empty string never
                // reaches the clipboard.
                if (simCard == null || simCard.isEmpty()) {
                    tv_copy_sim.setVisibility(View.GONE);
                } else {
                    tv_sim_card.setText(simCard);
                    tv_copy_sim.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Must run after deviceBean is set, because it fills the name field and the vendor row (the
     * device id) from it. Shared devices get a read-only name with the rename button hidden, and
     * the upgrade panel starts hidden until an upgrade is accepted.
     */
    private void bindElement() {
        tv_vendor = findViewById(R.id.tv_vendor);
        tv_sim_card = findViewById(R.id.tv_sim_card);
        tv_copy_sim = findViewById(R.id.tv_copy_sim);
        tv_copy_sim.setOnClickListener(this);
        tv_version = findViewById(R.id.tv_version);
        tv_model = (TextView) findViewById(R.id.tv_model);
        tv_tfcard_state = findViewById(R.id.tv_tfcard_state);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_dev_info);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking the countdown as ended before finishing makes it stop at its next tick
                // without the failure message.
                if (!isstop) {
                    isconfigok = true;
                    isstop = true;
                }
                finish();
            }
        });

        et_host_name = (EditText) findViewById(R.id.et_host_name);
        ibtn_setting_host_name = (ImageButton) findViewById(R.id.ibtn_setting_host_name);
        ibtn_setting_host_name.setOnClickListener(this);
        et_host_name.setText(deviceBean.name);
        et_host_name.setSelection(deviceBean.name.length());
        if (deviceBean.isShareDevice) {
            et_host_name.setEnabled(false);
            ibtn_setting_host_name.setVisibility(View.GONE);
        }
        rl_version = findViewById(R.id.rl_version);
        rl_version.setOnClickListener(this);
        tv_nvr_version = findViewById(R.id.tv_nvr_version);
        tv_upgrade = findViewById(R.id.tv_upgrade);
        tv_upgrade.setOnClickListener(this);
        rl_upgrade = findViewById(R.id.rl_upgrade);
        rl_upgrade.setVisibility(View.GONE);
        tv_status = findViewById(R.id.tv_status);
        tv_vendor.setText(deviceBean.did);
        rl_sim_card = findViewById(R.id.rl_sim_card);
        setupBackInterceptor();
    }

    /**
     * Gives the system back action the same handling as the toolbar arrow; with the activity as
     * owner, the callback is removed together with it.
     */
    private void setupBackInterceptor() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!isstop) {
                    isconfigok = true;
                    isstop = true;
                }
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers the listener again on each resume, so replies come back to this page when it
        // returns to the front.
        m_IpCamManager.setIpCamInterFace(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_setting_host_name:
                String newHostName = et_host_name.getText().toString();
                sendCmdChangHostName(newHostName);
                break;
            case R.id.rl_version:
                // Hidden switch: the fifth tap shows a hint, and the tenth sets
                // HostFragment.isdebug and resets the count; once debug is on, further taps do
                // nothing.
                if (HostFragment.isdebug) {

                } else {
                    waitclickcnt_open++;
                    if (waitclickcnt_open == 10) {
                        HostFragment.isdebug = true;
                        waitclickcnt_open = 0;
                        IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.debug_click_opened));

                        return;
                    } else if (waitclickcnt_open == 5) {
                        IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.debug_click_open));

                    }
                }
                break;
            case R.id.tv_copy_sim:
                // Copies the SIM number and reads the clipboard back; only a read-back that
                // matches the shown number marks the button as copied and disables it.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", tv_sim_card.getText());
                clipboard.setPrimaryClip(clip);
                if (clipboard.hasPrimaryClip()) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String pastedText  = item.getText().toString();
                    ToastMesg tmsg = new ToastMesg();
                    if (pastedText.equals(tv_sim_card.getText().toString())) {
                        tv_copy_sim.setText(getString(R.string.copied));
                        tv_copy_sim.setEnabled(false);
                        tmsg.toastShow(SystemInfoActivity.this, null, getString(R.string.copy_successful));
                    } else {
                    	tmsg.toastShow(SystemInfoActivity.this, null, getString(R.string.copy_fail));
                    }
                }
                break;
            // Upgrading needs a confirmation dialog. On OK the device must be logged in, and one
            // model with a storage total of 520 or less is refused before the request goes out;
            // the device answers with 33047.
            case R.id.tv_upgrade:
                final DialogMesg dmesg = new DialogMesg();
                dmesg.showDialog(SystemInfoActivity.this,
                        getString(R.string.sys_info_nvr_updata),
                        getString(R.string.dev_upgrade_note),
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
                                if (checkHostState(SystemInfoActivity.this, deviceBean)) {
                                	if("IPC-TX82X-100".equals(modelstr)&&tfTotal<=520){
                                		IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.sys_info_update_tfcard_error));
                                		return;
                                	}

                                    progress_dialog = new ProgressDialogMesg(SystemInfoActivity.this, getString(R.string.dialog_loading), false);
                                    progress_dialog.show();
                                    byte[] cmddata = IoCmd.SMsgAVIoctrlUpgradeReq.parseContent(0);
                                    CMD_Head cmd_head = new CMD_Head(DID, 0, 33046, cmddata);
                                    m_IpCamManager.sendCmd(cmd_head);
                                }
                                dmesg.dismissDialog();
                            }
                        });
                break;
        }
    }

    /**
     * Called from the version-check callback with whether newer firmware is available. Every view
     * change here goes through runOnUiThread because the caller runs on a network thread. Showing
     * the upgrade button hides the plain version text, and the other way round.
     */
    private void upgrade(boolean isupgrade) {
        if (isupgrade) {
            //upgrade
            if (isconfirm) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_upgrade.setVisibility(View.VISIBLE);
                        tv_nvr_version.setVisibility(View.GONE);
                    }
                });
            } else {
                // Runs only when isconfirm is false, so the upgrade request starts without the
                // confirmation dialog.
                if (checkHostState(SystemInfoActivity.this, deviceBean)) {
                    byte[] cmddata = IoCmd.SMsgAVIoctrlUpgradeReq.parseContent(0);
                    CMD_Head cmd_head = new CMD_Head(DID, 0, 33046, cmddata);
                    m_IpCamManager.sendCmd(cmd_head);
                }
            }
        } else {
            //newest
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_upgrade.setVisibility(View.GONE);
                    tv_nvr_version.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shows the panel and starts a one-second loop on mHandler from progress 0. Each tick updates
     * the ring; while progress is at most 200 and isconfigok is false, it shows max minus progress
     * and posts itself again. The label therefore counts from 200 down to 0, and the loop ends on
     * the tick where progress reaches 201, about 201 seconds in.
     */
    private void startshowupgradeview() {
        rl_upgrade.setVisibility(View.VISIBLE);
        isconfigok = false;
        max = 200;
        progress = 0;
        tv_status.setText(R.string.recode_downloading);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                cpv.setProgress(progress);
                if (progress <= 200 && !isconfigok) {
                    cpv.setLabelText("" + (max - progress));
                    mHandler.postDelayed(this, 1000);
                } else {
                    // Ending this way shows a failure and hides the panel, unless isstop was
                    // already set by a device-info reply or by leaving the page.
                    mHandler.removeCallbacks(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isstop) {
                                return;
                            }
                            IoCmd.showMesg(SystemInfoActivity.this, getString(R.string.sys_info_update_fail));
                            rl_upgrade.setVisibility(View.GONE);
                            Log.i("aaaa", "timer ended");
                        }
                    });
                }
                // Incremented after the check, so the tick that shows 0 still posts one more tick.
                progress++;
            }
        }, 0);
    }

    /**
     * Checks in order that the device is logged in, the name is not empty and is at most 21 bytes,
     * it differs from the current name, it has no emoji after trimming, and it has no spaces; each
     * failure shows its own message. The request then goes out as 1107, and the reply comes back
     * as 1108.
     */
    private void sendCmdChangHostName(String hostName) {
        if (checkHostState(this, deviceBean)) {
            if (TextUtils.isEmpty(hostName) || hostName.getBytes().length > 21) {
                IoCmd.showMesg(this, getString(R.string.host_setting_name_empt));
                return;
            } else if (hostName.equals(deviceBean.name)) {
                IoCmd.showMesg(this, getString(R.string.host_setting_name_same));
                return;
            }
            if (IoCmd.containsEmoji(hostName.trim())) {
                IoCmd.showMesg(this, getString(R.string.nick_name_emoji));
                return;
            }
            if (hostName.contains(" ")) {
                IoCmd.showMesg(this, getString(R.string.nick_name_space));
                return;
            } else {
                progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
                progress_dialog.show();
                try {
                    newname = hostName;
                    // The name is copied as UTF-8 into a zero-filled 24-byte buffer; the 21-byte
                    // limit leaves at least three zero bytes after it. For example, "Garage" fills
                    // 6 bytes and leaves 18 zeros.
                    byte[] btte = new byte[24];
                    byte[] buffer = newname.getBytes("utf-8");
                    System.arraycopy(buffer, 0, btte, 0, buffer.length);
                    byte[] cmddata = IoCmd.SNeoCamRenameReq.parseContent(btte);
                    CMD_Head cmd_head = new CMD_Head(DID, 0, 1107, cmddata);
                    m_IpCamManager.sendCmd(cmd_head);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when online is 2. Connecting (1) and offline (0) show a message. A wrong
     * password (3) opens a dialog whose OK stores the typed password on the bean, marks it
     * connecting and reconnects, so the login steps in cmdhandler take over. Any other value
     * returns false without a message.
     */
    public boolean checkHostState(Context context, final deviceBean host) {
        if (host.online == 2) {//already online and valid password
            return true;
        } else if (host.online == 1) {//still connecting
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
        } else if (host.online == 3) {//already online but wrong password
            //ask for the correct password and reconnect
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context,
                    getString(R.string.host_input_correct_pwd), getString(R.string.cancel),
                    getString(R.string.ok), new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                        }
                    }, new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogInputSomethingMesg.dismissDialog();
                            host.online = 1;
                            host.pw = dialogInputSomethingMesg.getInputVal();
                            m_IpCamManager.connect(host.did, host.pw);

                        }
                    });
            return false;
        } else if (host.online == 0) {//offline
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }

    //--------------below is interface------------
    @Override
    public void onConnect(P2p_Action_Response p2p_action_response) {
        // Passes connection events to cmdhandler's main looper, with the connection code as what
        // and a null payload.
        if (p2p_action_response != null) {
            String did = p2p_action_response.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = cmdhandler.obtainMessage();
            message.what = p2p_action_response.ret_Connect;
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response p2p_action_response) {
    }

    /**
     * Passes each incoming command to cmdhandler, with the first entry of ioCtrlType as what and
     * the reply bytes as the payload, so the switch there sees the command id.
     */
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
            Message message = cmdhandler.obtainMessage();
            message.what = cmd_id[0];
            message.setData(bundle);
            cmdhandler.sendMessage(message);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response p2p_action_response) {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList) {
    }
}
