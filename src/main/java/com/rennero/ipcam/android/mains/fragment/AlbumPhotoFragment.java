/*
 * Shows saved PNG images grouped by day in a list. onResume calls loadimagelist, which runs on a
 * worker thread: getPictures scans the device folders, and initDate sorts the images newest first
 * and groups them by date string. The worker then posts back to the UI thread to close the loading
 * dialog opened in onCreate and refresh the adapter. The grouped result lives in a static list
 * that AlbumFragment reads to count and delete checked images, and that setAdapterFlag and
 * selectall change for edit mode.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.AlbumAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumPhotoFragment extends Fragment {

    private Context mContext;
    private LinearLayout ll_have_no_record;

    private ProgressDialogMesg progress_dialog = null;

    public AlbumAdapter adapter;
    /**
     * Each element maps one date string to that day's beans; days come newest first because beans
     * are grouped after sorting.
     */
    public static ArrayList<Map<String,ArrayList<AlbumBean>>> list = new ArrayList<Map<String, ArrayList<AlbumBean>>>();//每日日期图片集合
    private ListView lv_album;


    public  AlbumPhotoFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public  AlbumPhotoFragment(Context context, String did) {
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown on each create and is closed by the first load that finishes; the
        // field is then nulled, so later reloads show no dialog.
        progress_dialog = new ProgressDialogMesg(getActivity(), getString(R.string.dialog_loading), false);
        progress_dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_album_photo, container, false);

        lv_album = (ListView) view.findViewById(R.id.rv_album);
        ll_have_no_record = (LinearLayout) view.findViewById(R.id.ll_have_no_record);

        // The adapter receives the list object as it is now; notifyAdapter passes the current
        // object again because loadimagelist replaces the static field.
        adapter = new AlbumAdapter(getActivity(),list);
        lv_album.setAdapter(adapter);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        loadimagelist();
        Log.i("aaaa", "AlbumPhotoFragment onresume");
    }
    public void loadimagelist(){
        if(!list.isEmpty()){
            list.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("aaaa", "AlbumPhotoFragment onresume 000");
                // The static field is replaced with a new list rather than filled, so the adapter
                // keeps the old object until notifyAdapter passes the new one.
                list = initDate();
                Log.i("aaaa", "AlbumPhotoFragment onresume 111 size:"+list.size());
                // initDate has already filled mContext from getActivity when it was null, so this
                // check fails only if there was no activity either.
                if(mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress_dialog != null) {
                                progress_dialog.dismiss();
                                progress_dialog = null;
                            }
                            Log.i("aaaa", "AlbumPhotoFragment notifyDataSetChanged start");
                            notifyAdapter();
                            Log.i("aaaa", "AlbumPhotoFragment notifyDataSetChanged end");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 初始化图片列表
     */
    private ArrayList<Map<String,ArrayList<AlbumBean>>> initDate() {
        ArrayList<Map<String,ArrayList<AlbumBean>>> templist = new ArrayList<>();
        if(mContext == null){
            mContext = getActivity();
        }
        String path = Util.getPhoneRootPath(mContext);
        // With no root path, a notice is shown and an empty list is returned; notifyAdapter then
        // shows the no-record view.
        if(path == null){
            IoCmd.showMesg(getActivity(), getText(R.string.insert_sdcare).toString());
            return templist;
        }
        ArrayList<AlbumBean> list = getPictures(path);
        // getPictures returns null when the root cannot be listed; templist then stays empty.
        if(list != null) {
            ComparatorPhotoTime comparator = new ComparatorPhotoTime();
            Collections.sort(list, comparator);//根据图片时间排序
            for (final AlbumBean bean : list) {
                // Beans with equal date strings share one map. Because the input is already
                // sorted, each day's list is also newest first: if two beans convert to the same
                // string and a third to another, templist gets two maps and the first holds both
                // beans.
                String time = DateUtils.ConverToString(new Date(bean.getTime()));
                Map<String,ArrayList<AlbumBean>> photo_map = null;
                for(Map<String,ArrayList<AlbumBean>> m : templist){
                    if(m.containsKey(time)){
                        photo_map = m;
                        break;
                    }
                }
                if(photo_map != null){
                    photo_map.get(time).add(bean);
                }else{
                    Map<String,ArrayList<AlbumBean>> newMap = new HashMap<>();
                    ArrayList<AlbumBean> photo_list = new ArrayList<>();
                    photo_list.add(bean);
                    newMap.put(time,photo_list);
                    templist.add(newMap);
                }
            }
        }
        return templist;
    }

    /**
     * 获取指定路径下的所有图片
     */
    public ArrayList<AlbumBean> getPictures(String strPath){
        ArrayList<AlbumBean> list = new ArrayList<>();
        File file = new File(strPath);
        File[] directorys = file.listFiles();
        if(directorys == null) {
            return null;
        }
        for (File directory : directorys) {
            if(directory.isDirectory()){
                // Only directories whose names contain one of these prefixes are searched, and
                // only their image subfolder is read.
                if(directory.getName().contains("JKYA-")||directory.getName().contains("JKYB-")
                        ||directory.getName().contains("AIOT-")||directory.getName().contains("PPCS-")||directory.getName().contains("EIOT-")) {
                    File didfile = new File(directory.getPath() +"/image/");
                    File[] allfiles = didfile.listFiles();
                    if(allfiles==null)continue;
                    for(File fi:allfiles){
                        if (fi.isFile()) {
                            if (fi.getPath().endsWith(".png")&&!fi.getPath().endsWith("snapshot.png")) {//仅仅加载图片
                                // The time is the text between the last underscore and the first
                                // ".png", so a name "a_b_123.png" gives 123; a non-numeric part
                                // makes Long.valueOf throw.
                                String time = fi.getName().substring(fi.getName().lastIndexOf("_") +1,fi.getName().indexOf(".png"));
                                AlbumBean bean = new AlbumBean();
                                bean.setName(fi.getName());
                                bean.setPath(fi.getPath());
                                bean.setTime(Long.valueOf(time));
                                // -1 is the starting status; selectall writes other values, and
                                // AlbumFragment treats 1 as checked.
                                bean.setIsCheckOrVisi(-1);
                                list.add(bean);
                            }
                        }
                    }
                }
            }
        }

        // Above Android 9 a second root is scanned with the same rules, and its images are
        // appended to those from the first root.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.P) {
            try {
                String path = Util.getPhoneRootPathforblowP();
                if (path != null && path.length() > 0) {
                    File rootFile = new File(path);
                    File[] rootDirs = rootFile.listFiles();
                    // If the second root is empty or cannot be listed, only the first root's
                    // images are returned.
                    if (rootDirs == null || rootDirs.length <= 0)
                        return list;
                    for (File directory : rootDirs) {
                        if (directory.isDirectory()) {
                            if (directory.getName().contains("JKYA-") || directory.getName().contains("JKYB-")
                                    || directory.getName().contains("AIOT-") || directory.getName().contains("PPCS-") || directory.getName().contains("EIOT-")) {
                                File didfile = new File(directory.getPath() + "/image/");
                                File[] allfiles = didfile.listFiles();
                                if (allfiles == null) continue;
                                for (File fi : allfiles) {
                                    if (fi.isFile()) {
                                        if (fi.getPath().endsWith(".png") && !fi.getPath().endsWith("snapshot.png")) {//仅仅加载图片
                                            String time = fi.getName().substring(fi.getName().lastIndexOf("_") + 1, fi.getName().indexOf(".png"));
                                            AlbumBean bean = new AlbumBean();
                                            bean.setName(fi.getName());
                                            bean.setPath(fi.getPath());
                                            bean.setTime(Long.valueOf(time));
                                            bean.setIsCheckOrVisi(-1);
                                            list.add(bean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the second scan, including a bad number in a file name, is
                // logged; the beans gathered so far are still returned.
                Log.i("aaaa", "getPhoneRootPathforblowP error:" + e);
            }
        }

        return list;
    }

    public void setAdapterFlag(int flag){
        // The flag reaches the adapter only when there is data; with an empty list the adapter
        // keeps its current mode.
        if(adapter!=null&&list!=null&&!list.isEmpty()) {
            adapter.setAllVisiOrInVisi(flag);
        }
    }
    public void notifyAdapter(){
        if(adapter != null){
            // The current static list is handed over first, because loadimagelist may have
            // replaced the object the adapter was built with.
            adapter.notifyGV(list);
            adapter.notifyDataSetChanged();
            Log.i("aaaaa", "_list_" + list.size());
            if(list == null || list.isEmpty()){
                ll_have_no_record.setVisibility(View.VISIBLE);
                lv_album.setVisibility(View.GONE);
            }else{
                ll_have_no_record.setVisibility(View.GONE);
                lv_album.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Writes the status to every bean of every day, then refreshes, so the marks show at once.
     */
    public void selectall(int status){
        for(Map<String, ArrayList<AlbumBean>> m:list){
            for(String key : m.keySet()) {
                List<AlbumBean> templist = m.get(key);
                if(templist!=null){
                    for(AlbumBean bean:templist) {
                        bean.setIsCheckOrVisi(status);
                    }
                }
            }
        }
        notifyAdapter();
    }

    /**
     * Returns the day map at that index, or null when the list is empty or the index is past its
     * end.
     */
    public static Map<String ,ArrayList<AlbumBean>> getPhotoList(int postion){
        if(list!=null&&!list.isEmpty()&&list.size()>postion) {
            return list.get(postion);
        }
        return null;
    }

    /**
     * 图片时间排序
     */
    public class ComparatorPhotoTime implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            AlbumBean bean1 = (AlbumBean)lhs;
            AlbumBean bean2= (AlbumBean)rhs;
            if (bean1.getTime() > bean2.getTime()) {
                return -1;
            }else if (bean1.getTime() < bean2.getTime()) {
                return 1;
            }else{
                return 0;
            }
        }

    }

}
