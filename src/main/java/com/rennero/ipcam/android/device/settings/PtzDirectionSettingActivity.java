/*
 * Shows two switches that store, per device, the PTZ mirror and flip settings. The device id
 * arrives as the "_did" intent extra, and without it the screen closes before any view is bound.
 * Saved values are read through Util as ints (0 is off, any other value is on), and each switch
 * change writes 1 or 0 straight back, with no separate save step.
 */
package com.rennero.ipcam.android.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.Util;
import com.kyleduo.switchbutton.SwitchButton;

public class PtzDirectionSettingActivity extends AppCompatActivity {
    private SwitchButton switch_ptz_mirror, switch_ptz_flip;
    /**
     * Device id that keys every Util read and write; it is set once in onCreate and is non-empty
     * past the check there.
     */
    private String DID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_direction_setting);

        DID = getIntent().getStringExtra("_did");
        // TextUtils.isEmpty catches both a missing extra (null) and an empty string; the return
        // also skips bindElement and loadSettings.
        if (TextUtils.isEmpty(DID)) {
            finish();
            return;
        }

        bindElement();
        loadSettings();
    }

    private void bindElement() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_ptz_oration_setting);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switch_ptz_mirror = findViewById(R.id.switch_ptz_mirror);
        switch_ptz_flip = findViewById(R.id.switch_ptz_flip);
    }

    private void loadSettings() {
        // Saved values are applied before the listeners are attached, so restoring the switches
        // does not write the same values back through Util.
        switch_ptz_mirror.setChecked(Util.getPtzMirrorSetting(this, DID) == 0 ? false : true);
        switch_ptz_flip.setChecked(Util.getPtzFlipSetting(this, DID) == 0 ? false : true);
        switch_ptz_mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes on every toggle, mapping checked to 1 and unchecked to 0, the values
                // loadSettings reads back next time.
                Util.setPtzMirrorSetting(PtzDirectionSettingActivity.this, DID, isChecked?1:0);
            }
        });
        switch_ptz_flip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Util.setPtzFlipSetting(PtzDirectionSettingActivity.this, DID, isChecked?1:0);
            }
        });
    }
}
