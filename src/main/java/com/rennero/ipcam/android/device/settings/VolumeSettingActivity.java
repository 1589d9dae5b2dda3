/*
 * Lets the user read and change a device's speaker and microphone volume over the IpCamManager
 * command channel. onResume registers this activity for callbacks and sends a get-volume request
 * (33048), whose reply (33049) fills both seek bars. Releasing a seek bar sends both current
 * levels in one set request (33050), and the reply (33051) reports success or failure. Manager
 * callbacks are repacked into Messages keyed by a connect status or a command id and handled on
 * the main looper. That handler also keeps the shared device bean's online state current and sends
 * the login after a connect.
 */
package com.rennero.ipcam.android.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;

import java.util.ArrayList;

public class VolumeSettingActivity extends AppCompatActivity implements IpCamInterFace, SeekBar.OnSeekBarChangeListener
{
    private IpCamManager    m_IpCamManager  = null;
    private String          DID;
    private deviceBean      deviceBean;
    /**
     * Mic level (ainindex) and speaker level (aoutindex). Every set request carries both, so each
     * should hold the device's value first. Both start at 0 until the 33049 reply arrives or the
     * doorbell path seeds the speaker.
     */
    private int             ainindex  = 0;
    private int             aoutindex = 0;
    /**
     * A single loading dialog: each new show dismisses the previous one, and handler cases null it
     * after dismissing so later checks skip it.
     */
    private ProgressDialogMesg    progress_dialog= null;

    private TextView        tv_title;
    private TextView        tv_loadsperker;
    private TextView        tv_mic;
    private SeekBar         seekbar_loadsperker;
    private SeekBar         seekbar_mic;

    private boolean         isfromdoorbell  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommUtil.setStatusBarTransparent(this);

        Intent intent = getIntent();
        if (intent != null)
        {
            DID                 = intent.getStringExtra("did");
            deviceBean         = HostFragment.getHost(DID);
            isfromdoorbell      = intent.getBooleanExtra("isfromdoorbell", false);
            m_IpCamManager      = IpCamManager.getInstance();
            // Without a manager instance the activity shows an error and returns before any view
            // is bound.
            if (m_IpCamManager == null)
            {
                IoCmd.showMesg(this, getString(R.string.init_fail));
                return;
            }
        }

        initToolbar();
        tv_loadsperker          =   findViewById(R.id.tv_loadsperker);
        tv_mic                  =   findViewById(R.id.tv_mic);
        seekbar_loadsperker     =   findViewById(R.id.seekbar_loadsperker);
        seekbar_mic             =   findViewById(R.id.seekbar_mic);
        seekbar_loadsperker     .  setOnSeekBarChangeListener(this);
        seekbar_mic             .  setOnSeekBarChangeListener(this);

        RelativeLayout rl_host_mic_setting  = findViewById(R.id.rl_host_mic_setting);
        // On the doorbell path the speaker value comes from the cached device bean and the mic
        // controls are hidden. onResume still reads both, as the mic is sent with every set.
        if (isfromdoorbell)
        {
            rl_host_mic_setting.setVisibility(View.GONE);
            seekbar_mic.setVisibility(View.GONE);
            // The speaker level is taken from the cached bean here; the get reply requested in
            // onResume later overwrites it with the device's value.
            aoutindex = deviceBean.speaker_volume;
            seekbar_loadsperker .setProgress(aoutindex);
            tv_loadsperker.setText(String.valueOf(aoutindex));
        }

