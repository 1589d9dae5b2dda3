/*
 * Lists the user's own (non-shared) devices from HostFragment.mHostDatas and opens
 * LiveCustomerServiceActivity for support. Tapping a device row reads that device's model and
 * firmware version from CommUtil preferences keyed by its ID, then passes them with the ID as the
 * pid, ver and did extras. The other-questions link opens the same screen with no device extras.
 * The device list is copied once in bindElement, so its rows reflect mHostDatas as it was when the
 * activity was created.
 */
package com.rennero.ipcam.android.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.OCSDeviceAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;

import java.util.ArrayList;

public class OnlineCustomerServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rv_host;

    private OCSDeviceAdapter adapter;

    private TextView tv_title;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_customer_service);
        bindElement();
    }

    private void bindElement() {
        TextView tv_other_questions = findViewById(R.id.tv_other_questions);
        tv_other_questions.setOnClickListener(this);
        rv_host = findViewById(R.id.rv_host);
        // The adapter receives a new filtered list built by getNonShareDevices, so later changes
        // to HostFragment.mHostDatas do not alter the rows shown here.
        adapter = new OCSDeviceAdapter(this, getNonShareDevices());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_host.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter.setOnItemClickListener(deviceId -> {
            // The keys are the device ID plus a suffix; for example, ID abc reads abc_model and
            // abc_version. A missing key yields an empty string, so the extras are then empty
            // rather than null.
            String model = CommUtil.getValueForString(this, deviceId + "_model", "");
            String version = CommUtil.getValueForString(this, deviceId + "_version", "");
            Log.i("aaaa","产品型号 : " + model + "\n" + "固件版本 : " + version + "\n" + "设备id : " + deviceId);
            Bundle bundle = new Bundle();
            bundle.putString("pid", model);
            bundle.putString("did", deviceId);
            bundle.putString("ver", version);
            Intent intent = new Intent(this, LiveCustomerServiceActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        rv_host.setAdapter(adapter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.white);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_center_online_customer_service);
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

    /**
     * 获取非共享设备
     */
    private ArrayList<deviceBean> getNonShareDevices() {
        ArrayList<deviceBean> result = new ArrayList<>();
        // A null host list gives an empty result, so the screen shows no device rows instead of
        // failing.
        if (HostFragment.mHostDatas != null) {
            for (deviceBean device : HostFragment.mHostDatas) {
                if (!device.isShareDevice) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Only tv_other_questions registers this activity as its click listener, so it is the only
        // case handled.
        switch (view.getId()) {
            case R.id.tv_other_questions:
                Bundle bundle = new Bundle();
                // The bundle is empty, so pid, did and ver are absent from this intent, unlike on
                // the device-row path.
                Intent intent = new Intent(this, LiveCustomerServiceActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
