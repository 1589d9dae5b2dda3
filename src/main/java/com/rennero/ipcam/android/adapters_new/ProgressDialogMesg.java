/*
 * Shows a centred progress dialog with an optional message and a seconds countdown that closes the
 * dialog at zero. The countdown runs on a Handler: onCreate puts the start value in tv_time and
 * posts the first message. Each message reads the number back from that text, lowers it and posts
 * again a second later. dismiss and setOnDismissListener remove queued messages so the countdown
 * stops once the dialog is gone.
 */
package com.rennero.ipcam.android.adapters_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

/**
 * 进度框
 */
public class ProgressDialogMesg extends ProgressDialog {
	private Context ctx;
	private String massage;
	private boolean cancelable;
	private TextView tv_time;
	/**
	 * Seconds before the dialog closes itself; zero or less hides the counter and posts no
	 * countdown.
	 */
	private int loadingTime=13;
	/**
	 * Bound to the looper of the thread that builds the dialog. With loadingTime 3, the first
	 * message arrives at once and shows 2, then 1 and 0 follow a second apart. The message after
	 * 0, about three seconds after showing, dismisses the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (tv_time != null) {
				int time = Integer.parseInt(tv_time.getText().toString());
				if (time > 0) {
					time--;
					tv_time.setText(String.valueOf(time));
					sendMessageDelayed(handler.obtainMessage(0), 1000);
				} else {
					try {
						if (ProgressDialogMesg.this.isShowing()) {
							ProgressDialogMesg.this.dismiss();
							removeMessages(0);
						}
					} catch (Exception o) {
						o.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Keeps the field default of 13 seconds, and cancelable stays false, so back cannot cancel it.
	 */
	public ProgressDialogMesg(Context context) {
		super(context, R.style.LodingDialog);
		// No message is stored, so onCreate hides the message text.
		this.ctx = context;
	}

	public ProgressDialogMesg(Context context, String mesg,boolean cancelable) {
		super(context, R.style.LodingDialog);
		this.ctx = context;
		this.massage = mesg;
		this.cancelable = cancelable;
		loadingTime=13;
	}

	public ProgressDialogMesg(Context context, String mesg,boolean cancelable,int time) {
		super(context, R.style.LodingDialog);
		this.ctx = context;
		this.massage = mesg;
		this.cancelable = cancelable;
		loadingTime=time;
	}

	public ProgressDialogMesg(Context context,boolean cancelable) {
		super(context, R.style.LodingDialog);
		this.ctx = context;
		this.cancelable = cancelable;
		loadingTime=13;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.progressdialog_mesg);

		getWindow().setGravity(Gravity.CENTER);
		// The back key follows the constructor flag, but touches outside the dialog never cancel
		// it.
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		TextView string_txt = (TextView) findViewById(R.id.tv_loading_mesg);
		tv_time= (TextView) findViewById(R.id.tv_loading_time);
		if(loadingTime>0){
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(String.valueOf(loadingTime));
			handler.sendMessage(handler.obtainMessage(0));
		}else {
			tv_time.setVisibility(View.GONE);
			// Keeps the counter text a parseable number even though no countdown runs.
			tv_time.setText("0");
		}
		// A null or empty message hides the text but keeps its space.
		if (massage == null || "".equals(massage)) {
			string_txt.setVisibility(View.INVISIBLE);
		} else {
			string_txt.setVisibility(View.VISIBLE);
			string_txt.setText(massage);
		}
	}



	@Override
	public void dismiss() {
		if(isShowing())
		{
			try{
				super.dismiss();
			}catch (Exception o){
				o.printStackTrace();
			}
			// Removing pending ticks here stops the countdown when the dialog is closed early;
			// nothing happens if it is not showing.
			handler.removeMessages(0);
		}
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
		if (!isShowing()) {
			handler.removeMessages(0);
		}
	}
}
