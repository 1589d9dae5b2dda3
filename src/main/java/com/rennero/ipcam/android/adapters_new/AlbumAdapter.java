/*
 * Shows album photos grouped by time: each outer row is one map whose single key is a time header
 * and whose value is that group's photos, drawn by a nested AlbumGVAdapter grid. The row position
 * is passed to the grid adapter so a tapped photo can be found again by row and cell.
 * setAllVisiOrInVisi rewrites the check-box state of every photo, and notifyGV swaps the data and
 * refreshes the grid adapter held in albumGVAdapter.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.device.album.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds only the grid adapter built by the most recent getView call; each bind replaces it.
     */
    AlbumGVAdapter albumGVAdapter;
    private ArrayList<Map<String, ArrayList<AlbumBean>>> list;

    public AlbumAdapter(Context context, ArrayList<Map<String, ArrayList<AlbumBean>>> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = View.inflate(mContext, R.layout.item_ablum_photo, null);
            hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            hodler.gv_image = (NoScrollGridView) convertView.findViewById(R.id.gv_image);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        Map<String, ArrayList<AlbumBean>> stringListMap = list.get(position);
        Set<String> setKey = stringListMap.keySet();

        // Only the first key is read, so each map must hold at least one key; an empty map makes
        // next() throw.
        String time_str = setKey.iterator().next();
        ArrayList<AlbumBean> list = stringListMap.get(time_str);
        // A null or empty group hides both the header and the grid; otherwise a new grid adapter
        // is built for this row on every bind.
        if (list != null && list.size() > 0) {
            hodler.tv_time.setVisibility(View.VISIBLE);
            hodler.gv_image.setVisibility(View.VISIBLE);

            hodler.tv_time.setText(time_str);
            albumGVAdapter = new AlbumGVAdapter(mContext, list,position);
            hodler.gv_image.setAdapter(albumGVAdapter);
        } else {
            hodler.tv_time.setVisibility(View.GONE);
            hodler.gv_image.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stores the new list and notifies only the last-built grid adapter; this outer adapter is not
     * notified here.
     */
    public void notifyGV(ArrayList<Map<String, ArrayList<AlbumBean>>> list) {
        this.list=list;
        if (albumGVAdapter != null) {
            albumGVAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the flag on every photo of every group but triggers no redraw, so the caller must
     * refresh afterwards.
     */
    public void setAllVisiOrInVisi(int flag) {//1代表勾选 2代表未勾选 -1代表隐藏
        for (Map<String, ArrayList<AlbumBean>> map : list) {
            String time_str = map.keySet().iterator().next();
            List<AlbumBean> plist = map.get(time_str);
            for (AlbumBean bean : plist) {
                bean.setIsCheckOrVisi(flag);
            }
        }
    }

    class ViewHodler {
        TextView tv_time;
        NoScrollGridView gv_image;
    }
}
