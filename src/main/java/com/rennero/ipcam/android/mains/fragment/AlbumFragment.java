/*
 * Runs a two-tab album screen in which photo and video child fragments share one container, driven
 * by the tab views, an options menu and a delete bar. Tab clicks go through switchContent, which
 * hides one child and shows the other, and postion_flag (0 photo, 1 video) tells every menu and
 * delete action which child to act on. The select item toggles checkbox edit mode, tracked by
 * isCbVisible, by setting the child's adapter flag to 0 or -1. While edit mode is on, the help
 * item toggles select-all through isselall. Deleting counts checked beans in the children's static
 * lists, asks for confirmation in a dialog, then removes the files and list entries and leaves
 * edit mode.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends Fragment  implements View.OnClickListener {

    private TextView tv_photo, tv_video;
    private LinearLayout ll_delete;
    private ImageView iv_delete;

    /**
     * Child tabs are kept after a switch so the hidden one keeps its view and data; they are
     * created lazily by initFragment, the click handlers or the menu handler.
     */
    private AlbumPhotoFragment albumPhotoFragment;
    private AlbumVideoFragment albumVideoFragment;
    /**
     * The child on screen; switchContent hides this one before showing another, so it must match
     * what is actually displayed.
     */
    private Fragment isFragment;
    /**
     * The help item, reused as the select-all / invert toggle; it is visible only while edit mode
     * is on.
     */
    private MenuItem action_sel;
    /**
     * The select item, whose icon switches between the select and cancel images as edit mode is
     * entered and left.
     */
    private MenuItem action_select;

    /**
     * True while the checkbox edit mode is on; tab clicks are refused while it is set.
     */
    private boolean isCbVisible = false;
    /**
     * 0 when the photo tab is current, 1 when the video tab is; every per-tab branch in this class
     * reads it.
     */
    private int postion_flag =0;

    /**
     * True after selectall has marked every bean with 1; leaving edit mode then resets the marks
     * with -1 and clears it.
     */
    private boolean isselall=false;

    public AlbumFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);

        tv_photo = (TextView) rootView.findViewById(R.id.tv_photo);
        tv_video = (TextView) rootView.findViewById(R.id.tv_video);

        tv_photo.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        ll_delete = (LinearLayout)rootView.findViewById(R.id.ll_delete);
        iv_delete = (ImageView)rootView.findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        initFragment(savedInstanceState);
        // Without this the fragment never gets onCreateOptionsMenu, so action_sel and
        // action_select stay null; onResume guards against that case.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Only adds the photo tab on a fresh start. With a saved state the fragment manager restores
     * its own fragments; they are taken up again, and the one not hidden is the current tab.
     */
    public void initFragment(Bundle savedInstanceState) {
        if(savedInstanceState==null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if(albumPhotoFragment == null) {
                albumPhotoFragment = new AlbumPhotoFragment(getActivity(),"");
            }
            isFragment = albumPhotoFragment;
            // replace removes whatever is already in the container, so the photo tab starts as its
            // only child.
            ft.replace(R.id.album_fragment_content, albumPhotoFragment).commit();
        } else {
            for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof AlbumPhotoFragment) {
                    albumPhotoFragment = (AlbumPhotoFragment) f;
                } else if (f instanceof AlbumVideoFragment) {
                    albumVideoFragment = (AlbumVideoFragment) f;
                } else {
                    // Fragments that are not album tabs are skipped, so they can never become
                    // isFragment.
                    continue;
                }
                if (!f.isHidden()) {
                    isFragment = f;
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(postion_flag==0) {
            // The menu items are null until onCreateOptionsMenu has run. Only the photo tab is
            // reset here; its menu, delete bar, adapter flag and select-all marks leave edit mode.
            if(albumPhotoFragment != null && action_select != null&&action_sel!=null) {
                if(isCbVisible){
                    ll_delete.setVisibility(View.GONE);
                    albumPhotoFragment.setAdapterFlag(-1);
                    albumPhotoFragment.notifyAdapter();
                    if(isselall){
                        albumPhotoFragment.selectall(-1);
                        isselall=false;
                    }
                }
                action_select.setIcon(R.mipmap.album_select);
                action_sel.setVisible(false);
                isCbVisible = false;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_album, menu);
        // The fields are reassigned on every inflate, so after invalidateOptionsMenu they point at
        // the new menu's items.
        action_sel = menu.findItem(R.id.action_help);
        action_select = menu.findItem(R.id.select);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the video tab reports an edit in progress, every menu item is refused with a
        // notice, and the event is still consumed.
        if(AlbumVideoFragment.isediting){
            IoCmd.showMesg(getContext(), getString(R.string.header_hint_refresh_loading));
            return true;
        }


        switch (item.getItemId()) {
            case R.id.action_help:
                selectall();
                return true;
            case R.id.select:
                // Each select press resets the help item's title, so select-all wording is shown
                // again whenever edit mode is toggled.
                action_sel.setTitle(R.string.select_all);
                if(postion_flag==0) {
                    if(albumPhotoFragment != null) {
                        // Leaving edit mode: hide the delete bar, take the adapter out of checkbox
                        // mode with -1 and clear any select-all marks.
                        if (isCbVisible) {
                            ll_delete.setVisibility(View.GONE);
                            albumPhotoFragment.setAdapterFlag(-1);
                            albumPhotoFragment.notifyAdapter();
                            item.setIcon(R.mipmap.album_select);

                            if(isselall){
                                albumPhotoFragment.selectall(-1);
                                isselall=false;
                            }
                            action_sel.setVisible(false);
                        } else {
                            action_sel.setVisible(true);
                            ll_delete.setVisibility(View.VISIBLE);
                            // Flag 0 puts the photo adapter into checkbox mode.
                            albumPhotoFragment.setAdapterFlag(0);
                            item.setIcon(R.mipmap.album_cancle);
                            albumPhotoFragment.notifyAdapter();
                        }
                        // Flipped once after either branch, so the next press takes the other one.
                        isCbVisible = !isCbVisible;
                    }

                }else {
                    if(isCbVisible){
                        // The video tab may never have been opened, so an instance is built to
                        // give the flag and selectall calls a target.
                        if (albumVideoFragment == null){albumVideoFragment = new AlbumVideoFragment(getContext(),"");}
                        albumVideoFragment.setAdapterFlag(-1);
                        ll_delete.setVisibility(View.GONE);
                        item.setIcon(R.mipmap.album_select);
                        isCbVisible = !isCbVisible;
                        if(isselall){
                            albumVideoFragment.selectall(-1);
                            isselall=false;
                        }
                        action_sel.setVisible(false);
                    }else {
                        if (albumVideoFragment == null) {
                            albumVideoFragment = new AlbumVideoFragment(getContext(),"");
                        }
                        albumVideoFragment.setAdapterFlag(0);
                        ll_delete.setVisibility(View.VISIBLE);
                        action_sel.setVisible(true);
                        albumVideoFragment.notifyAdapter();
                        item.setIcon(R.mipmap.album_cancle);
                        // Same toggle as the photo branch; it is done inside each video branch
                        // instead of once after them.
                        isCbVisible = !isCbVisible;
                    }
                }
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Alternates on isselall. The first call marks every bean of the current tab with 1 and shows
     * the invert title; the next sets every bean to 2 and restores the select-all title. For
     * example, two presses in a row leave isselall false and all beans at 2.
     */
    private void selectall(){
        if(isselall){
            action_sel.setTitle(R.string.select_all);
            if(postion_flag==0) {
                albumPhotoFragment.selectall(2);
            }else {
                albumVideoFragment.selectall(2);
            }
            isselall=false;
        }else {
            action_sel.setTitle(R.string.select_invert);
            if(postion_flag==0) {
                albumPhotoFragment.selectall(1);
            }else {
                albumVideoFragment.selectall(1);
            }
            isselall=true;
        }
    }

    /**
     * Returns the screen to its default state. It leaves edit mode on the current tab and clears
     * select-all marks, then switches back to the photo tab if video was showing. The reset runs
     * before postion_flag changes, so it acts on the tab that was actually in edit mode.
     */
    public void resetfragmentview(){
        if(isCbVisible){
            if(postion_flag==0) {
                ll_delete.setVisibility(View.GONE);
                albumPhotoFragment.setAdapterFlag(-1);
                albumPhotoFragment.notifyAdapter();
            }else {
                albumVideoFragment.setAdapterFlag(-1);
                ll_delete.setVisibility(View.GONE);
                albumVideoFragment.notifyAdapter();
            }
            isCbVisible=false;
            action_select.setIcon(R.mipmap.album_select);
            action_sel.setVisible(false);
            if(isselall){
                if(postion_flag==0) {
                    albumPhotoFragment.selectall(-1);
                }else {
                    albumVideoFragment.selectall(-1);
                }
                isselall=false;
            }
        }
        if(postion_flag==1){
            postion_flag=0;
            tv_photo.setBackground(getResources().getDrawable(R.drawable.shape_cloud_view_bg_press));
            tv_video.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg));
            // isFragment is passed as the tab to hide, so this relies on it still pointing at the
            // video tab.
            switchContent(isFragment, albumPhotoFragment);
        }
        Log.i("aaaa","resetfragmentview isCbVisible:"+isCbVisible+"--postion_flag:"+postion_flag);

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.tv_photo:
                // A tab switch during edit mode is refused, because the delete bar and selection
                // belong to the current tab.
                if(isCbVisible){
                    IoCmd.showMesg(getContext(), getString(R.string.editing_notice));
                    return;
                }
                postion_flag =0;
                tv_photo.setBackground(getResources().getDrawable(R.drawable.shape_cloud_view_bg_press));
                tv_video.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg));
                if (albumPhotoFragment == null){
                    albumPhotoFragment = new AlbumPhotoFragment(getActivity(),"");
                }
                switchContent(isFragment, albumPhotoFragment);
                break;
            case R.id.tv_video:
                if(isCbVisible){
                    IoCmd.showMesg(getContext(), getString(R.string.editing_notice));
                    return;
                }
                // If any of the three Util flags is set and the video tab already exists, its data
                // is reloaded and all three flags are cleared, so one reload covers every flag set
                // since the last visit.
                if((Util.isdeletedev|| Util.isfromlive||Util.isfromFilelist)&&albumVideoFragment!=null){
                    albumVideoFragment.loadData();
                    Util.isfromlive=false;
                    Util.isdeletedev=false;
                    Util.isfromFilelist=false;
                }
                postion_flag =1;
                tv_video.setBackground(getResources().getDrawable(R.drawable.shape_device_view_bg_press));
                tv_photo.setBackground(getResources().getDrawable(R.drawable.shape_cloud_view_bg));
                if (albumVideoFragment == null){
                    albumVideoFragment = new AlbumVideoFragment(getContext(),"");
                }
                switchContent(isFragment, albumVideoFragment);
                break;
            case R.id.iv_delete:
                if(postion_flag == 0){
                    int count=0;
                    // The photo list holds single-key maps from a day string to that day's beans,
                    // so reading the first key of each map reaches all beans.
                    for(Map<String, ArrayList<AlbumBean>> m : AlbumPhotoFragment.list){
                        String time_str = m.keySet().iterator().next();
                        List<AlbumBean> plist = m.get(time_str);
                        for (AlbumBean bean : plist){
                            // A status of 1 means checked; the count only decides whether the
                            // no-selection notice is shown instead of the dialog.
                            if(bean.getIsCheckOrVisi()==1){
                                count++;
                            }
                        }
                    }
                    if(count==0){
                        IoCmd.showMesg(getContext(), getString(R.string.album_no_select_photo));
                        return;
                    }
                }else {
                    int count=0;
                    for (AlbumBean bean : AlbumVideoFragment.list){
                        if(bean.getIsCheckOrVisi()==1){
                            count++;
                        }
                    }
                    if(count==0){
                        IoCmd.showMesg(getContext(), getString(R.string.album_no_select_video));
                        return;
                    }
                }
                // The first listener only closes the dialog; the second closes it and performs the
                // deletion for the current tab.
                DialogMesg dmesg = new DialogMesg();
                dmesg.showDialog(getContext(),getText(R.string.dialog_hint).toString(),getString(R.string.host_delete_file),
                        getText(R.string.cancel).toString(),getText(R.string.ok).toString(),new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dmesg.dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dmesg.dismissDialog();
                                if(postion_flag == 0){
                                    for(Map<String, ArrayList<AlbumBean>> m : AlbumPhotoFragment.list){
                                        String time_str = m.keySet().iterator().next();
                                        List<AlbumBean> plist = m.get(time_str);
                                        // Removing through the iterator lets checked beans leave a
                                        // day's list while it is walked; a day whose beans are all
                                        // removed stays as a map with an empty list.
                                        Iterator<AlbumBean> iterator = plist.iterator();
                                        while (iterator.hasNext()){
                                            AlbumBean bean = iterator.next();
                                            if(bean.getIsCheckOrVisi()==1){
                                                String path =  bean.getPath();
                                                File file = new File(path);
                                                if(file.exists()){
                                                    file.delete();
                                                }
                                                // The bean is dropped from the list whether or not
                                                // its file existed.
                                                iterator.remove();
                                            }
                                        }
                                    }
                                    albumPhotoFragment.setAdapterFlag(-1);
                                    ll_delete.setVisibility(View.GONE);
                                    albumPhotoFragment.notifyAdapter();
                                }else {
                                    ArrayList<AlbumBean> plist = AlbumVideoFragment.list;
                                    Iterator<AlbumBean> iterator = plist.iterator();
                                    while (iterator.hasNext()){
                                        AlbumBean bean = iterator.next();
                                        if(bean.getIsCheckOrVisi()==1){
                                            String path =  bean.getPath();
                                            File file = new File(path);
                                            // Before each checked video is removed, the preference
                                            // stored under the did_time key is overwritten through
                                            // Util.saveSharedPre.
                                            Util.saveSharedPre(getContext(),bean.did+"_"+bean.getTime(),"");
                                            if(file.exists()){
                                                file.delete();
                                            }
                                            iterator.remove();
                                        }
                                    }

                                    albumVideoFragment.setAdapterFlag(-1);
                                    ll_delete.setVisibility(View.GONE);
                                    albumVideoFragment.notifyAdapter();
                                }
                                // The delete bar is only visible in edit mode, so flipping
                                // isCbVisible here turns edit mode off.
                                isselall=false;
                                isCbVisible = !isCbVisible;
                                // Rebuilding the menu makes onCreateOptionsMenu run again, so the
                                // menu item fields are refreshed.
                                getActivity().invalidateOptionsMenu();
                            }

                        });
                break;

            default:break;
        }
    }

    /**
     * Hides `from` and shows `to` instead of replacing, so each tab keeps its view and list; `to`
     * is added only the first time it is shown. isFragment is updated once the transaction is
     * committed, so it keeps the shown tab when a NullPointerException is caught.
     */
    private void switchContent(Fragment from, Fragment to) {
        if (isFragment != to) {
            try {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (!to.isAdded()) {    // 先判断是否被add过
                    ft.hide(from).add(R.id.album_fragment_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
                }
                isFragment = to;
            } catch (NullPointerException ignored) {

            }
        }
    }


}
