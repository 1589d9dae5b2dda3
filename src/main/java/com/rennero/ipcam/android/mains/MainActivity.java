/*
 * Hosts the four bottom tabs in one container and keeps one tab fragment attached at a time.
 * onCreate builds the tabs through tabFragment and addTab, which fill three parallel lists
 * (fragments, titles, icons) whose positions match the order of child views in bottom_bar.
 * selectTab then swaps fragments by detach and attach and repaints the bar. The open position
 * lives in the static curindex, which fragments read while building their views, and permission
 * results are routed to whichever tab it names.
 */
package com.rennero.ipcam.android.mains;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.device.liveviewandplayback.MultiViewActivity;
import com.rennero.ipcam.android.mains.fragment.AlbumFragment;
import com.rennero.ipcam.android.mains.fragment.CloudNotifyFragment;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.mains.fragment.PersonFragment;
import com.rennero.ipcam.android.notifications.gcm.QuickstartPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar and the bottom tabs (devices, cloud events, album, me). A tab's fragment
 * is made the first time the tab opens, then detached and attached again as tabs change, so each
 * fragment's view and onResume/onPause follow its tab.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy only by the same instance, so an older activity
     * destroyed after a newer one was created does not wipe the newer reference or tv_menu.
     */
    public static MainActivity MainActivityInstance = null;
    // the open tab: 0 devices, 1 cloud events, 2 album, 3 me
    public static int curindex = 0;
    public static int isPushLaunch = 0;
    public static boolean islocalapp = false;

    /**
     * Static so that showTv_menu can reach it without an activity reference; it is null before
     * onCreate and after onDestroy clears it, which showTv_menu checks before touching it.
     */
    private static TextView tv_menu;
    private TextView tv_title;
    private LinearLayout bottom_bar;
    /**
     * fragments, titles and icons are parallel: entry i of each belongs to tab i and to child i of
     * bottom_bar, and each icons entry holds {normal, selected} resource ids.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<Integer> titles = new ArrayList<Integer>();
    private final List<int[]> icons = new ArrayList<int[]>();

    public static void showTv_menu(boolean show) {
        if (tv_menu != null) {
            tv_menu.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        MainActivityInstance = this;
        QuickstartPreferences.getInstance().updateCurrentActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is left blank because the tab name is shown in tv_title instead, and
        // selectTab sets that.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_menu = (TextView) findViewById(R.id.tv_menu);
        tv_menu.setOnClickListener(v -> startActivity(new Intent(this, MultiViewActivity.class)));
        // The menu button starts hidden and appears only when a tab calls showTv_menu(true).
        showTv_menu(false);
        bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);

        // After a recreation the freshly made fragment passed in is dropped in favour of the one
        // the FragmentManager restored under the same tag, so any state lives in the restored
        // instance.
        addTab(tabFragment(0, new HostFragment()), R.string.tab_device, R.mipmap.livenormal_tabbar, R.mipmap.liveselect_tabbar);
        addTab(tabFragment(1, new CloudNotifyFragment()), R.string.tab_cloud, R.mipmap.eventnormal_tabbar, R.mipmap.eventselect_tabbar);
        addTab(tabFragment(2, new AlbumFragment()), R.string.tab_album, R.mipmap.albumnormal_tabbar, R.mipmap.albumselect_tabbar);
        addTab(tabFragment(3, new PersonFragment()), R.string.me, R.mipmap.menormal_tabbar, R.mipmap.meselect_tabbar);
        // "new HostFragment()" above took the static instance, also where the restored tab is used
        HostFragment.hostFragmentInstance = (HostFragment) fragments.get(0);
        // curindex is static and may still hold the tab of an earlier instance; resetting it to -1
        // stops selectTab(0) from returning early when that old value was 0 and from detaching a
        // fragment by a stale index.
        curindex = -1;
        selectTab(0);
    }

    /**
     * Looks up the fragment saved under "tab" + index, the tag selectTab gives every fragment it
     * adds. A restored fragment that is still attached is detached at once with commitNow, before
     * selectTab runs, so selectTab can attach only the chosen tab. With nothing restored, the
     * freshly created fragment is returned unchanged.
     */
    private Fragment tabFragment(int index, Fragment created) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + index);
        if (restored == null) {
            return created;
        }
        if (!restored.isDetached()) {
            getSupportFragmentManager().beginTransaction().detach(restored).commitNow();
        }
        return restored;
    }

    private void addTab(Fragment fragment, int title, int icon, int iconSelected) {
        // Taken before the add, so index equals this tab's position in all three lists and in
        // bottom_bar; the click listener captures it.
        final int index = fragments.size();
        fragments.add(fragment);
        titles.add(title);
        icons.add(new int[]{icon, iconSelected});
        View item = LayoutInflater.from(this).inflate(R.layout.tab_item, bottom_bar, false);
        ((TextView) item.findViewById(R.id.tab_item_tv)).setText(title);
        // Width 0 with weight 1 shares the bar equally, so four tabs each get a quarter.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        bottom_bar.addView(item);
    }

    public void selectTab(int index) {
        // Tapping the open tab does nothing, so its fragment is not torn down and rebuilt.
        if (index == curindex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (curindex >= 0) {
            // Detach destroys the old tab's view but keeps the fragment in the manager, so
            // attaching it later rebuilds the view and runs its resume again.
            ft.detach(fragments.get(curindex));
        }
        // set before the fragment's view is made: the fragments read it there
        curindex = index;
        Fragment fragment = fragments.get(index);
        // A fragment is detached only if it was added before, here or as restored by tabFragment.
        // Otherwise it is added for the first time, under the tag tabFragment looks for after
        // recreation.
        if (fragment.isDetached()) {
            ft.attach(fragment);
        } else {
            ft.add(R.id.realtabcontent, fragment, "tab" + index);
        }
        // commitNow finishes the swap before this method returns instead of on a later frame, so
        // the title, the bar and the options menu are updated against the new fragment.
        ft.commitNow();
        tv_title.setText(titles.get(index));
        // Repaints every tab: icons.get(i)[1] and main_color for the chosen index, [0] and gray_83
        // for the rest. For example, selecting 2 lights only the album tab.
        for (int i = 0; i < bottom_bar.getChildCount(); i++) {
            View item = bottom_bar.getChildAt(i);
            ((ImageView) item.findViewById(R.id.tab_item_iv)).setImageResource(icons.get(i)[i == index ? 1 : 0]);
            ((TextView) item.findViewById(R.id.tab_item_tv)).setTextColor(ContextCompat.getColor(this, i == index ? R.color.main_color : R.color.gray_83));
        }
        invalidateOptionsMenu();
    }

    // the tabs ask for permissions through this activity (ActivityCompat with the activity): the answer goes back to the open tab
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // curindex is -1 only before the first selectTab in onCreate, and in that window the
        // result stops at the activity.
        if (curindex >= 0) {
            fragments.get(curindex).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MainActivityInstance == this) {
            MainActivityInstance = null;
            tv_menu = null;
        }
    }
}
