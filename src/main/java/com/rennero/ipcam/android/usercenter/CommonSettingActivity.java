/*
 * Shows the common settings screen: a switch that stores the personalized-ads preference, and a
 * row that opens ListStyleActivity. The big or small list-image choice made there is shown here as
 * a label. Both settings are preferences read and written through Util. The label is refreshed in
 * onResume, so a change made on the list style screen appears on return.
 */
package com.rennero.ipcam.android.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.Util;
import com.kyleduo.switchbutton.SwitchButton;

public class CommonSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_list_style;
    private SwitchButton switch_personalized_ads;
    private TextView tv_style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_setting_activity);
        bindElement();
        rl_list_style=(RelativeLayout)findViewById(R.id.rl_list_style);
        rl_list_style.setOnClickListener(this);

        switch_personalized_ads=(SwitchButton)findViewById(R.id.switch_personalized_ads);
        tv_style=(TextView)findViewById(R.id.tv_style);
        // An unset preference reads as true, so personalized ads start enabled.
        boolean ispersonalizedads = Util.getValueForBoolean(this,"appispersonalizedads",true);
        switch_personalized_ads.setChecked(ispersonalizedads);
        // Each change of the switch is written at once through switchpersonalizedads; there is no
        // separate save step.
        switch_personalized_ads.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchpersonalizedads(isChecked);
            }
        });
    }
    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_common_setting);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSettingActivity.this.finish();
            }
        });
    }

    @Override
    protected  void onResume()
    {
        super.onResume();
        // Reading this in onResume rather than onCreate picks up a choice just made in
        // ListStyleActivity; 0 gives the small-image label and any other value the big one.
        int isbigimage = Util.getValueForInt(this,"appisbigimage");
        if(isbigimage==0){
            tv_style.setText(getString(R.string.user_small_image));
        }else {
            tv_style.setText(getString(R.string.user_big_image));
        }
    }
    private void switchpersonalizedads(boolean ischeck)
    {
        Log.i("aaaa","appispersonalizedads是否开启个性化广告："+ischeck);
        Util.setValueForBoolean(this,"appispersonalizedads",ischeck);
    }
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_list_style:
                Intent intent_time=new Intent(this,ListStyleActivity.class);
                startActivity(intent_time);
                break;
        }
    }
}
