/*
 * Backs a list of Wi-Fi access points given as IoCmd.SWifiAp entries. Each row shows the network
 * name, a signal-strength icon, a lock icon and a state icon, all chosen from the entry's numeric
 * fields.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.List;

public class WifiSettingAdapter extends BaseAdapter {

	private List<IoCmd.SWifiAp> list;
	private Context mContext;
	
	public WifiSettingAdapter(Context context, List<IoCmd.SWifiAp> list) {
		this.mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhodler hodler = null;
		// Rows are inflated without a parent, and their views are cached in a Viewhodler tag for
		// reuse.
		if (convertView == null) {
			hodler = new Viewhodler();
			convertView = View.inflate(mContext, R.layout.wifi_list_item, null);
			hodler.tv_wifi_name = (TextView) convertView .findViewById(R.id.tv_wifi_name);
			hodler.iv_wifi_signle = (ImageView) convertView.findViewById(R.id.iv_wifi_signle);
			hodler.iv_wifi_lock = (ImageView) convertView.findViewById(R.id.iv_wifi_lock);
			hodler.iv_wifi_state = (ImageView) convertView.findViewById(R.id.iv_wifi_state);
			convertView.setTag(hodler);
		} else {
			hodler = (Viewhodler) convertView.getTag();
		}
		IoCmd.SWifiAp wifiBean = list.get(position);
		int signal = wifiBean.signal;
		int status = wifiBean.status;
		int enctype = wifiBean.enctype;
		String wifi_name = IoCmd.getString(wifiBean.ssid);
		hodler.tv_wifi_name.setText(wifi_name);

		// Status 1 or 3 shows the state icon; for other values GONE removes its space.
		if (status == 1 || status == 3) {
			hodler.iv_wifi_state.setVisibility(View.VISIBLE);
		}else {
			hodler.iv_wifi_state.setVisibility(View.GONE);
		}

		// enctype below 2 hides the lock; INVISIBLE keeps its space so names stay aligned.
		if (enctype<2) {
			hodler.iv_wifi_lock.setVisibility(View.INVISIBLE);
		} else {
			hodler.iv_wifi_lock.setVisibility(View.VISIBLE);
		}
		
		// Signal maps to four levels: 0, 1 to 33, 34 to 66, and 67 or more; e.g. 50 gives
		// wifi_signle_2. A negative value matches no branch, so a recycled row keeps its previous
		// icon.
		if (signal == 0) {
			hodler.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_0);
		} else if (signal > 0 && signal < 34) {
			hodler.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_1);
		} else if (signal >= 34 && signal < 67) {
			hodler.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_2);
		} else if (signal >= 67) {
			hodler.iv_wifi_signle.setImageResource(R.mipmap.wifi_signle_3);
		}
		return convertView;
	}


	static class Viewhodler {
		TextView tv_wifi_name;
		ImageView iv_wifi_signle, iv_wifi_lock, iv_wifi_state;
	}
}
