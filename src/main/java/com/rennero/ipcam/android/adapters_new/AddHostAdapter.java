/*
 * Lists either scanned host Wi-Fi results or Bluetooth devices in one row layout, chosen once by
 * the type field set in the constructor. getCount, getItem and getView each read the host list
 * when type is 1 and the Bluetooth list otherwise. Row clicks go to the two abstract callbacks, so
 * a concrete subclass decides what picking a host or device does. notifyall swaps in a new
 * Bluetooth list and redraws.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.BluetoothBean;
import com.rennero.ipcam.android.device.adddevice.HiWifiSearchResult;

import java.util.List;
import java.util.Random;

public abstract class AddHostAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<HiWifiSearchResult> hostList;
    private List<BluetoothBean> bluetoochList;
    /**
     * Four point images; setTextViewLeftImage picks an index from 0 to 3, so this array must keep
     * at least four entries.
     */
    private int[] pointArr = {R.mipmap.add_point1, R.mipmap.add_point2, R.mipmap.add_point3, R.mipmap.add_point4};
    private int type = 0;  //type=1 代表host wifi    type=2 代表蓝牙

    /**
     * The Bluetooth constructor always sets type 2, so only bluetoochList is read and hostList
     * stays null.
     */
    public AddHostAdapter(Context context, List<BluetoothBean> bluetoochList) {
        type = 2;
        this.bluetoochList = bluetoochList;
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With type 1 the list passed here drives every method; any other value makes every method
     * read bluetoochList instead, which this constructor does not set.
     */
    public AddHostAdapter(Context context, List<HiWifiSearchResult> hostWifiList, int type) {
        this.hostList = hostWifiList;
        mContext = context;
        this.type = type;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the Bluetooth list and redraws, so getCount then reports the new size; the host
     * list has no matching method.
     */
    public void notifyall(List<BluetoothBean> bluetoochList) {
        this.bluetoochList = bluetoochList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (type == 1) {
            return hostList.size();
        } else {
            return bluetoochList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (type == 1) {
            return hostList.get(position);
        } else {
            return bluetoochList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder kept in the tag
        // spares repeated findViewById calls on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_host_cam_item, null);
            holder = new ViewHolder();
            holder.tv_sensor_name = (TextView) convertView.findViewById(R.id.tv_sensor_name);
            holder.tv_add_flag = (TextView) convertView.findViewById(R.id.tv_add_flag);
            holder.tv_sensor_ip = (TextView) convertView.findViewById(R.id.tv_sensor_ip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if ( type == 1) {
            final HiWifiSearchResult hostWifi = hostList.get(position);
            holder.tv_sensor_name.setText(hostWifi.getUID());
            holder.tv_sensor_ip.setText(hostWifi.getIP());
            // The add flag is set both ways because a recycled row may still show the flag of an
            // earlier host.
            if (hostWifi.isAdd()) {
                holder.tv_add_flag.setVisibility(View.VISIBLE);
            } else {
                holder.tv_add_flag.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind, so a recycled row calls back with the item it
            // shows now, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickHost(hostWifi);
                }
            });
        } else {
            final BluetoothBean device = bluetoochList.get(position);
            holder.tv_sensor_name.setText(device.getName());
            // Bluetooth rows never show the add flag, and the IP text view is left as it was.
            holder.tv_add_flag.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickBluetooch(device);
                }
            });
        }
        return convertView;
    }

    protected abstract void onItemClickBluetooch(BluetoothBean device);

    protected abstract void onItemClickHost(HiWifiSearchResult hostWifi);


    public final class ViewHolder {
        public TextView tv_sensor_name;
        public TextView tv_sensor_ip;
        public TextView tv_add_flag;
    }

    /**
     * Puts a randomly chosen point image at the left of the given text view and centers its text.
     */
    public void setTextViewLeftImage(TextView tv) {
        int postion = new Random().nextInt(4);
        Resources res = mContext.getResources();
        Drawable img_off = res.getDrawable(pointArr[postion]);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; with empty bounds nothing would be drawn.
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        tv.setGravity(Gravity.CENTER);
        tv.setCompoundDrawables(img_off, null, null, null);
    }
}
