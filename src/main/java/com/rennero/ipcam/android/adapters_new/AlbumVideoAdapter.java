/*
 * Lists recorded videos with name, time, thumbnail and an optional selection check box. Tapping
 * the play button or the row opens VideoPalyActivity with the row position and the "album" source,
 * leaving that activity to find the video. Each AlbumBean carries the check state: -1 hides the
 * box, 1 is checked, 2 unchecked. setAllVisiOrInVisi sets one state on every bean, and notifyList
 * replaces the data and redraws.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.AlbumBean;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.device.album.VideoPalyActivity;

import java.util.ArrayList;

public class AlbumVideoAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AlbumBean> list;

    public AlbumVideoAdapter(Context context, ArrayList<AlbumBean> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = View.inflate(mContext, R.layout.item_album_video, null);
            hodler.tv_cam_name = (TextView) convertView.findViewById(R.id.tv_cam_name);
            hodler.tv_cam_time = (TextView) convertView.findViewById(R.id.tv_cam_time);
            hodler.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            hodler.ibtn_play = (ImageButton) convertView.findViewById(R.id.ibtn_play);
            hodler.cb_select_all = (CheckBox) convertView.findViewById(R.id.cb_select_all);
            hodler.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // A final one-element array lets the anonymous listeners below read and update the bean
        // bound to this row.
        final AlbumBean[] albumBean = {list.get(position)};
        hodler.tv_cam_name.setText(albumBean[0].getName());
        // Times with fewer than 11 digits are read as seconds and multiplied by 1000 before
        // formatting; a 10-digit value thus becomes milliseconds, while a 13-digit value goes to
        // getLocalTime2 unchanged.
        if (Long.toString(albumBean[0].getTime()).length() < 11) {
            hodler.tv_cam_time.setText(DateUtils.getLocalTime1(albumBean[0].getTime() * 1000L, false));
        } else {
            hodler.tv_cam_time.setText(DateUtils.getLocalTime2(albumBean[0].getTime(), false));
        }
        // The thumbnail comes straight from the bean's bitmap on every bind.
        hodler.iv_icon.setImageBitmap(albumBean[0].getBitmap());

        // Both click targets start the same intent, so the play button and the whole row behave
        // alike.
        hodler.ibtn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPalyActivity.class);
                intent.putExtra("postion", position);
                intent.putExtra("way", "album");
                mContext.startActivity(intent);
            }
        });
        hodler.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPalyActivity.class);
                intent.putExtra("postion", position);
                intent.putExtra("way", "album");
                mContext.startActivity(intent);
            }
        });

        if (albumBean[0].getIsCheckOrVisi() == -1) {//不显示勾选框
            hodler.cb_select_all.setVisibility(View.INVISIBLE);
        } else {
            hodler.cb_select_all.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked so that restoring state on a recycled row
            // does not trigger the listener of the video that row showed before.
            hodler.cb_select_all.setOnCheckedChangeListener(null);
            if (albumBean[0].getIsCheckOrVisi() == 1) {
                hodler.cb_select_all.setChecked(true);
            } else {
                hodler.cb_select_all.setChecked(false);
            }
            hodler.cb_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        albumBean[0].setIsCheckOrVisi(1);
                    } else {
                        albumBean[0].setIsCheckOrVisi(2);
                    }
                    // Redraws the list so every row reflects the beans' current state.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Changes every bean without a redraw, so the caller must follow with notifyDataSetChanged or
     * notifyList.
     */
    public void setAllVisiOrInVisi(int flag) {//1代表勾选 2代表未勾选 -1代表隐藏
        for (AlbumBean bean : list) {
            bean.setIsCheckOrVisi(flag);
        }
    }

    /**
     * Replaces the backing list and redraws; the positions later sent to VideoPalyActivity refer
     * to this new list.
     */
    public void notifyList(ArrayList<AlbumBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHodler {
        TextView tv_cam_time;
        TextView tv_cam_name;
        ImageView iv_icon;
        ImageButton ibtn_play;
        CheckBox cb_select_all;
        RelativeLayout rl_parent;
    }
}
