/*
 * Backs a list view of timer plans: each row shows a plan's start and end as a time range with a
 * delete button. Taps on the row or on the button are passed, with the row position, to an
 * IPlanListener. The caller owns the plan list, and notifylistchange swaps in a new one and
 * redraws. The listener can be set at any time because the click handlers read it only when
 * tapped.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.ArrayList;

/**
 * 时间计划列表
 */
public class PlanListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Only the reference is stored, so edits the caller makes to this list show up on the next
	 * redraw.
	 */
	private ArrayList<IoCmd.stTimerPlan> list;
	private IPlanListener iPlanListener;

	public PlanListAdapter(Context context, ArrayList<IoCmd.stTimerPlan> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setiPlanListener(IPlanListener iPlanListener) {
		this. iPlanListener=iPlanListener;
	}

	public void notifylistchange(ArrayList<IoCmd.stTimerPlan> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public ArrayList<IoCmd.stTimerPlan> getList() {
		return list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holder = null;
		// Rows are reused: the child views are looked up once, kept in a HoldView tag, and read
		// back for recycled rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_plan_list, null);
			holder = new HoldView();
			holder.plan_recode = (LinearLayout) convertView
					.findViewById(R.id.plan_recode);
			holder.tv_recode_time = (TextView) convertView
					.findViewById(R.id.tv_recode_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

			holder.ib_delete = (ImageButton) convertView
					.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}

		Log.i("aaaaa", "list position:" + position);
		IoCmd.stTimerPlan splan = list.get(position);
		// Each field is zero-padded to two digits, e.g. starthour 8, startminute 5, endhour 17,
		// endminute 30 gives "08:05-17:30".
		holder.tv_recode_time.setText(String.format("%02d:%02d-%02d:%02d",
				splan.starthour,
				splan.startminute,
				splan.endhour,
				splan.endminute));

		// Listeners are set again on every bind because they capture position; a recycled row
		// would otherwise report the position it was first built for.
		holder.ib_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iPlanListener != null) {
					iPlanListener.PlanListDelete(position);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iPlanListener != null) {
					iPlanListener.PlanListClick(position);
				}else {
					IoCmd.showMesg(context,"iPlayRecodeListener is null");
				}
			}
		});
		return convertView;
	}

	private class HoldView {
		private LinearLayout plan_recode;
		private TextView tv_recode_time;
		private TextView tv_type;
		private ImageButton ib_delete;
	}

	/**
	 * Both methods receive the adapter position, which indexes the list currently held by the
	 * adapter.
	 */
	public interface IPlanListener {
		void PlanListDelete(int position);
		void PlanListClick(int position);
	}
}
