/*
 * Shows a two-page setup tip carousel that flips pages by itself every two seconds, then hands off
 * to the access-point connection step. onCreate fills list_imgs with image and tip entries, and
 * MyViewPageAdapter inflates one page per entry. A page-change listener moves the highlight
 * between two indicator dots. onResume starts a self-reposting Handler runnable once, and
 * onDestroy removes it. A RESULT_OK with data from the next step is passed back to this screen's
 * caller and the screen closes; a camera permission grant opens a QR scanner screen.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.WrapContentHeightViewPager;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiConfigTip2Activity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private TextView tv_title;
    private Button btn_next;
    private WrapContentHeightViewPager viewPager;
    /**
     * Each entry holds "img" (a drawable resource id boxed as Integer) and "tip" (a CharSequence);
     * the adapter reads entries by page position, so insertion order is page order.
     */
    private List<Map<String, Object>> list_imgs = new ArrayList<Map<String, Object>>();
    private MyViewPageAdapter myViewPageAdapter;
    /**
     * Created on the main thread during construction, so the carousel runnable runs on the UI
     * thread and may call setCurrentItem.
     */
    private Handler mHandler = new Handler();
    /**
     * Page the timer last selected, toggled between 0 and 1; onPageSelected does not update it, so
     * it tracks only the timer's own moves.
     */
    private int currentIndex = 0;
    /**
     * Non-null while the repeating callback chain exists; onResume checks it to start the chain
     * once, and onDestroy resets it.
     */
    private Runnable anniRun = null;//轮播图定时器
    private ImageView iv_tuoyuan_1,iv_tuoyuan_2;//轮播图下的两个图


    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 0x4;//获取相机权限请求码
    private final int req_code_qrcode = 0;//二维码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config_tip2);
        initToolBar();
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.vp_tip);
        btn_next = (Button) findViewById(R.id.btn_next);
        iv_tuoyuan_1 = (ImageView) findViewById(R.id.iv_tuoyuan_1);
        iv_tuoyuan_2 = (ImageView) findViewById(R.id.iv_tuoyuan_2);

        // Page 0: the first setup image with its notice.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", R.mipmap.setup_device_1);
        map.put("tip", getText(R.string.wifi_config_setup_device_notice_one));
        list_imgs.add(map);

        // A fresh map is needed because the list stores references, and reusing the old map would
        // overwrite page 0.
        map = new HashMap<String, Object>();
        map.put("img", R.mipmap.ap_step_two);
        map.put("tip", getText(R.string.ap_config_setup_device_notice_two));
        list_imgs.add(map);

        myViewPageAdapter = new MyViewPageAdapter(list_imgs);
        viewPager.setAdapter(myViewPageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the first dot and 1 the second; any other position falls
                // back to the first dot, matching the two-dot layout.
                if(position==0){
                    iv_tuoyuan_1.setImageResource(R.mipmap.point_selected);
                    iv_tuoyuan_2.setImageResource(R.mipmap.point_normal);
                }else if(position==1){
                    iv_tuoyuan_2.setImageResource(R.mipmap.point_selected);
                    iv_tuoyuan_1.setImageResource(R.mipmap.point_normal);
                }else{
                    iv_tuoyuan_1.setImageResource(R.mipmap.point_selected);
                    iv_tuoyuan_2.setImageResource(R.mipmap.point_normal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btn_next.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null guard stops repeated resumes from posting a second chain; nothing removes the
        // chain in onPause, so it keeps running while paused.
        if(anniRun==null) {//初始化定时器
            anniRun = new Runnable() {
                @Override
                public void run() {
                    // Toggle example: starting at 0, after 2 s page 1 is shown, after 4 s page 0,
                    // and so on.
                    if(currentIndex==0){
                        currentIndex=1;
                    }else{
                        currentIndex=0;
                    }
                    viewPager.setCurrentItem(currentIndex);
                    // The runnable reposts itself every 2000 ms, so the loop ends only when
                    // onDestroy removes it.
                    mHandler.postDelayed(this, 2000);
                }
            };
            mHandler.postDelayed(anniRun, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the handler from holding the runnable, and through it this
        // activity, after destroy; nulling resets the onResume guard.
        if(anniRun!=null){
            mHandler.removeCallbacks(anniRun);
            anniRun = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("aaaa","WifiConfigTip2Activity onActivityResult requestCode:"+requestCode+"resultCode:"+resultCode+"data:"+data);
        // Only RESULT_OK is handled and requestCode is not checked; cancelled results just fall
        // through to super.
        if(resultCode==RESULT_OK) {
            Log.i("aaaaa", "WifiConfigTip2Activity----->data:" + data);
            // Non-null data is forwarded unchanged to whoever started this screen, which then
            // closes so the result travels back up the setup flow.
            if(data!=null){
                setResult(RESULT_OK,data);
                finish();
            }else{
                // Without data, the static manager's callback is pointed back at the host fragment
                // instance; this is skipped when the manager is null.
                if(HostFragment.m_IpCamManager!=null){
                    HostFragment.m_IpCamManager.setIpCamInterFace(HostFragment.hostFragmentInstance);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");        // 设置标题为空字符串,去掉app默认的标题
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        //使用自定义方式在Toolbar居中显示标题栏
        tv_title.setText(R.string.wifi_setup_device);
        // The back arrow finishes without setting a result, so the caller gets RESULT_CANCELED.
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
            case R.id.btn_next:
                // The next step's result returns through onActivityResult under req_code_qrcode.
                Intent intent = new Intent(WifiConfigTip2Activity.this,ApConnectSetActivity.class);
                startActivityForResult(intent,req_code_qrcode);
                break;
            default:break;
        }
    }

    /**
     * Opens the scanner by class name with a "from" extra that tags this screen; its result also
     * arrives under req_code_qrcode.
     */
    private void startQrcodeActivity(){
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setClassName(getApplicationContext(),"com.google.zxing.activity.CaptureActivity");
        it.putExtra("from","wifi_config_tip");
        startActivityForResult(it,req_code_qrcode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS :{
                // An empty grantResults array, as on a cancelled request, counts as denied.
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startQrcodeActivity();
                }else{
                    IoCmd.showMesg(WifiConfigTip2Activity.this,"您拒绝了应用请求摄像头的权限");
                }
            }break;
            default:super.onRequestPermissionsResult(requestCode,permissions,grantResults);break;
        }
    }

    /**
     * Each page's root view serves as its own key object, which isViewFromObject matches by
     * identity.
     */
    class MyViewPageAdapter extends PagerAdapter {
        private List<Map<String, Object>> list = null;

        public MyViewPageAdapter(List<Map<String, Object>> ls) {
            this.list = ls;
        }
        @Override
        public int getCount() {
            // The page count comes from the list passed to the constructor.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.item_add_device_tip, null);
            // Reads the outer list_imgs field, the same list that onCreate passed to the
            // constructor.
            Map<String, Object> map = list_imgs.get(position);
            ImageView img = (ImageView) view.findViewById(R.id.iv);
            TextView tv = (TextView) view.findViewById(R.id.tv_msg);
            // "img" holds an Integer, so toString followed by parseInt recovers the resource id.
            img.setImageResource(Integer.parseInt(map.get("img").toString()));
            tv.setText(map.get("tip").toString());
            // The view must be added to the container before it is returned, because the pager
            // only lays out children that were added.
            container.addView(view);
            return view;
        }
    }


}
