/*
 * Shows an about screen with the app version, an ads on/off switch stored through CommUtil, an
 * update entry and an ad-management row that repeated feedback taps make visible. onCreate binds
 * the toolbar and views and routes clicks to onClick. The update entry picks an app store from the
 * stored "os" value and hands off to openAppStore. That method falls back to openDefaultAppStore
 * and then to openWebStore whenever no activity resolves the intent or an exception is thrown.
 */
package com.rennero.ipcam.android.usercenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogProcessMesg;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.kyleduo.switchbutton.SwitchButton;

public class AboutViewActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_version;
    private ProgressDialogMesg dialogMesg;
    private DialogProcessMesg dialogProcessMesg;
    private RelativeLayout rl_app_update;
    private RelativeLayout rl_ad_manager;
    private SwitchButton switch_ads;
    private TextView tv_feedback;
    // 控制廣告管理顯示，點擊回饋顯示->5
    private int ad_show = 0;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        this.bindElement();

        rl_app_update = (RelativeLayout) findViewById(R.id.rl_app_update);
        rl_app_update.setOnClickListener(this);
        rl_ad_manager = (RelativeLayout) findViewById(R.id.rl_ad_manager);
        tv_feedback = findViewById(R.id.tv_feedback);
        tv_feedback.setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The label is the localized version prefix followed directly by versionName from the
        // PackageManager lookup.
        String version = getString(R.string.version) + getAppVersion();
        tv_version.setText(version);
        switch_ads = findViewById(R.id.switch_ads);
        // Any stored value other than 1 shows the switch as on; the listener below only ever
        // writes back 0 or 1.
        int iscloseAD = CommUtil.getValueForInt(this, "iscloseAD");
        // iscloseAD=0 打开广告，=1 关闭广告
        switch_ads.setChecked(iscloseAD != 1);
        // Writes the inverse of the switch state, so checked stores 0 and unchecked stores 1, and
        // the next onCreate restores the same position.
        switch_ads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // iscloseAD=0 打开广告，=1 关闭广告
                CommUtil.setValueForInt(AboutViewActivity.this, "iscloseAD", isChecked ? 0 : 1);
            }
        });
    }

    private void bindElement() {
        // ToolBar控件
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Title文本
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(R.string.about);
        // 去掉自带的title
        toolbar.setTitle("");
        // 用Toolbar代替ActionBar
        this.setSupportActionBar(toolbar);
        // 自定义返回icon(需在setSupportActionBar之后)
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // 点击事件(需在setSupportActionBar之后)
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击header左侧的ImageView
                finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    // 获取APP版本
    private String getAppVersion() {
        String versionName;
        try {
            // ---get the package info---
            String pkName = this.getPackageName();
            // Flag 0 requests the basic PackageInfo; any exception, such as the package name not
            // being found, is swallowed and the method returns null.
            PackageInfo pi = getPackageManager().getPackageInfo(pkName, 0);
            versionName = pi.versionName;
            return versionName;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_app_update:
                // Store dispatch happens only when a network is available; codes 3 and 5 both open
                // the Meizu store, and a code outside 0, 1 and 3 to 9, such as 2, does nothing.
                if (CommUtil.isNetworkAvailable(this)) {
                    // 应用来源：0.默认 1.GooglePlay，3.Meizu，4.Xiaomi，5.Meizu,6.Huawei，7.Vivo，8.Oppo，9.Honor
                    String os = CommUtil.getValueForString(this, "os", "0");
                    // "0" is also the default when no value is stored, so without a recorded
                    // source the user only sees a message.
                    if (os.equals("0")) {
                        IoCmd.showMesg(this, getString(R.string.sys_info_new));
                    } else if (os.equals("1")) {
                        String packageName = "com.android.vending"; // Google Play
                        String marketUri = "market://details?id=" + getPackageName();
                        openAppStore(packageName, marketUri); // 调用Google应用商店，直接进入本应用详情页
                    } else if (os.equals("3")) {
                        openMeizuAppStore();
                    } else if (os.equals("4")) {
                        openXiaomiAppStore();
                    } else if (os.equals("5")) {
                        openMeizuAppStore();
                    } else if (os.equals("6")) {
                        openHuaweiAppStore();
                    } else if (os.equals("7")) {
                        openVivoAppStore();
                    } else if (os.equals("8")) {
                        openOppoAppStore();
                    } else if (os.equals("9")) {
                        openHonorAppStore();
                    }
                } else {
                    IoCmd.showMesg(this, getString(R.string.net_work_err));
                }
                break;
            case R.id.tv_feedback:
                // 广告管理已显示时不再计数
                if (rl_ad_manager.getVisibility() != View.VISIBLE) {
                    // Example: five taps while the row is not visible take ad_show from 0 to 5,
                    // make the row visible and reset the counter; further taps are not counted
                    // while the row stays visible.
                    ad_show += 1;
                    if (ad_show >= 5) {
                        rl_ad_manager.setVisibility(View.VISIBLE);
                        ad_show = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens marketUri in storePackageName when one is given. resolveActivity is checked first, so
     * a missing store leads to openDefaultAppStore rather than a failed start. Any exception
     * thrown along the way takes the same fallback.
     */
    private void openAppStore(String storePackageName, String marketUri) {
        try {
            // 尝试通过商店包名打开
            Uri uri = Uri.parse(marketUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (storePackageName != null) {
                intent.setPackage(storePackageName); // 优先尝试在特定商店打开
            }
            // NEW_TASK starts the store in its own task; CLEAR_TOP removes activities above an
            // existing instance of the target in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager packageManager = getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            } else {
                // 回退到通用打开方式
                openDefaultAppStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
            openDefaultAppStore();
        }
    }

    // 打开小米应用商店
    private void openXiaomiAppStore() {
        String packageName = "com.xiaomi.market";
        String marketUri = "market://details?id=" + getPackageName();
        // Each store helper differs only in the package name; the market URI always names this
        // app's own package.
        openAppStore(packageName, marketUri);
    }

    // 打开魅族应用商店
    private void openMeizuAppStore() {
        String packageName = "com.meizu.mstore";
        String marketUri = "market://details?id=" + getPackageName();
        openAppStore(packageName, marketUri);
    }

    // 打开华为应用商店
    private void openHuaweiAppStore() {
        String packageName = "com.huawei.appmarket";
        String marketUri = "market://details?id=" + getPackageName();
        openAppStore(packageName, marketUri);
    }

    // 打开Vivo应用商店
    private void openVivoAppStore() {
        String packageName = "com.bbk.appstore";
        String marketUri = "market://details?id=" + getPackageName();
        openAppStore(packageName, marketUri);
    }

    // 打开Oppo应用商店
    private void openOppoAppStore() {
        String packageName = "com.oppo.market";
        String marketUri = "market://details?id=" + getPackageName();
        openAppStore(packageName, marketUri);
    }

    // 打开荣耀应用商店
    private void openHonorAppStore() {
        String packageName = "com.hihonor.appmarket";
        String marketUri = "market://details?id=" + getPackageName();
        openAppStore(packageName, marketUri);
    }

    // 打开通用应用商店
    private void openDefaultAppStore() {
        // Uses the same market URI without a package restriction, so any installed app that
        // handles market links can open it; if none resolves or starting it throws, falls back to
        // the web page.
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager packageManager = getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            } else {
                // 最后回退到网页版
                openWebStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
            openWebStore();
        }
    }

    private void openWebStore() {
        try {
            String appPackageName = getPackageName();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager packageManager = getPackageManager();
            // If nothing resolves the https link, or starting it throws, IoCmd.showMesg asks the
            // user to open a store and search manually.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            } else {
                IoCmd.showMesg(this, "请手动打开应用商店搜索应用");
            }
        } catch (Exception e) {
            e.printStackTrace();
            IoCmd.showMesg(this, "无法打开应用商店，请手动搜索");
        }
    }
}
