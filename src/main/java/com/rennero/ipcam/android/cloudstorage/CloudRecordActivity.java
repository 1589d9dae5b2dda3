/*
 * Lets the user turn cloud recording on or off for one device and sends that choice to a web API.
 * onCreate looks up the device record by the id passed in the intent and sets the switch from its
 * cloudswitch field. Each user toggle goes to cloudswitch, which writes the new value into that
 * record at once, shows a progress dialog and posts the request. webHandler then dismisses the
 * dialog and keeps the value only on a reply code of "0"; any other reply, a null reply or an
 * exception flips both the switch and the record back.
 */
package com.rennero.ipcam.android.cloudstorage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.httputil.AESUtil;
import com.rennero.ipcam.android.httputil.HttpConfig;
import com.rennero.ipcam.android.httputil.HttpSyncPostUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudRecordActivity extends AppCompatActivity {
    /**
     * Created in cloudswitch, then dismissed and cleared by webHandler once the reply arrives.
     */
    private ProgressDialogMesg progress_dialog = null;
    /**
     * Request code given to the HTTP helper and matched against msg.what in webHandler, so the
     * handler knows the message is the switch reply.
     */
    private final int REQ_CLOUD_SWITCH = 0x01;
    private TextView tv_title;
    private SwitchButton st_tracker;
    private String DID;
    private String userid;
    /**
     * Record returned by HostFragment.getHost; its cloudswitch field is 1 for on, and any other
     * value shows the switch off. This activity writes it before the server answers.
     */
    private deviceBean devBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_record);
        // Keeps the screen from turning off while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if (intent != null){
            DID = intent.getStringExtra("did");
            userid = intent.getStringExtra("userid");
            // The switch setup below reads devBean.cloudswitch directly, so this lookup has to
            // yield a record for the given did.
            devBean = HostFragment.getHost(DID);
        }
        initToolbar();
        st_tracker = (SwitchButton)findViewById(R.id.st_tracker);
        // The initial position is set before the listener is attached below, so this setChecked
        // does not send a request.
        if (devBean.cloudswitch==1) {
            st_tracker.setChecked(true);
        }else {
            st_tracker.setChecked(false);
        }
        // From here on every checked change, whether from the user or from code, calls
        // cloudswitch. That is why each revert path detaches this listener first.
        st_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cloudswitch(isChecked);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.host_setting_cloud_setting));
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
    private void cloudswitch(boolean switch_status)
    {
        // The requested value is stored before the request; for example, turning the switch on
        // sets cloudswitch to 1 and sends state "1". webHandler relies on this value to know what
        // to undo.
        devBean.cloudswitch = switch_status ? 1 : 0;
        progress_dialog = new ProgressDialogMesg(this,
                getString(R.string.dialog_setting),false);
        progress_dialog.show();
        Map<String,String> mapParams = new HashMap<String,String>();
        mapParams.put("userId",userid);
        // The device id is sent encrypted with AESUtil.encryptDataweb, while userId is sent as
        // given.
        mapParams.put("did", AESUtil.encryptDataweb(DID));
        mapParams.put("state", String.valueOf(devBean.cloudswitch));
        Map<String,String>mapUrl = new HashMap<String,String>();
        mapUrl.put("url", HttpConfig.API_CLOUD_RECORD_SWITCH_URL);
        // The reply is handed to webHandler tagged with REQ_CLOUD_SWITCH.
        HttpSyncPostUtil httpLoginPost = new HttpSyncPostUtil(webHandler,REQ_CLOUD_SWITCH);
        httpLoginPost.execute(mapUrl,mapParams);
    }
    /**
     * Undoes the last toggle by inverting devBean.cloudswitch: 0 becomes 1 with the switch
     * checked, and any other value becomes 0 with it unchecked. The listener is removed around
     * setChecked so the revert does not post a new request, then a fresh one is attached.
     */
    private void revertCloudSwitch() {
        st_tracker.setOnCheckedChangeListener(null);
        if (devBean.cloudswitch==0) {
            st_tracker.setChecked(true);
            devBean.cloudswitch = 1;
        }else {
            st_tracker.setChecked(false);
            devBean.cloudswitch = 0;
        }
        st_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cloudswitch(isChecked);
            }
        });
    }
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may change the dialog
     * and switch directly.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case REQ_CLOUD_SWITCH:
                    if (progress_dialog != null) {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    Object pwd_object = msg.obj;
                    // Holds the value cloudswitch sent; the catch block compares against it to see
                    // whether a flip already ran inside the try.
                    int requested_state = devBean.cloudswitch;
                    // With a null reply or an exception before the revert, the change is undone
                    // below.
                    if (pwd_object != null) {
                        try {

                            JSONObject resJson = new JSONObject(pwd_object.toString());
                            Log.i("aaaa","resJson:"+resJson.toString());
                            // Only a "code" of "0" counts as success; every other outcome flips
                            // the switch back and shows the reply's "error" text.
                            if (resJson.has("code")){
                                String state = resJson.getString("code");
                                if (state != null){
                                    if ("0".equals(state)) {
                                        IoCmd.showMesg(CloudRecordActivity.this,
                                                getString(R.string.host_setting_success));
                                    }else {
                                        // Same inversion as revertCloudSwitch, done inline. If the
                                        // request turned recording on, cloudswitch is 1 here and
                                        // becomes 0 with the switch unchecked.
                                        st_tracker.setOnCheckedChangeListener(null);
                                        if (devBean.cloudswitch==0) {
                                            st_tracker.setChecked(true);
                                            devBean.cloudswitch = 1;
                                        }else {
                                            st_tracker.setChecked(false);
                                            devBean.cloudswitch = 0;
                                        }

                                        st_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                cloudswitch(isChecked);
                                            }
                                        });
                                        // Shown after the flip, so if "error" is absent and
                                        // getString throws, the switch is already reverted.
                                        IoCmd.showMesg(CloudRecordActivity.this, resJson.getString("error"));
                                    }
                                }else {
                                    st_tracker.setOnCheckedChangeListener(null);
                                    if (devBean.cloudswitch==0) {
                                        st_tracker.setChecked(true);
                                        devBean.cloudswitch = 1;
                                    }else {
                                        st_tracker.setChecked(false);
                                        devBean.cloudswitch = 0;
                                    }

                                    st_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            cloudswitch(isChecked);
                                        }
                                    });
                                    IoCmd.showMesg(CloudRecordActivity.this, resJson.getString("error"));
                                }
                            }else {
                                // A reply without a "code" key is treated as a failure and
                                // reverted the same way.
                                st_tracker.setOnCheckedChangeListener(null);
                                if (devBean.cloudswitch==0) {
                                    st_tracker.setChecked(true);
                                    devBean.cloudswitch = 1;
                                }else {
                                    st_tracker.setChecked(false);
                                    devBean.cloudswitch = 0;
                                }

                                st_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        cloudswitch(isChecked);
                                    }
                                });
                                IoCmd.showMesg(CloudRecordActivity.this, resJson.getString("error"));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the body is not valid JSON, cloudswitch still equals
                            // requested_state and the toggle is undone here. If the exception came
                            // from reading "error" after an inline flip, the values differ, and a
                            // second flip, which would restore the rejected state, is skipped.
                            if (devBean.cloudswitch == requested_state) {
                                revertCloudSwitch();
                            }
                        }

                    } else {
                        // A null reply is handled as a failure, so the stored value and the switch
                        // are rolled back.
                        revertCloudSwitch();
                    }

                    break;
            }
        }
    };
}
