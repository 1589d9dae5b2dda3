/*
 * Feeds a grid of preset snapshot images from a list of AlbumBean entries, reading each item's
 * preset number from the character just before the last four characters of its path. The number
 * that matches presetIndex gets its guard-status label shown, so setpresetIndex marks one cell.
 * Each bean's check-or-visible mode picks how a cell reacts: mode -1 hides the delete icon and
 * reports a long-pressed preset to the presetInterface, and any other mode shows the icon and
 * reports the position plus the preset on tap. setAllVisiOrInVisi switches every bean's mode at
 * once, and Glide draws each image.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.inteface.presetInterface;

import java.util.ArrayList;

public class presetGVAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AlbumBean> list;
    /**
     * Receives both the long-press and the delete callbacks; when it is null, taps and long
     * presses do nothing.
     */
    private presetInterface longclickinterface;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Starts at -1, which a single parsed character (0 to 9) never equals, so no label shows until
     * setpresetIndex is called.
     */
    private int presetIndex = -1;

    public presetGVAdapter(Context mContext, ArrayList<AlbumBean> list, presetInterface longclickinterface) {
        this.mContext = mContext;
        this.list = list;
        this.longclickinterface = longclickinterface;

        // Read once here; getView sizes every image from its width.
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
    }

    public void setpresetIndex(int index){
        this.presetIndex = index;
        Log.i("aaaa", "preset_adapter index:"+presetIndex);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show after the next
     * redraw.
     */
    public void DataSetChangedWithList(ArrayList<AlbumBean> filterArray) {
        list = filterArray;
        notifyDataSetChanged();
    }

    /**
     * Writes mode into every bean of the current list; getView treats -1 as normal mode and any
     * other value as delete mode.
     */
    public void setAllVisiOrInVisi(int mode) {
        for (AlbumBean albumBean : list) {
            albumBean.setIsCheckOrVisi(mode);
        }

        notifyDataSetChanged();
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
        // Ids are positions, so they change when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        // Reuses the recycled row's holder so findViewById runs only once per row; a new row is
        // inflated only when none is passed in.
        if (convertView == null) {
            mHodler = new ViewHodler();
            convertView = View.inflate(mContext, R.layout.item_preset_photo_gv, null);
            mHodler.iv = (ImageView) convertView.findViewById(R.id.iv);
            mHodler.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            mHodler.tv_guard_status = (TextView) convertView.findViewById(R.id.tv_guard_status);
            convertView.setTag(mHodler);
        } else
            mHodler = (ViewHodler) convertView.getTag();
        final AlbumBean albumBean = list.get(position);

        String temppath = albumBean.getPath();
        if(checkpreset(temppath)){
            mHodler.tv_guard_status.setVisibility(View.VISIBLE);
        }else{
            mHodler.tv_guard_status.setVisibility(View.GONE);
        }

        // The decode size is a square of half the screen width, e.g. a screen 1080 px wide gives
        // 540 by 540.
        int itemWidth = mDisplayMetrics.widthPixels / 2;
        int itemHeight = itemWidth;

        if (albumBean.getIsCheckOrVisi() == -1) {
            mHodler.iv_delete.setVisibility(View.INVISIBLE);
            mHodler.iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longclickinterface != null){
                        // Reads the item again at press time, so it comes from whatever list the
                        // adapter holds then.
                        AlbumBean albumBean = list.get(position);
                        // Same parse as checkpreset; a path shorter than five characters or a
                        // non-digit in that place makes this throw.
                        String substring = albumBean.getPath().substring(albumBean.getPath().length() - 5, albumBean.getPath().length() - 4);
                        int preset = Integer.parseInt(substring);
                        longclickinterface.onPresetLongClicked(preset);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        } else {
            mHodler.iv_delete.setVisibility(View.VISIBLE);
            // Clears any long-press listener that a recycled row kept from normal mode, so in
            // delete mode only the delete icon reacts.
            mHodler.iv.setOnLongClickListener(null);
            mHodler.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (longclickinterface != null){
                        AlbumBean albumBean = list.get(position);
                        String substring = albumBean.getPath().substring(albumBean.getPath().length() - 5, albumBean.getPath().length() - 4);
                        int preset = Integer.parseInt(substring);
                        Log.i("aaaa", "preset del:"+preset);
                        longclickinterface.onPresetDeleteClicked(position, preset);
                    }

                }
            });

        }
        // Disk caching is off, so an image that changes at the same path is not read back from
        // Glide's disk cache; the placeholder shows until loading finishes.
        Glide.with(mContext)
                .load(albumBean.getPath())
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(itemWidth, itemHeight)
                .placeholder(R.mipmap.album_defalut)
                .into(mHodler.iv);
        return convertView;
    }

    private boolean checkpreset(String temppath) {
        // Takes the one character four places before the end, e.g. a path ending in 7.jpg gives 7;
        // parseInt throws on a non-digit or on a path of fewer than five characters.
        String substring = temppath.substring(temppath.length() - 5, temppath.length() - 4);

        int preset = Integer.parseInt(substring);
        if(presetIndex==preset){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Holds a row's views in the row's tag; it is filled once per inflated row.
     */
    class ViewHodler {
        ImageView iv;
        ImageView iv_delete;
        TextView tv_guard_status;
    }

}
