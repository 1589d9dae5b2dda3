/*
 * Shows each device bean's name and did in a list and reports a tapped row's did to an
 * OnItemClickListener. The list is held by reference and no notify method is offered here, so
 * callers notify after changing it.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.deviceBean;

import java.util.ArrayList;

/**
 * 在线客服设备列表适配器
 */
public class OCSDeviceAdapter extends RecyclerView.Adapter<OCSDeviceAdapter.ViewHolder> {

    private ArrayList<deviceBean> hostList;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OCSDeviceAdapter(Context c, ArrayList<deviceBean> ls) {
        this.hostList = ls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_service_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        deviceBean deviceBean = hostList.get(position);
        String did = deviceBean.did;
        holder.tv_dev_name.setText(deviceBean.name);
        holder.tv_dev_did.setText(deviceBean.did);
        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(did);
            }
        });
    }

    @Override
    public int getItemCount() {
        // hostList is dereferenced without a check, so it must be non-null.
        return hostList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dev_name;
        TextView tv_dev_did;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_dev_name = (TextView) itemView.findViewById(R.id.tv_dev_name);
            tv_dev_did = (TextView) itemView.findViewById(R.id.tv_dev_did);
        }
    }

    // 定义点击事件接口
    public interface OnItemClickListener {
        void onItemClick(String did);
    }
}
