/*
 * Shows the camera videos saved on the phone as a list, newest first. onCreate shows a loading
 * dialog and runs initDate on a new thread. initDate clears the static list and fills it through
 * getVideos, which scans the storage root and, on newer Android, a second root. It then sends a
 * result code to the main-thread handler. On success the handler sorts the list, starts
 * refreshImage to load thumbnails on another thread, and installs an AlbumVideoAdapter. The
 * thumbnail thread posts notifyAdapter calls back, and these are skipped while onPause has set
 * ispause.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.AlbumVideoAdapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Video相册
 */
public class AlbumVideoFragment extends Fragment {


    private ListView lv_album;
    private LinearLayout ll_have_no_record;
    private ProgressDialogMesg progress_dialog = null;
    private AlbumVideoAdapter adapter;
    private Context mContext;
    /**
     * Static, so it is shared by every instance and by getAlbumBean; initDate clears and refills
     * it, and the handler sorts it in place, so its order is the display order.
     */
    public static ArrayList<AlbumBean> list = new ArrayList<>();
    /**
     * Set by onPause and cleared by onResume and loadData; while it is true, refreshes posted by
     * the thumbnail thread skip notifyAdapter.
     */
    private boolean ispause = false;
    /**
     * True from the start of refreshImage until its thread has visited every entry of its
     * snapshot.
     */
    public static boolean isediting = false;

    /**
     * Keeps the context so initDate can resolve the storage root; the no-argument constructor
     * leaves it null and initDate falls back to getActivity().
     */
    public AlbumVideoFragment(Context context, String did) {
        this.mContext = context;
    }

