/*
 * Backs a list of time zone choices held as string maps, showing each map's "timezoom" text with a
 * check mark on rows whose "select" value is "1".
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

public class SelectTimeZoomAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	/**
	 * Sets neither list nor inflater, both of which getCount and getView read.
	 */
	public SelectTimeZoomAdapter(){

	}
	public SelectTimeZoomAdapter(Context mycontext, List<Map<String, String>> list) {
		this.context = mycontext;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		HoldView holder = null;
		// The row's views are found once and cached in its tag, so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_timezoom_item, null);
			holder = new HoldView();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_timezoom);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_timezone);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}

		// A null map leaves a recycled row showing whatever it held before.
		Map<String, String> map = list.get(position);
		if(map!=null){
			holder.tvTime.setText(map.get("timezoom").toString());
			String isSelect=map.get("select").toString();
			// Any value other than "1", such as "0", hides the check mark while keeping its space.
			if(isSelect!=null&&"1".equals(isSelect)){
				holder.iv.setVisibility(View.VISIBLE);
			}else{
				holder.iv.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class HoldView {
		private TextView tvTime;
		private TextView tvCity;
		private ImageView iv;
	}

}
