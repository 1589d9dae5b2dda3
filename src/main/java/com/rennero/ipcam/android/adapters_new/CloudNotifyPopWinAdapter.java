/*
 * Lists the names of deviceBean entries as rows and marks one row through the view's selected
 * state. The type given at construction picks how name is shown: 0 shows it whole, and any other
 * value treats it as a comma-joined pair. A tap only reports its row to OnItemClickListener. The
 * highlight moves when the caller then calls setSelectedPosition, which rebinds every row.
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
import com.rennero.ipcam.android.beans_new.deviceBean;

import java.util.List;

public class CloudNotifyPopWinAdapter extends RecyclerView.Adapter<CloudNotifyPopWinAdapter.ViewHolder> {
    private List<deviceBean> deviceList;
    private Context mContext;
    private LayoutInflater inflater;
    private CloudNotifyPopWinAdapter.OnItemClickListener listener;
    private int type = -1;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition = 0;

    public CloudNotifyPopWinAdapter(Context context, List<deviceBean> deviceList, int type) {
        this.deviceList = deviceList;
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
    }

    public void setOnItemClickListener(CloudNotifyPopWinAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CloudNotifyPopWinAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sensor_pop_item, parent, false);
        return new CloudNotifyPopWinAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CloudNotifyPopWinAdapter.ViewHolder holder, int position) {
        // 设置选中状态
        holder.itemView.setSelected(position == selectedPosition);
        Log.i("aaaa", "position = " + position);
        Log.i("aaaa", "selectedPosition = " + selectedPosition);
        Log.i("aaaa", "itemView.isSelectedh = " + holder.itemView.isSelected());
        if (type == 0) {
            String sensor_name = deviceList.get(position).name;
            holder.tv_sensor_name.setText(sensor_name);
            Log.i("aaaa", "tv_sensor_name = " + sensor_name);
        } else {
            // Example: name Door,7 shows Door and stores 7 as the text view's tag. A name with no
            // comma, or with nothing after it (split drops trailing empty strings), yields one
            // part, and parts[1] throws.
            String[] parts = deviceList.get(position).name.split(",");
            holder.tv_sensor_name.setText(parts[0]);
            holder.tv_sensor_name.setTag(parts[1]);
        }
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION is skipped because the row may be in the middle of removal when tapped.
            if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * Selection lives only in this adapter, and a full refresh makes sure both the old and the new
     * row are rebound.
     */
    public void setSelectedPosition(int position) {
        // 更新选中的位置
        selectedPosition = position;
        Log.i("aaaa", "setSelectedPosition = " + selectedPosition);
        notifyDataSetChanged(); // 刷新适配器
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_sensor_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_sensor_name = itemView.findViewById(R.id.tv_sensor_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
