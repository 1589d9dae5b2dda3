/*
 * Binds a list of string maps to rows inflated from the sound-item layout, with the map's "name"
 * in the main text and "did" in the small text. The check icon shows only on the row whose index
 * equals selectPostion. setSelectPostion only stores the index, so the caller must refresh the
 * list before the new check appears.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

import java.util.List;
import java.util.Map;

/**
 * 多画面里“选择摄像头”对话框的列表：每行一台移出画面的摄像头（map 的 "name" 和 "did"），
 * 选中的那一行显示勾。-1 表示没有选中。
 */
public class MultiViewAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to the list appear on the next
     * refresh.
     */
    private final List<Map<String, String>> list;
    /**
     * Compared with row positions in getView; -1 matches no row, so no check icon shows.
     */
    private int selectPostion = -1;

    public MultiViewAdapter(Context context, List<Map<String, String>> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Takes effect only on the next getView, so the caller must call notifyDataSetChanged after
     * it.
     */
    public void setSelectPostion(int postion) {
        this.selectPostion = postion;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        HoldView holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_sound_item, parent, false);
            holder = new HoldView();
            holder.tv = convertView.findViewById(R.id.tv_sound);
            holder.tv_small = convertView.findViewById(R.id.tv_sound_small);
            holder.iv = convertView.findViewById(R.id.iv_sound);
            convertView.setTag(holder);
        } else {
            holder = (HoldView) convertView.getTag();
        }
        Map<String, String> map = list.get(position);
        holder.tv.setText(map.get("name"));
        // Visibility is set on every bind so a recycled row never keeps an earlier state.
        holder.tv_small.setVisibility(View.VISIBLE);
        holder.tv_small.setText(map.get("did"));
        // INVISIBLE rather than GONE keeps the icon's space, so the row text does not shift when
        // the selection moves.
        holder.iv.setVisibility(position == selectPostion ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class HoldView {
        TextView tv;
        TextView tv_small;
        ImageView iv;
    }
}