        // Devices whose DID starts with "JKYB" also hide the mic row, as on the doorbell path.
        if (DID.startsWith("JKYB"))
        {
            rl_host_mic_setting.setVisibility(View.GONE);
            seekbar_mic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering before the request is sent lets the reply reach onCmdIn and then the
        // handler.
        m_IpCamManager.setIpCamInterFace(this);

        byte[] cmddata3 = IoCmd.SMsgAVIoctrlGetVolumeReq.parseContent();
        // Command 33048 asks for the current volumes; its reply comes back as message id 33049.
        CMD_Head cmd_head3 = new CMD_Head(DID, 0, 33048, cmddata3);
        m_IpCamManager.sendCmd(cmd_head3);
        // Any old dialog is dismissed before the reference is replaced, so none stays on screen
        // unreachable.
        if (progress_dialog != null)
        {
            progress_dialog.dismiss();
        }
        progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), true);
        progress_dialog.show();
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title        = findViewById(R.id.tv_title);
        tv_title.setText(R.string.host_setting_volume_setting);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

    }
    /**
     * msg.what holds either a connection status from onConnect (0, 1, 2) or an ioctrl id from
     * onCmdIn (16, 33049, 33051). Both kinds share this one switch.
     */
    private Handler cmdhandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            deviceBean host = HostFragment.getHost(did);
            // The bean is looked up by the reply's did, so events for other devices still update
            // their beans. Only events for DID touch this screen's UI.
            if (host == null || did == null)
            {
                return;
            }

            switch (msg.what)
            {
                case 0:
                {
                    // Online code 0 is the disconnected state that checkHostState reports as a
                    // disconnect.
                    host.online = 0;
                    if (did.equals(DID))
                    {
                        if (progress_dialog != null)
                        {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        }
                        IoCmd.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_disconnect));
                    }
                }
                break;
                case 16:
                {
                    if (data == null)
                    {
                        return;
                    }
                    // data[0] is the login status byte: 0 means success, 3 means the connection
                    // limit was reached, and any other value is treated as a wrong password.
                    int login_status = data[0];
                    if (login_status == 0)
                    {
                        //重置错误密码标志
                        if (host.iswrongpwd)
                        {
                            host.iswrongpwd = false;
                            // This stores the bean's current password. That may be one typed into
                            // the dialog in checkHostState, so a corrected password is saved only
                            // after it logs in.
                            DatabaseHelper.getInstance(VolumeSettingActivity.this).editpwd(host.pw, host.id);
                        }
                        //月流量套餐标志
                        if (data.length > 11 && data[11] == 1)
                        {
                            host.issupportmonthflag = true;
                        }
                        //购买套餐标志
                        if (data.length > 8 && (data[8] & 1) == 1)
                        {
                            host.issupportplanflag = true;
                        }
                        //恢复出厂设置标志
                        if (data.length > 8 && (data[8] & 2) == 2)
                        {
                            host.isresetflag = true;
                        }
                        //录像时间轴标志
                        if (data.length > 8 && (data[8] & 4) == 4)
                        {
                            host.isrulerviewflag = true;
                        }
                        //云录像标志
                        if (data.length > 8 && (data[8] & 8) == 8)
                        {
                            host.iscloudrecordflag = true;
                        }
                        // Online code 2 is the only state in which checkHostState allows a volume
                        // set.
                        host.online = 2;
                        if (did.equals(DID))
                        {
                            IoCmd.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_connected));
                        }

                    } else
                    {
                        //3为超过连接数
                        if (login_status == 0x03)
                        {
                            // Code 5 has no branch in checkHostState, so slider releases then do
                            // nothing and show no message.
                            host.online = 5;
                        } else
                        {
                            // Marking the wrong password and setting code 3 makes the next slider
                            // release open the password dialog.
                            host.iswrongpwd = true;
                            m_IpCamManager.disConnect(host.did);
                            host.online = 3;
                        }
                        if (did.equals(DID))
                        {
                            if (progress_dialog != null)
                            {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }

                            if (login_status == 0x03)
                            {
                                IoCmd.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_max_number));
                            } else
                            {
                                IoCmd.showMesg(VolumeSettingActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }


                }
                break;
                case 1:
                {
                    // Code 1 means a connection is in progress; checkHostState then shows a
                    // connecting message.
                    host.online = 1;
                }
                break;
                case 2:
                {
                    // Once connected, the login (id 16) is sent with the stored password, the
                    // isOversea setting and the authid. Its reply is handled in case 16.
                    host.online = 1;
                    int isOversea = CommUtil.getValueForInt(VolumeSettingActivity.this, "isOversea");
                    CMD_Head cmd_head = new CMD_Head(did, 0, 16, IoCmd.SLOGINReq.createBuff(host.pw.getBytes(), (byte) isOversea, host.authid));
                    m_IpCamManager.sendCmd(cmd_head);
                    Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    Log.i("aaaa", "dev login cmd sent, did:" + host.did);
                }
                break;
                // The volume reply holds two little-endian ints: mic at offset 0 and speaker at
                // offset 4. Bytes 05 00 00 00 0A 00 00 00 give mic 5 and speaker 10.
                case 33049:
                {
                    if (progress_dialog != null)
                    {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }

                    ainindex    = DataTransUtil.byteArrayToInt_Little(data,0);
                    aoutindex   = DataTransUtil.byteArrayToInt_Little(data,4);

                    // setProgress also fires onProgressChanged, which writes the same values back
                    // into the fields and labels.
                    seekbar_loadsperker .setProgress(aoutindex);
                    tv_loadsperker      .setText(String.valueOf(aoutindex));

                    seekbar_mic         .setProgress(ainindex);
                    tv_mic              .setText(String.valueOf(ainindex));

                }
                break;
                case 33051:
                {
                    if (progress_dialog != null)
                    {
                        progress_dialog.dismiss();
                        progress_dialog = null;
                    }
                    // The set result is the first little-endian int; 0 means success and anything
                    // else means failure.
                    int ret = DataTransUtil.byteArrayToInt_Little(data,0);
                    if (ret == 0)
                    {
                        IoCmd.showMesg(VolumeSettingActivity.this, getString(R.string.host_setting_success));
                    }
                    else
                    {
                        IoCmd.showMesg(VolumeSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onConnect(P2p_Action_Response userCmdData)
    {
        // The connect status becomes the message id with a null payload, which cases 0, 1 and 2
        // never read.
        if (userCmdData != null)
        {
            String did = userCmdData.did;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", null);
            Message msg = cmdhandler.obtainMessage();
            msg.what = userCmdData.ret_Connect;
            msg.setData(b);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onCmdOut(P2p_Action_Response userCmdData)
    {
        //利用onCMdIn统一处理
    }

    @Override
    public void onCmdIn(P2p_Action_Response userCmdData)
    {
        if (userCmdData != null)
        {
            byte[] resp_data = userCmdData.ret_CmdIn.data;
            int[] cmd_id = userCmdData.ret_CmdIn.ioCtrlType;

            String did = userCmdData.did;
            Bundle b = new Bundle();
            b.putString("did", did);
            b.putByteArray("resp", resp_data);
            Message msg = cmdhandler.obtainMessage();
            // Only the first entry of ioCtrlType is used as the id.
            msg.what = cmd_id[0];
            msg.setData(b);
            cmdhandler.sendMessage(msg);
        }
    }

    @Override
    public void onVideo(P2p_Action_Response userCmdData)
    {
    }

    @Override
    public void onLanSearch(ArrayList<LanSearchData> arrayList)
    {
    }

    /**
     * Sends both levels in one 33050 request, but only when the device is online (code 2). The
     * dialog shown here is closed by the 33051 reply, or by a disconnect or a failed login for
     * DID.
     */
    private void setVolume()
    {
        if (checkHostState(VolumeSettingActivity.this, deviceBean))
        {
            byte[] cmddata  = IoCmd.SMsgAVIoctrlSetVolumeReq.parseContent(ainindex, aoutindex);
            CMD_Head cmd_head = new CMD_Head(DID, 0, 33050, cmddata);
            m_IpCamManager.sendCmd(cmd_head);
            if (progress_dialog != null)
            {
                progress_dialog.dismiss();
            }
            progress_dialog = new ProgressDialogMesg(this, getString(R.string.dialog_loading), false);
            progress_dialog.show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {
        if (seekBar.getId() == R.id.seekbar_loadsperker)
        {
            tv_loadsperker.setText(String.valueOf(i));
            aoutindex = i;
        }
        else if (seekBar.getId() == R.id.seekbar_mic)
        {
            tv_mic.setText(String.valueOf(i));
            ainindex = i;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * One set request goes out per release, not per step of a drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        setVolume();
    }

    /**
     * Maps the bean's online code to whether a command may be sent. Code 2 returns true, while 1,
     * 3 and 0 each give feedback and return false. Any other code, such as 5, returns false
     * silently.
     */
    public boolean checkHostState(Context context, deviceBean host)
    {
        if (host.online == 2)
        {
            return true;
        }
        if (host.online == 1)
        {
            IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3)
        {
            //错误输入密码弹窗出来再次输入
            final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
            dialogInputSomethingMesg.showDialog(context, this.getString(R.string.host_input_correct_pwd), this.getString(R.string.cancel), this.getString(R.string.ok), new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialogInputSomethingMesg.dismissDialog();
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialogInputSomethingMesg.dismissDialog();
                    // The state is set to connecting before reconnecting, so releases during the
                    // attempt show the connecting message instead of reopening this dialog.
                    host.online = 1;
                    host.pw = dialogInputSomethingMesg.getInputVal();
                    m_IpCamManager.connect(host.did, host.pw);
                }
            });
            return false;
        } else if (host.online == 0)
        {
            //断开连接
            IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
            return false;
        }

        return false;
    }
}
