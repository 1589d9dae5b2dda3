/*
 * Shows an album's photos one per page in a swipeable pager, with a share action for the page on
 * screen. onCreate reads the intent extras. For type 0 it fetches a key-to-photos map from
 * AlbumPhotoFragment by the lv_postion extra, pages through the list stored under the map's first
 * key, and opens at gv_postion. nowPostion follows the pager, so the share item targets the
 * visible photo, which ShareUtil hands to the system chooser. Turning to landscape hides the title
 * view, the title bar and the toolbar and makes the window full screen; portrait restores them.
 */
package com.rennero.ipcam.android.device.album;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.PhotoPagerAdapter;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.AlbumPhotoFragment;

import java.util.ArrayList;
import java.util.Map;

public class BigImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private PhotoPagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private TextView tv_title;
    private Toolbar toolbar;
    private View in_title;
    /**
     * Index of the page now on screen. It is seeded in onCreate, updated in onPageSelected and
     * read by the share action.
     */
    private int nowPostion;
    private int type;           //0：本地相册
    private ArrayList<AlbumBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar = findViewById(R.id.toolbar);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPager = findViewById(R.id.pager);
        in_title = findViewById(R.id.in_title);
        // Missing extras default to 0, so a bare intent opens local album mode at the first photo.
        type = getIntent().getIntExtra("type", 0);
        int gv_postion = getIntent().getIntExtra("gv_postion", 0);
        if (type == 0) {
            tv_title = findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.bigImage_title));
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
            int lv_postion = getIntent().getIntExtra("lv_postion", 0);
            Map<String, ArrayList<AlbumBean>> photoList = AlbumPhotoFragment.getPhotoList(lv_postion);
            // With no map for lv_postion, the activity finishes and returns before the adapter and
            // listeners are set up.
            if (photoList == null) {
                finish();
                return;
            }
            // Takes the list filed under whichever key the map's iterator yields first; an empty
            // map would throw NoSuchElementException here.
            list = photoList.get(photoList.keySet().iterator().next());
        }
        mPagerAdapter = new PhotoPagerAdapter(Glide.with(this), list);
        mPager.setAdapter(mPagerAdapter);
        // setCurrentItem runs before the page listener is attached, so no onPageSelected fires for
        // the opening page and nowPostion has to be seeded by hand.
        mPager.setCurrentItem(gv_postion);
        nowPostion = gv_postion;
        mPager.setOnPageChangeListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Local album mode gets the share menu; any other type inflates the big image menu
        // instead.
        if (type == 0) {
            getMenuInflater().inflate(R.menu.menu_share, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_bigimage, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Shares the file path of the bean on the current page; a null bean is skipped
                // without any message.
                AlbumBean bean = list.get(nowPostion);
                if (bean != null) {
                    ShareUtil.shareImg(BigImageActivity.this, bean.getPath());
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        nowPostion = position;
        // Makes the framework run onCreateOptionsMenu again before the menu is next shown.
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Toggles two flags together: the full-screen flag, which hides the status bar, and
     * FLAG_LAYOUT_NO_LIMITS, which lets the window draw past the screen decorations. Disabling
     * clears the same two flags.
     */
    private void fullScreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the resources' current configuration. Any value other than
        // landscape or portrait leaves the views as they are but still reaches toggleHideyBar.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tv_title.setVisibility(View.GONE);
            in_title.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            fullScreen(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            tv_title.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            in_title.setVisibility(View.VISIBLE);
            fullScreen(false);
        }
        Util.toggleHideyBar(this);
    }

}
