/*
 * Feeds a calendar GridView, one cell per list string. getView splits each string on commas into a
 * month prefix, a day and a flag, then styles one TextView from those parts plus the selected date
 * and the monthflag switch kept in fields. Callers replace all three fields at once through
 * notifyAdapter, which redraws the whole grid.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennero.ipcam.android.R;

import java.util.List;

/**
 * 录像日历的日期格（MyCalendar 用）。每格的数据是 "年-月,日,标志"，开头补位的空格是 " , ,0"。
 * 标志非 0 表示那天有录像：支持按月查录像标志的设备（monthflag）上，有录像的日子用深色字，
 * 没有的用灰字，有录像的日子下面还有一个圆点；不支持的设备不知道哪天有录像，所有日子都用深色字。选中的那天（selday，yyyy-MM-dd）
 * 用主题色底白字。
 */
public class CalGridViewAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Replaced as a whole by notifyAdapter, never edited in place; null is treated as an empty
     * grid by getCount.
     */
    private List<String> list;
    /**
     * Compared as text against the date rebuilt in getView, so it must use the same zero-padded
     * yyyy-MM-dd form.
     */
    private String selday;
    /**
     * When false, the record flag is ignored: no dot and no grey text, every real day is black.
     */
    private boolean monthflag;

    public CalGridViewAdapter(Context context, List<String> list, String selday, boolean monthflag) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.selday = selday;
        this.monthflag = monthflag;
    }

    /** 换月或标志更新后刷新 */
    public void notifyAdapter(List<String> list, String selday, boolean monthflag) {
        this.list = list;
        this.selday = selday;
        this.monthflag = monthflag;
        // All three values change together before one redraw, so no cell is drawn with a new list
        // but an old selection.
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_calendar_gridview_item, parent, false);
            holder = new ViewHolder();
            holder.tv_calendar_day = convertView.findViewById(R.id.tv_calendar_day);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each entry needs a non-empty third part: String.split drops trailing empty strings, so
        // cell[2] would not exist otherwise.
        String[] cell = list.get(position).split(",");
        String day = cell[1];
        // Recycled cells keep the previous cell's background and dot, so both are cleared before
        // the filler check returns early.
        holder.tv_calendar_day.setBackgroundColor(0);
        holder.tv_calendar_day.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (" ".equals(day)) {
            holder.tv_calendar_day.setText("");
            return convertView;
        }
        holder.tv_calendar_day.setText(day);
        // Pads the day so the result matches selday, for example prefix "2024-03" and day "5" give
        // "2024-03-05".
        String date = cell[0] + "-" + (day.length() < 2 ? "0" + day : day);
        // Any flag other than exactly "0" counts as a day with recordings.
        boolean hasRecord = !"0".equals(cell[2]);
        if (monthflag && hasRecord) {
            // 有录像的日子下面加一个圆点
            holder.tv_calendar_day.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.day_record_mark);
        }
        // The selection colours win over grey or black, but a recorded day keeps the dot set above
        // under the highlight.
        if (date.equals(selday)) {
            holder.tv_calendar_day.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_calendar_day.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
        } else if (monthflag && !hasRecord) {
            holder.tv_calendar_day.setTextColor(ContextCompat.getColor(context, R.color.gray_83));
        } else {
            holder.tv_calendar_day.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_calendar_day;
    }
}
