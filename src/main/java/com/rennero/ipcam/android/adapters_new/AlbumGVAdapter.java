/*
 * Fills one time group's photo grid, loading each picture with Glide at a square size scaled from
 * the screen width. Each photo's AlbumBean holds a mode: -1 hides the check box and makes a tap
 * open BigImageActivity with the cell and row positions, while 1 and 2 show a checked or unchecked
 * box that writes back to the bean. The lv_postion passed in by AlbumAdapter tells which group
 * this grid shows.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.device.album.BigImageActivity;

import java.util.ArrayList;

public class AlbumGVAdapter extends BaseAdapter {
    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    private ArrayList<AlbumBean> list;
    /**
     * Index of this grid's group in the outer album list, sent together with the photo's own index
     * when the large image is opened.
     */
    private int lv_postion;

    public AlbumGVAdapter(Context context, ArrayList<AlbumBean> list ,int lv_postion) {
        mContext = context;
        this.list = list;
        this.lv_postion=lv_postion;
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = View.inflate(mContext, R.layout.item_ablum_photo_gv, null);
            hodler.iv = (ImageView) convertView.findViewById(R.id.iv);
            hodler.cb_select_all = (CheckBox) convertView.findViewById(R.id.cb_select_all);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        final AlbumBean bean = list.get(position);

        // Multiplying before dividing keeps integer precision, since 250 / 1080 alone is 0. On a
        // 1080-pixel-wide screen a cell is 250 px; on 720 px it is 720 * 250 / 1080 = 166 after
        // truncation.
        int itemWidth = mDisplayMetrics.widthPixels * 250 / 1080;
        int itemHeight = itemWidth;
        if (bean.getIsCheckOrVisi() == -1) {//不显示勾选框
            hodler.cb_select_all.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,BigImageActivity.class);
                    intent.putExtra("gv_postion",position);
                    intent.putExtra("lv_postion",lv_postion);
                    // startActivityForResult needs an Activity, so the context given to this
                    // adapter must be one; the request code is 1.
                    intent.putExtra("type",0);
                    ((Activity)(mContext)).startActivityForResult(intent,1);
                }
            });
        } else {
            // The old listener is removed before setChecked so that restoring state on a recycled
            // view does not fire the listener of a previous photo and overwrite that photo's bean.
            hodler.cb_select_all.setOnCheckedChangeListener(null);
            hodler.cb_select_all.setChecked(bean.getIsCheckOrVisi() == 1);//1代表勾选 2代表未勾选
            hodler.cb_select_all.setVisibility(View.VISIBLE);
            hodler.cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        bean.setIsCheckOrVisi(1);
                    } else {
                        bean.setIsCheckOrVisi(2);
                    }
                    // Redraws the grid so each cell reflects its bean's new state.
                    notifyDataSetChanged();
                }
            });
        }
        // override makes Glide decode to the computed cell size, and the placeholder shows until
        // the image has loaded.
        Glide.with(mContext)
                .load(bean.getPath())
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(itemWidth, itemHeight)
                .placeholder(R.mipmap.album_defalut)
                .into(hodler.iv);
        return convertView;
    }

    class ViewHodler {
        ImageView iv;
        CheckBox cb_select_all;
    }
}
