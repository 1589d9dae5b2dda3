/*
 * Backs a single-choice list where each row shows a label and a check mark on the chosen entry. It
 * runs in one of two modes fixed at construction: type 0 reads maps from list, and any other type
 * reads SelectDetailBean items from ls_service. getCount, getItem and getView all pick the list by
 * that same test. Selection state lives in the items themselves, so the caller changes it there
 * and then redraws the list.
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
import com.rennero.ipcam.android.beans_new.SelectDetailBean;

import java.util.List;
import java.util.Map;

public class SelectSoundAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Used only when type is not 0; in type 0 it stays null, as list does in the other mode.
	 */
	List<SelectDetailBean> ls_service;
	/**
	 * Both constructors overwrite this, so -1 is never seen after construction; 0 means map mode.
	 */
	private int type = -1;

	public SelectSoundAdapter(Context mycontext, List<Map<String, Object>> list) {
		this.context = mycontext;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		type = 0;
	}

	/**
	 * type picks the row style; 3 adds the secondary line, and every other non-zero value shows
	 * only the bean description and check mark.
	 */
	public SelectSoundAdapter(Context mycontext, List<SelectDetailBean> ls, int type) {
		this.context = mycontext;
		this.ls_service = ls;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (type == 0) {
			count = list.size();
		} else {
			count = ls_service.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (type == 0) {
			obj = list.get(position);
		} else {
			obj = ls_service.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holder = null;
		// Child views are looked up once per inflated row and cached in its tag; recycled rows
		// reuse them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_sound_item, null);
			holder = new HoldView();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_sound);
			holder.tv_small = (TextView) convertView.findViewById(R.id.tv_sound_small);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_sound);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}
		if (type == 0) {
			Map<String, Object> map = list.get(position);
			if (map != null) {
				// Each map needs "soundName" and "select" keys; both values go through toString,
				// so they may be of any type.
				holder.tv.setText(map.get("soundName").toString());
				String isSelect = map.get("select").toString();
				// Only the exact string "1" shows the check: an Integer 1 or the string "1" counts
				// as selected, while "0" or "true" does not.
				if (isSelect != null && "1".equals(isSelect)) {
					holder.iv.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the check mark's space, so labels line up whether or not a
					// row is chosen.
					holder.iv.setVisibility(View.INVISIBLE);
				}
			}
		} else if (type == 2) {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 3) {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			// Only this mode makes the secondary text visible and fills it from getDes_small; the
			// other modes leave it as the layout defines it.
			holder.tv_small.setVisibility(View.VISIBLE);
			holder.tv_small.setText(shopCarBean.getDes_small());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 4) {
			// Types 4 to 9 and the final branch draw rows exactly as type 2 does.
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 5) {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 6) {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 7) {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 8) {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else if (type == 9) {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		} else {
			SelectDetailBean shopCarBean = ls_service.get(position);
			holder.tv.setText(shopCarBean.getDes());
			if (shopCarBean.isCheck()) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class HoldView {
		private TextView tv;
		private TextView tv_small;
		private ImageView iv;
	}

}
