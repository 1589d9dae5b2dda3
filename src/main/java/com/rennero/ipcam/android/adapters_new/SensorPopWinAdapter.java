/*
 * Feeds a RecyclerView pop-up list of sensor choices and highlights one selected row. One
 * constructor takes sensor objects and shows their names; the other takes strings in "label,tag"
 * form, shows the label and stores the tag on the text view. The host moves the highlight with
 * setSelectedPosition, which redraws every row, and receives taps through OnItemClickListener.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.SensorType;

import java.util.List;

/**
 * 传感器弹出窗口适配器
 */
public class SensorPopWinAdapter extends RecyclerView.Adapter<SensorPopWinAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<SensorType.T_Base> sensorList;
    private List<String> strList;
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * 0 marks the sensor-list mode; the string constructor stores whatever type it is given.
     */
    private int type = -1;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Starts at 0, so the first row is highlighted until the host picks another.
     */
    private int selectedPosition = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_sensor_name;

        public ViewHolder(View view) {
            super(view);
            tv_sensor_name = view.findViewById(R.id.tv_sensor_name);
        }
    }

    public SensorPopWinAdapter(Context c, List<SensorType.T_Base> ls) {
        sensorList = ls;
        mContext = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        type = 0;
    }

    public SensorPopWinAdapter(Context c, List<String> ls, int type) {
        strList = ls;
        mContext = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sensor_pop_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 设置选中状态
        holder.itemView.setSelected(position == selectedPosition);
        Log.i("aaaa","position = "+position);
        Log.i("aaaa","selectedPosition = "+selectedPosition);
        Log.i("aaaa","itemView.isSelectedh = "+holder.itemView.isSelected());

        if (type == 0) {
            // In mode 0 sensorList is set, so the name comes from the sensor object.
            String name = sensorList != null ? sensorList.get(position).name : strList.get(position);
            holder.tv_sensor_name.setText(name);
            Log.i("aaaa","tv_sensor_name = "+name);
        } else {
            // Each string needs at least one comma, since part 1 is read: "Door,3" shows "Door"
            // and tags the text view with "3".
            String ls[] = strList.get(position).split(",");
            holder.tv_sensor_name.setText(ls[0]);
            holder.tv_sensor_name.setTag(ls[1]);
        }

        holder.itemView.setOnClickListener( v -> {
            // The position is read at tap time rather than the bound one, so the callback gets the
            // row's current place after inserts or removals; taps with NO_POSITION are dropped.
            int clickedPosition = holder.getAdapterPosition();
            if (clickedPosition != RecyclerView.NO_POSITION && listener!= null) {
                listener.onItemClick(clickedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the constructor filled; the other one is null.
        return sensorList != null ? sensorList.size() : strList.size();
    }
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        Log.i("aaaa","setSelectedPosition = "+selectedPosition);
        // A full rebind lets both the old and the new row update their selected state.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
