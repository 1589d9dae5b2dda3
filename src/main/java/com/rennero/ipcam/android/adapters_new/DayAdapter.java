/*
 * Fills a RecyclerView with one cell per entry of a byte flag array, where position p stands for
 * day p + 1 of the month held in cur_year and cur_month. Each cell shows the day number and a
 * weekday label from DateUtils.getWeek2. A flag of 1 gives dark text and a status icon; any other
 * value gives gray text with the icon hidden. The selected day is styled last, as a red circle
 * with white text. Tapping a cell reports its 1-based day to the cloudMesgClickInterface, and
 * updateData swaps the flags and date in place and redraws every cell.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.inteface.cloudMesgClickInterface;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {


    private final Context mContext;
    private final cloudMesgClickInterface mesgClickInterface;
    /**
     * Kept zero-based so it compares directly with adapter positions; a day of 5 passed in is
     * stored as 4 and highlights the cell labelled "5".
     */
    private int cur_day = 0;
    private int cur_year = 0;
    private int cur_month = 0;
    /**
     * One entry per day, indexed from 0; its length is the item count, so it must not be null once
     * the adapter is attached.
     */
    private byte[] flags;


    public DayAdapter(Context context, byte[] record_flag, int cur_year, int cur_month, int cur_day, cloudMesgClickInterface mesgClickInterface) {
        this.mContext = context;
        this.flags = record_flag;
        this.cur_year = cur_year;
        this.cur_month = cur_month;
        this.cur_day = cur_day - 1;
        this.mesgClickInterface = mesgClickInterface;
    }


    /**
     * The cur_week argument is not read. The new array reference replaces the old one, then
     * notifyDataSetChanged rebinds all cells, so a new month length takes effect at once.
     */
    public void updateData(byte[] record_flag, int cur_year, int cur_month, int cur_day, int cur_week) {
        flags = record_flag;
        this.cur_day = cur_day - 1;
        this.cur_year = cur_year;
        this.cur_month = cur_month;
        notifyDataSetChanged();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_mesg_gridview_item, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {

        holder.tv_calendar_day.setText(String.valueOf(position + 1));
        // The switch maps results 0 to 6 onto the Sunday to Saturday labels; any other result
        // falls to default and leaves whatever text a recycled view already had.
        switch (DateUtils.getWeek2(cur_year, cur_month, position + 1)) {
            case 0:
                holder.tv_week.setText(mContext.getString(R.string.sun1));
                break;
            case 1:
                holder.tv_week.setText(mContext.getString(R.string.mon1));
                break;
            case 2:
                holder.tv_week.setText(mContext.getString(R.string.tru1));
                break;
            case 3:
                holder.tv_week.setText(mContext.getString(R.string.wen1));
                break;
            case 4:
                holder.tv_week.setText(mContext.getString(R.string.thr1));
                break;
            case 5:
                holder.tv_week.setText(mContext.getString(R.string.fir1));
                break;
            case 6:
                holder.tv_week.setText(mContext.getString(R.string.sat1));
                break;
            default:
                break;
        }
        if (flags[position] == 1) {
            holder.tv_calendar_day.setTextColor(mContext.getColor(R.color.color_text_64));
            // A marked day that is also the selected one drops its icon with GONE, which the
            // selection block below enforces again.
            holder.iv_status.setVisibility(cur_day == position ? View.GONE : View.VISIBLE);
        } else {
            holder.tv_calendar_day.setTextColor(mContext.getColor(R.color.color_gray_line));
            // INVISIBLE keeps the icon's space, so unmarked cells line up with marked ones.
            holder.iv_status.setVisibility(View.INVISIBLE);
        }

        holder.ll_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the 1-based day, not the position; with a null listener taps do nothing.
                if (mesgClickInterface != null) mesgClickInterface.onDayClicked(position + 1);
            }
        });

        //当前选中天
        if (cur_day == position) {
            Log.i("aaaa","cur_day:"+cur_day);
            // This runs after the flag block so the white text and hidden icon override what that
            // block set.
            holder.tv_calendar_day.setBackgroundResource(R.drawable.yuan_xing_red);
            holder.tv_calendar_day.setTextColor(mContext.getColor(R.color.white));
            holder.iv_status.setVisibility(View.GONE);
        } else {
            // Clearing the background matters because holders are recycled; without it a cell
            // reused from the selected day would keep the red circle.
            holder.tv_calendar_day.setBackgroundResource(0);
        }

    }

    @Override
    public int getItemCount() {
        return flags.length;
    }

    /**
     * Looks up the four child views once per inflated item so binding needs no view lookups.
     */
    static class DayViewHolder extends RecyclerView.ViewHolder {


        TextView tv_week;
        TextView tv_calendar_day;
        ImageView iv_status;
        LinearLayout ll_day;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.tv_week = (TextView) itemView.findViewById(R.id.tv_week);
            this.tv_calendar_day = (TextView) itemView.findViewById(R.id.tv_calendar_day);
            this.iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            this.ll_day = (LinearLayout) itemView.findViewById(R.id.ll_day);
        }
    }

}
