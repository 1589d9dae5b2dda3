/*
 * Lets the user pick big or small images for lists, storing the choice as the int preference
 * appisbigimage (1 big, 0 small) through Util. onCreate marks the stored choice with the selected
 * icon. Each row click writes the new value at once and swaps the two icons, so the screen and the
 * stored value stay in step. CommonSettingActivity reads the same key when it resumes.
 */
package com.rennero.ipcam.android.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.Util;

public class ListStyleActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_list_big;
    private RelativeLayout rl_list_small;
    private ImageView iv_list_big_set;
    private ImageView iv_list_small_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_style_activity);
        bindElement();
        rl_list_big=(RelativeLayout)findViewById(R.id.rl_list_big);
        rl_list_big.setOnClickListener(this);
        rl_list_small=(RelativeLayout)findViewById(R.id.rl_list_small);
        rl_list_small.setOnClickListener(this);

        iv_list_big_set=(ImageView)findViewById(R.id.iv_list_big_set);
        iv_list_small_set=(ImageView)findViewById(R.id.iv_list_small_set);

        // 0 marks the small row as selected; any other stored value marks the big row.
        int isbigimage = Util.getValueForInt(this,"appisbigimage");
        if(isbigimage==0){
            iv_list_big_set.setImageResource(R.mipmap.list_style_unselect);
            iv_list_small_set.setImageResource(R.mipmap.list_style_selected);
        }else {
            iv_list_big_set.setImageResource(R.mipmap.list_style_selected);
            iv_list_small_set.setImageResource(R.mipmap.list_style_unselect);
        }
    }
    private void bindElement() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_list_style);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListStyleActivity.this.finish();
            }
        });
    }

    @Override
    protected  void onResume()
    {
        super.onResume();

    }
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_list_big:
                // Writing 1 here is what CommonSettingActivity later shows as the big-image label;
                // both icons are set every time, so exactly one row looks selected.
                Util.setValueForInt(this,"appisbigimage",1);
                iv_list_big_set.setImageResource(R.mipmap.list_style_selected);
                iv_list_small_set.setImageResource(R.mipmap.list_style_unselect);
                break;
            case R.id.rl_list_small:
                Util.setValueForInt(this,"appisbigimage",0);
                iv_list_big_set.setImageResource(R.mipmap.list_style_unselect);
                iv_list_small_set.setImageResource(R.mipmap.list_style_selected);
                break;
        }
    }
}
