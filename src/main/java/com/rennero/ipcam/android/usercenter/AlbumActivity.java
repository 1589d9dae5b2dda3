/*
 * Shows a local album with a photo page and a video page. Each page is a fragment in
 * R.id.album_fragment_content, and the two tab views swap them through switchContent, which hides
 * the old fragment and adds or shows the new one. postion_flag holds the current page, isCbVisible
 * whether edit mode is on, and isselall whether select-all is on. The menu's edit item, the
 * select-all item and the delete bar all read and change these three fields together. Deletion
 * works directly on the static lists AlbumPhotoFragment.list and AlbumVideoFragment.list, removing
 * checked beans and their files before the fragment is told to refresh.
 */
package com.rennero.ipcam.android.usercenter;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.fragment.AlbumPhotoFragment;
import com.rennero.ipcam.android.mains.fragment.AlbumVideoFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView tv_photo;
    private TextView tv_video;
    /**
     * Fragment currently shown in the container; switchContent hides it when moving to another
     * page, and initFragment picks it again from the restored fragments.
     */
    private Fragment isFragment;

    /**
     * Select-all menu item (R.id.action_help); it is shown only while edit mode is on, and its
     * icon shows whether everything is selected.
     */
    private MenuItem action_sel;
    /**
     * Edit toggle menu item (R.id.select); its icon swaps between edit and cancel as edit mode
     * turns on and off.
     */
    private MenuItem action_select;
    /**
     * True while edit mode is on, meaning the delete bar and the select-all item are visible and
     * the tab views refuse to switch pages.
     */
    private boolean isCbVisible=false;
    private AlbumPhotoFragment albumPhotoFragment=null;
    private AlbumVideoFragment albumVideoFragment=null;
    /**
     * 0 while the photo page is shown, 1 while the video page is shown; most page checks read
     * this, but the empty-page check in onOptionsItemSelected reads isFragment instead.
     */
    private int postion_flag=0;
    private LinearLayout ll_delete;
    private ImageView iv_delete;
    /**
     * True after select-all has been turned on; leaving edit mode passes -1 to the fragment's
     * selectall before clearing it, while a delete just clears it.
     */
    private boolean isselall=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_album);
        // bindElement installs the toolbar as the action bar, which the options menu methods below
        // rely on.
        bindElement();
        initFragment(savedInstanceState);
    }

    /**
     * 初始化fragment
     */
    public void initFragment(Bundle savedInstanceState)
    {
        // On a fresh start the photo page is placed with replace and becomes current. After
        // recreation the FragmentManager has already restored the fragments, so the fields are
        // pointed at those instances rather than new ones, and the fragment that is not hidden
        // becomes isFragment.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (albumPhotoFragment == null) {
                albumPhotoFragment = new AlbumPhotoFragment(AlbumActivity.this,"");
            }
            isFragment = albumPhotoFragment;
            ft.replace(R.id.album_fragment_content, albumPhotoFragment).commit();
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof AlbumPhotoFragment) {
                    albumPhotoFragment = (AlbumPhotoFragment) f;
                } else if (f instanceof AlbumVideoFragment) {
                    albumVideoFragment = (AlbumVideoFragment) f;
                }
                if (!f.isHidden()) {
                    isFragment = f;
                }
            }
        }
    }
    private void bindElement() {

        tv_photo = (TextView) findViewById(R.id.tv_photo);
        tv_video = (TextView) findViewById(R.id.tv_video);

        tv_photo.setOnClickListener(this);
        tv_video.setOnClickListener(this);

        ll_delete=(LinearLayout)findViewById(R.id.ll_delete);
        iv_delete=(ImageView)findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        // The title is blanked both in the layout's title view and on the toolbar, so neither
        // shows a title on this screen.
        tv_title.setText("");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On the photo page, edit mode is dropped whenever the activity resumes. The null checks
        // skip this until onCreateOptionsMenu has stored the menu items. The edit icon and the
        // hidden select-all item are restored here because resetfragmentview does not touch the
        // menu.
        if(postion_flag==0)
        {
            if(albumPhotoFragment!=null&&action_select!=null&&action_sel!=null)
            {
                action_select.setIcon(R.mipmap.album_edit);
                action_sel.setVisible(false);
                resetfragmentview();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album, menu);
        // The items are kept so other methods can change their icon and visibility;
        // invalidateOptionsMenu rebuilds the menu, and this method then stores the new items.
        action_sel=menu.findItem(R.id.action_help);
        action_select=menu.findItem(R.id.select);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the static AlbumVideoFragment.isediting flag is set, every menu item is refused
        // with a loading notice, including items the superclass would handle.
        if(AlbumVideoFragment.isediting){
            IoCmd.showMesg(AlbumActivity.this,getString(R.string.header_hint_refresh_loading));
            return  true;
        }
        switch (item.getItemId()) {
            case R.id.action_help:
                selectall();
                return true;
            case R.id.select:
                // Edit mode is refused on an empty page; isFragment decides which page is tested,
                // and the empty checks also treat a fragment not yet created as empty.
                if (isFragment == albumPhotoFragment && isPhotoPageEmpty()) {
                    IoCmd.showMesg(AlbumActivity.this, getString(R.string.recode_no_recode_files));
                    return true;
                }
                if (isFragment == albumVideoFragment && isVideoPageEmpty()) {
                    IoCmd.showMesg(AlbumActivity.this, getString(R.string.recode_no_recode_files));
                    return true;
                }
                // Entering or leaving edit mode both start by resetting the select-all icon to its
                // deselected form.
                action_sel.setIcon(R.mipmap.live_deselect_all);
                // On the photo page nothing changes, and isCbVisible keeps its value, if the photo
                // fragment does not exist. Example: with isCbVisible false, the adapter flag
                // becomes 0, the delete bar and select-all item appear, the icon becomes cancel,
                // and isCbVisible becomes true. The next tap passes -1, clears any select-all with
                // selectall(-1) and hides them again.
                if(postion_flag==0)
                {
                    if(albumPhotoFragment!=null)
                    {
                        if(isCbVisible)
                        {
                            ll_delete.setVisibility(View.GONE);
                            albumPhotoFragment.setAdapterFlag(-1);
                            albumPhotoFragment.notifyAdapter();
                            item.setIcon(R.mipmap.album_edit);
                            if(isselall)
                            {
                                albumPhotoFragment.selectall(-1);
                                isselall=false;
                            }
                            action_sel.setVisible(false);
                        }else
                        {
                            action_sel.setVisible(true);
                            ll_delete.setVisibility(View.VISIBLE);
                            albumPhotoFragment.setAdapterFlag(0);
                            item.setIcon(R.mipmap.album_cancle);
                            albumPhotoFragment.notifyAdapter();
                        }
                        isCbVisible=!isCbVisible;
                    }
                }else
                {
                    // On the video page the fragment is created if it is still null, so
                    // isCbVisible always flips in this branch.
                    if(isCbVisible)
                    {
                        if(albumVideoFragment==null)
                            albumVideoFragment = new AlbumVideoFragment(AlbumActivity.this,"");
                        albumVideoFragment.setAdapterFlag(-1);
                        ll_delete.setVisibility(View.GONE);
                        item.setIcon(R.mipmap.album_edit);
                        isCbVisible=!isCbVisible;
                        if(isselall)
                        {
                            albumVideoFragment.selectall(-1);
                            isselall=false;
                        }
                        action_sel.setVisible(false);
                    }else
                    {
                        if(albumVideoFragment==null)
                            albumVideoFragment = new AlbumVideoFragment(AlbumActivity.this,"");
                        albumVideoFragment.setAdapterFlag(0);
                        ll_delete.setVisibility(View.VISIBLE);
                        action_sel.setVisible(true);
                        albumVideoFragment.notifyAdapter();
                        item.setIcon(R.mipmap.album_cancle);
                        isCbVisible=!isCbVisible;
                    }

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Toggles select-all on the current page. Turning it on passes 1 to the fragment's selectall
     * and shows the select-all icon, and turning it off passes 2 and shows the deselect icon. The
     * current page's fragment is used without a null check.
     */
    private void selectall()
    {
        if(isselall)
        {
            if(postion_flag==0)
            {
                albumPhotoFragment.selectall(2);
            }else
            {
                albumVideoFragment.selectall(2);
            }
            isselall=false;
            action_sel.setIcon(R.mipmap.live_deselect_all);
        }else
        {
            if(postion_flag==0)
            {
                albumPhotoFragment.selectall(1);
            }else
            {
                albumVideoFragment.selectall(1);
            }
            isselall=true;
            action_sel.setIcon(R.mipmap.live_select_all);
        }

    }
    /**
     * Leaves edit mode on the current page: the adapter flag becomes -1, the delete bar is hidden,
     * and selectall(-1) runs if select-all was on. If the video page is showing, it then switches
     * back to the photo tab. No menu item is changed here, so onResume resets the menu icons
     * itself.
     */
    public void resetfragmentview(){
        if(isCbVisible) {
            if(postion_flag==0)
            {
                ll_delete.setVisibility(View.GONE);
                albumPhotoFragment.setAdapterFlag(-1);
                albumPhotoFragment.notifyAdapter();
            }else
            {
                albumVideoFragment.setAdapterFlag(-1);
                ll_delete.setVisibility(View.GONE);
                albumVideoFragment.notifyAdapter();
            }
            isCbVisible=false;
            if(isselall)
            {
                if(postion_flag==0)
                    albumPhotoFragment.selectall(-1);
                else
                    albumVideoFragment.selectall(-1);
                isselall=false;
            }
        }
        // Returning to the photo page repeats the tab styling used by the tv_photo click before
        // the fragments are swapped.
        if(postion_flag==1) {
            postion_flag=0;
            tv_photo.setBackground(getResources().getDrawable(R.drawable.shape_cloud_view_bg_press));
            tv_photo.setTextColor(getResources().getColor(R.color.white));
            tv_video.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg));
            tv_video.setTextColor(getResources().getColor(R.color.color_text_64));
            switchContent(isFragment, albumPhotoFragment);
        }
            Log.i("aaaa","resetfragmentview isCbVisible:"+isCbVisible+"--postion_flag:"+postion_flag);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                // Checked beans (getIsCheckOrVisi() == 1) on the current page are counted first,
                // so the confirm dialog appears only when something is selected. The photo list
                // holds one map per group, and only the first key of each map is read.
                int count=0;
                if(postion_flag==0)
                {
                    for (Map<String, ArrayList<AlbumBean>> map : AlbumPhotoFragment.list) {
                        String time_str = map.keySet().iterator().next();
                        ArrayList<AlbumBean> plist = map.get(time_str);
                        for(AlbumBean bean:plist){
                            if(bean.getIsCheckOrVisi()==1)count++;
                        }
                    }
                    if(count==0)
                    {
                        IoCmd.showMesg(AlbumActivity.this,getString(R.string.album_no_select_photo));
                        return;
                    }
                }else
                {
                    for(AlbumBean bean:AlbumVideoFragment.list){
                        if(bean.getIsCheckOrVisi()==1)count++;
                    }
                    if(count==0)
                    {
                        IoCmd.showMesg(AlbumActivity.this,getString(R.string.album_no_select_video));
                        return;
                    }
                }

                // The first listener only dismisses the dialog; the second performs the delete.
                DialogMesg dmesg=new DialogMesg();
                dmesg.showDialog(AlbumActivity.this, getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_file),getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dmesg.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dmesg.dismissDialog();
                        if(postion_flag==0)
                        {
                            // Photo groups are walked with explicit iterators so that beans and
                            // groups can be removed during the walk. Example: groups {t1:[a
                            // checked, b]} and {t2:[c checked]} leave only {t1:[b]}, because the
                            // t2 group becomes empty and is dropped.
                            Iterator<Map<String, ArrayList<AlbumBean>>> mapIterator = AlbumPhotoFragment.list.iterator();
                            while (mapIterator.hasNext()) {
                                Map<String, ArrayList<AlbumBean>> map = mapIterator.next();
                                String time_str = map.keySet().iterator().next();
                                List<AlbumBean> plist = map.get(time_str);
                                if (plist != null) {
                                    Iterator<AlbumBean> iterator = plist.iterator();
                                    while (iterator.hasNext()) {
                                        AlbumBean bean = iterator.next();
                                        if (bean.getIsCheckOrVisi() == 1) {
                                            String path = bean.getPath();
                                            File file = new File(path);
                                            // A checked bean leaves the list whether or not its
                                            // file still existed.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            iterator.remove();
                                        }
                                    }

                                    if (plist.isEmpty()) {
                                        mapIterator.remove();
                                    }

                                }
                            }
                            albumPhotoFragment.setAdapterFlag(-1);
                            ll_delete.setVisibility(View.GONE);
                            albumPhotoFragment.notifyAdapter();
                        }
                        else
                        {
                            // This is the static list itself, so removals here change what
                            // AlbumVideoFragment.list holds.
                            ArrayList<AlbumBean> plist=AlbumVideoFragment.list;
                            Iterator<AlbumBean> iterator = plist.iterator();
                            while (iterator.hasNext()) {
                                AlbumBean bean = iterator.next();
                                if (bean.getIsCheckOrVisi() == 1) {
                                    String path = bean.getPath();
                                    File file = new File(path);

                                    //同时去掉SharedPreferences中的SnapPath
                                    Util.saveSharedPre(AlbumActivity.this,bean.did+"_"+bean.getTime(),"");

                                    // The preference above is reset and the bean removed for
                                    // every checked video, whether or not its file still existed.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    iterator.remove();
                                }
                            }
                            albumVideoFragment.setAdapterFlag(-1);
                            ll_delete.setVisibility(View.GONE);
                            albumVideoFragment.notifyAdapter();
                        }

                        // After a delete, edit mode ends: isselall is cleared without calling
                        // selectall(-1), isCbVisible flips, and invalidateOptionsMenu rebuilds the
                        // menu so onCreateOptionsMenu stores fresh items with their resource
                        // icons.
                        isselall=false;
                        isCbVisible=!isCbVisible;
                        invalidateOptionsMenu();
                    }
                });
                break;
            case R.id.tv_photo:
                // The tabs cannot switch pages while edit mode is on.
                if(isCbVisible)
                {
                    IoCmd.showMesg(AlbumActivity.this,getString(R.string.editing_notice));
                    return;
                }
                this.postion_flag = 0;
                tv_photo.setBackground(getResources().getDrawable(R.drawable.shape_cloud_view_bg_press));
                tv_photo.setTextColor(getResources().getColor(R.color.white));
                tv_video.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg));
                tv_video.setTextColor(getResources().getColor(R.color.color_text_64));
                if (albumPhotoFragment == null) {
                    albumPhotoFragment = new AlbumPhotoFragment(AlbumActivity.this,"");
                }
                switchContent(isFragment, albumPhotoFragment);
                break;
            case R.id.tv_video:
                if(isCbVisible)
                {
                    IoCmd.showMesg(AlbumActivity.this,getString(R.string.editing_notice));
                    return;
                }
                // If any of the three static Util flags is set, an existing video fragment reloads
                // its data and all three flags are cleared. If the fragment is still null, the
                // flags stay set until a later tap.
                if(Util.isdeletedev||Util.isfromlive||Util.isfromFilelist) {
                    if(albumVideoFragment!=null){
                        albumVideoFragment.loadData();
                        Util.isfromlive=false;
                        Util.isdeletedev=false;
                        Util.isfromFilelist=false;
                    }
                }
                // The video fragment is created on the first visit and then kept for later
                // switches.
                this.postion_flag = 1;
                tv_video.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg_press));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                tv_photo.setBackground(getResources().getDrawable(R.drawable.shape_cloud_view_bg));
                tv_photo.setTextColor(getResources().getColor(R.color.color_text_64));
                if (albumVideoFragment == null) {
                    albumVideoFragment = new AlbumVideoFragment(AlbumActivity.this,"");
                }
                switchContent(isFragment, albumVideoFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 添加或者显示碎片
     */
    private void switchContent(Fragment from, Fragment to) {
        // Nothing happens if the target is already shown. isFragment is updated once the
        // transaction is committed.
        if (isFragment != to) {
            // A NullPointerException from the transaction is caught and ignored; isFragment then
            // keeps its old value, because the assignment comes after commit.
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // A fragment that was already added is only shown, so each page is added to the
                // container once and keeps its state while hidden.
                if (!to.isAdded()) { // 先判断是否被add过
                    ft.hide(from).add(R.id.album_fragment_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
                }
                isFragment = to;
            }catch (NullPointerException p){}
        }
    }

    /**
     * True when the photo fragment does not exist yet, or when the static photo list is null or
     * empty.
     */
    private boolean isPhotoPageEmpty() {
        if (albumPhotoFragment == null) {
            return true;
        }
        return (AlbumPhotoFragment.list == null || AlbumPhotoFragment.list.isEmpty());
    }

    /**
     * The same test for the video page, using AlbumVideoFragment.list.
     */
    private boolean isVideoPageEmpty() {
        if (albumVideoFragment == null) {
            return true;
        }
        return (AlbumVideoFragment.list == null || AlbumVideoFragment.list.isEmpty());
    }
}