    public AlbumVideoFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whichever handler message arrives first dismisses the dialog and nulls the field, so
        // each branch checks for null before dismissing.
        progress_dialog = new ProgressDialogMesg(getActivity(), getString(R.string.dialog_loading), false);
        progress_dialog.show();
        // Scanning storage runs off the main thread; results reach the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                initDate();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        ispause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        ispause = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_album_video, container, false);
        lv_album = (ListView) view.findViewById(R.id.rv_album);
        ll_have_no_record = (LinearLayout) view.findViewById(R.id.ll_have_no_record);
        return view;
    }

    /**
     * Reloads on the calling thread rather than a new one; clearing ispause lets the thumbnail
     * refreshes that follow reach the adapter.
     */
    public void loadData() {
        ispause = false;
        initDate();
    }

    /**
     * Bound to the main looper so the codes sent from the scanning thread do their UI work there:
     * 0 means the list was scanned, 1 no data, 2 no storage root.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ComparatorPhotoTime comparator = new ComparatorPhotoTime();
                Collections.sort(list, comparator);

                // refreshImage starts before the adapter below exists, but its posts go onto this
                // same main queue and run only after this message finishes, so notifyAdapter then
                // sees the new adapter.
                refreshImage();

                // A new adapter is built on each load, over the same static list.
                adapter = new AlbumVideoAdapter(getActivity(), list);
                lv_album.setAdapter(adapter);

                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }

            } else if (msg.what == 1) {
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                IoCmd.showMesg(getActivity(), getString(R.string.no_data));
            } else if (msg.what == 2) {
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
                IoCmd.showMesg(getActivity(), getString(R.string.insert_sdcare));
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Clears before scanning so repeated loads do not duplicate entries; a null root path sends
     * code 2 and returns without scanning.
     */
    private void initDate() {
        if (list != null && list.size() > 0) {
            list.clear();
        }

        if (mContext == null) {
            mContext = getActivity();
        }
        String path = Util.getPhoneRootPath(mContext);

        if (path == null) {
            handler.sendEmptyMessage(2);
            return;
        }

        // getVideos fills the static list as a side effect; the outcome is judged by the list, not
        // by the returned value.
        getVideos(path);
        if (list != null) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(1);
        }

    }


    /**
     * Looks in each subfolder whose name contains one of the device-id prefixes (EIOT- is the one the camera ids of CommUtil take), and lists
     * "<folder>/video/". Only .mp4 files whose device id resolves through HostFragment.getHost are
     * added.
     */
    public ArrayList<AlbumBean> getVideos(String strPath) {
        // When the root cannot be listed, this returns null without adding anything, and the
        // second root is not scanned either.
        File f = new File(strPath);
        File[] directorys = f.listFiles();
        if (directorys == null) {
            return null;
        }

        for (File directory : directorys) {
            if (directory.isDirectory()) {
                // Uses contains rather than startsWith, so a prefix anywhere in the folder name
                // matches.
                if (directory.getName().contains("JKYA-") || directory.getName().contains("JKYB-") ||
                        directory.getName().contains("AIOT-") || directory.getName().contains("PPCS-") || directory.getName().contains("EIOT-")) {
                    File didfile = new File(directory.getPath() + "/video/");
                    File[] allfiles = didfile.listFiles();
                    if (allfiles == null) {
                        continue;
                    }

                    for (File fi : allfiles) {
                        if (fi.isFile() && fi.getPath().endsWith(".mp4")) {
                            // For a name such as "a_b_42.mp4", the last underscore splits it into
                            // did "a_b" and time "42". With no underscore, lastIndexOf gives -1
                            // and the time becomes the whole name before ".mp4"; the check below
                            // then skips that file.
                            String time = fi.getName().substring(fi.getName().lastIndexOf("_") + 1, fi.getName().indexOf(".mp4"));

                            if(fi.getName().lastIndexOf("_") >= 0){
                                String did = fi.getName().substring(0, fi.getName().lastIndexOf("_"));
                                // Files from devices that getHost does not return are left out of
                                // the album.
                                deviceBean host = HostFragment.getHost(did);

                                if(host != null) {
                                    long timeVal;
                                    try {
                                        timeVal = Long.parseLong(time);
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    AlbumBean bean = new AlbumBean();
                                    bean.did = did;
                                    bean.setName(host.name);
                                    bean.setPath(fi.getPath());
                                    bean.setCamName(host.name);
                                    // A file whose time part is not a number is skipped, as in
                                    // the second scan.
                                    bean.setTime(timeVal);
                                    bean.setIsCheckOrVisi(-1);
                                    list.add(bean);
                                }
                            }
                        }
                    }
                }
            }
        }


        // The second root is scanned only on Android 10 and later (API levels above P), with the
        // same folder and file rules as the first scan.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {

            try {

                String blowp = Util.getPhoneRootPathforblowP();
                if (blowp != null && blowp.length() > 0) {
                    File blowp_f = new File(blowp);
                    File[] blowp_directorys = blowp_f.listFiles();
                    if (blowp_directorys != null && blowp_directorys.length > 0) {
                        for (File directory : blowp_directorys) {
                            if (directory.isDirectory()) {
                                if (directory.getName().contains("JKYA-") || directory.getName().contains("JKYB-") ||
                                        directory.getName().contains("AIOT-") || directory.getName().contains("PPCS-") || directory.getName().contains("EIOT-")) {
                                    File didfile = new File(directory.getPath() + "/video/");
                                    File[] allfiles = didfile.listFiles();
                                    if (allfiles == null) {
                                        continue;
                                    }

                                    for (File fi : allfiles) {
                                        if (fi.isFile() && fi.getPath().endsWith(".mp4")) {
                                            String time = fi.getName().substring(fi.getName().lastIndexOf("_") + 1, fi.getName().indexOf(".mp4"));

                                            if (fi.getName().lastIndexOf("_") >= 0) {
                                                String did = fi.getName().substring(0, fi.getName().lastIndexOf("_"));
                                                deviceBean host = HostFragment.getHost(did);

                                                if (host != null) {
                                                    AlbumBean bean = new AlbumBean();
                                                    bean.setName(host.name);
                                                    bean.setPath(fi.getPath());
                                                    bean.setCamName(host.name);
                                                    // Long.valueOf throws here for a non-numeric time
                                                    // part, and the catch below handles it.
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
                    }
                }

            } catch (Exception error) {
                Log.i("aaaa", "getVideos getPhoneRootPathforblowP error:" + error);
            }


        }

        return list;
    }


    /**
     * Orders by time descending, so the newest videos come first. With times 9 and 5,
     * compare(bean5, bean9) is Long.compare(9, 5) = 1, which places the 9 entry ahead.
     */
    public class ComparatorPhotoTime implements Comparator {
        public int compare(Object lhs, Object rhs) {
            AlbumBean bean0 = (AlbumBean) lhs;
            AlbumBean bean1 = (AlbumBean) rhs;
            return Long.compare(bean1.getTime(), bean0.getTime());
        }
    }

    /**
     * Loads one thumbnail per entry on a new thread, iterating a copy so that a later clear of the
     * static list does not disturb the loop. Bitmaps are set on the shared bean objects, so the
     * list still sees them.
     */
    private void refreshImage() {
        isediting = true;
        final ArrayList<AlbumBean> snapshot = new ArrayList<>(list);

        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (AlbumBean tempbean : snapshot) {
                    if (tempbean == null) {
                        continue;
                    }
                    Bitmap bitmap = Util.getVideoThumbnail(tempbean.getPath());
                    tempbean.setBitmap(bitmap);
                    i++;
                    // After every six thumbnails (i counts 1 to 6, then resets), the adapter is
                    // refreshed on the main thread so rows fill in gradually.
                    if (i > 5) {
                        i = 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!ispause) {
                                    notifyAdapter();
                                }
                            }
                        });
                    }
                }

                // Cleared before the last post, so isediting is already false when the final
                // refresh runs.
                isediting = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ispause) {
                            notifyAdapter();
                        }
                    }
                });
            }
        }).start();


    }


    /**
     * Does nothing for an empty list; otherwise it creates an adapter if none exists yet and
     * applies the flag to every row through setAllVisiOrInVisi.
     */
    public void setAdapterFlag(int flag) {
        if (list == null || list.size() <= 0)
            return;

        if (adapter == null) {
            adapter = new AlbumVideoAdapter(getActivity(), list);
        }
        adapter.setAllVisiOrInVisi(flag);
        adapter.notifyDataSetChanged();
    }

    /**
     * Without an adapter nothing changes, including the empty-state view. Otherwise an empty list
     * shows the no-record layout and hides the list, and a non-empty list does the reverse.
     */
    public void notifyAdapter() {
        if (adapter != null) {
            if (list != null && list.size() > 0) {
                adapter.notifyList(list);
                ll_have_no_record.setVisibility(View.GONE);
                lv_album.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyDataSetChanged();
                ll_have_no_record.setVisibility(View.VISIBLE);
                lv_album.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the same status to every entry and then refreshes through notifyAdapter, so nothing
     * redraws while no adapter exists.
     */
    public void selectall(int status) {
        for (AlbumBean bean : list) {
            bean.setIsCheckOrVisi(status);
        }
        notifyAdapter();
    }


    /**
     * Returns null instead of throwing when the list is null or the index is outside 0 to size-1.
     */
    public static AlbumBean getAlbumBean(int postion) {
        if (list != null) {
            if (postion >= 0 && postion < list.size()) {
                return list.get(postion);
            }
        }

        return null;
    }
}
