/*
 * Shows a camera's recorded events for one day as a list. The user can filter them by type, pick
 * another day, play them, download them to local storage and delete local copies. onCreate finds
 * the device bean from the "_did" extra and calls getMonthFlag, whose per-day flags (handler case
 * 1288) pick the last day with records. getRecodeListforday and pulltorefresh then send
 * time-window list requests, and each 793 reply is parsed, deduplicated into the static list,
 * paged by searchpageindex, sorted newest first and filtered by showtype into the adapter.
 * IpCamManager callbacks become Message objects for two main-looper handlers: handler for
 * connection states and command replies, and mDownHandler for download progress, end and stop.
 * Only one download runs at a time, tracked by isDownLoading and the row index temp_postion, and
 * the static adapter also backs the static getters at the end.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freeman.ipcam.lib.control.CMD_Head;
import com.freeman.ipcam.lib.control.IpCamInterFace;
import com.freeman.ipcam.lib.control.IpCamManager;
import com.freeman.ipcam.lib.control.LanSearchData;
import com.freeman.ipcam.lib.control.P2p_Action_Response;
import com.freeman.ipcam.lib.control.Ret_Cmd;
import com.freeman.ipcam.lib.intface.DownloadRecodeInterface;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.DialogInputSomethingMesg;
import com.rennero.ipcam.android.adapters_new.DialogMesg;
import com.rennero.ipcam.android.adapters_new.EventList00Adapter;
import com.rennero.ipcam.android.adapters_new.ProgressDialogMesg;
import com.rennero.ipcam.android.adapters_new.SensorPopWinAdapter;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DataTransUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.PermissionUtils;
import com.rennero.ipcam.android.commutil.TransformUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.device.album.VideoPalyActivity;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SAvEvent;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SIoctrlDownloadFileReq;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SIoctrlGetEverydayExistedRecordFlagReq;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SIoctrlStopDownloadFileReq;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SLOGINReq;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.SMsgAVIoctrlListEventReq;
import com.rennero.ipcam.android.p2p_cmd.IoCmd.STimeDay;
import com.rennero.ipcam.android.thirds.database.DatabaseHelper;
import com.rennero.ipcam.android.thirds.pulltorefresh.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件列表
 * 
 */
public class EventList00Activity extends AppCompatActivity implements IpCamInterFace,View.OnClickListener, XListView.IXListViewListener,EventList00Adapter.IPlayRecodeListener, DownloadRecodeInterface {


	/**
	 * Device id from the "_did" extra; every CMD_Head is addressed to it, and it prefixes the
	 * shared-preference keys DID + "_" + event seconds that record downloaded files.
	 */
	private String DID;

	private IpCamManager m_IpCamManager;

	/**
	 * Day being listed; the 1288 case keeps its first seven characters as the month part and
	 * appends "-" plus a two-digit day, so day 7 becomes "...-07".
	 */
	public String queryDate;
	/**
	 * Filter labels, each followed by a comma and the showtype value it selects (0, 1 or 2).
	 */
	private List<String> strList = new ArrayList<String>();
	private SensorPopWinAdapter sensorPopWinAdapter;
	private PopupWindow popupWindow;
	private TextView tv_title;
	private RecyclerView rv_popwin_list;
	/**
	 * Popup content, inflated once in onCreate and reused every time showPopwindow builds a new
	 * PopupWindow.
	 */
	private View view;

	/**当月日期每天是否有录像数据标记数组，0没录像文件，1有录像*/
	private byte[] flag = new byte[32];//一次最多显示一个月的日期 31天+CMD


	private RecyclerView ls_event;

	/**
	 * Static so the static getters can reach it; it holds whatever list is currently shown, either
	 * the full list or a filtered copy, and temp_postion and play positions index into that list.
	 */
	private static EventList00Adapter adapter;

	/**
	 * Static accumulator of every event found for queryDate across all searched windows; it is
	 * cleared when the day changes and in onDestroy, and duplicates are kept out by comparing
	 * utctime bytes.
	 */
	private static ArrayList<SAvEvent> list = new ArrayList<SAvEvent>();
	/**
	 * Set to 23:59:59 of the queried day; Calendar.set with six fields leaves the millisecond
	 * field at the value taken from Calendar.getInstance(). Each search window is measured back
	 * from this instant.
	 */
	private Calendar beginTime;
	/**
	 * Window length in hours; with 24 the day has 24 / 24 = 1 window, so searchpageindex can only
	 * reach 1.
	 */
	private int searchhour = 24;//按24小时为单位查询
	/**
	 * Number of windows counted back from the end of the day; the 793 case keeps events whose hour
	 * is at least 24 - searchpageindex * searchhour, which with index 1 and 24 hours means hour >=
	 * 0.
	 */
	private int searchpageindex = 0;
	private TextView tv_search_date;
	private ProgressDialogMesg progress_dialog;

	/**
	 * Type 1 keeps rows whose event is 1; type 2 keeps rows whose event is 0.
	 */
	private int showtype = 0;//文件筛选类型：0-全部，1-告警，2-定时
	/**
	 * Index into adapter.getList() of the row being downloaded, not into list; OnDownLoadStart
	 * refuses a second download while it is not -1.
	 */
	public static int temp_postion = -1;//记录点击行的position
	/**
	 * While true, play, back, the date picker and playDownLoad only show a message.
	 */
	private Boolean isDownLoading = false;
	/**
	 * Total file size from the 33069 reply; onDownloadSaving uses it to fill the row's progress
	 * bar.
	 */
	public long down_load_len;
	/**
	 * Shared device bean looked up by DID; its online field gates every request through
	 * checkHostState.
	 */
	private deviceBean hostDevBean;






	/**
	 * Both the manager and the device bean must exist before any view is bound; otherwise the
	 * screen closes at once. The last steps start the load with getMonthFlag and route back
	 * presses through back().
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list00_activity);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Starts with no windows searched; getRecodeListforday sets the real value once a day is
		// chosen.
		searchpageindex = 0;

		Intent intent = getIntent();
		if (intent != null) {
			DID = intent.getStringExtra("_did");
			// Returns null when no host matches DID, which makes the check below finish the
			// activity.
			hostDevBean = HostFragment.getHost(DID);
		}

		Util.isfromFilelist = true;



		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		m_IpCamManager = IpCamManager.getInstance();
		// Returning here skips setupBackInterceptor and all view setup.
		if (m_IpCamManager == null || hostDevBean == null) {
			IoCmd.showMesg(EventList00Activity.this,getString(R.string.init_fail));
			finish();
			return;
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Must come before initStringList, which attaches its adapter to rv_popwin_list from this
		// view.
		view = View.inflate(this, R.layout.popwindowlayout, null);
		rv_popwin_list = (RecyclerView) view.findViewById(R.id.rv_popwin_list);
		initStringList();
		tv_title.setText(R.string.file_list);
		tv_title.setOnClickListener(this);


		ls_event = (RecyclerView) findViewById(R.id.ls_event);
		tv_search_date = (TextView) findViewById(R.id.tv_search_date);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		ls_event.setLayoutManager(layoutManager);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		// The new adapter replaces the static one, so the static getters read this instance's
		// rows.
		adapter = new EventList00Adapter(this, list);
		adapter.setPlayRecodeListener(this);
		ls_event.setAdapter(adapter);


		// Starts at today; getMonthFlag uses its year and month, and the 1288 reply may move it to
		// the last day that has records.
		queryDate = DateUtils.getCurrentDay();
		tv_search_date.setText(queryDate);

		getMonthFlag();

		setupBackInterceptor();
	}

	/**
	 * Sends the system back action through back(), so a running download keeps the user on this
	 * screen.
	 */
	private void setupBackInterceptor() {
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				back();
			}
		});
	}


	/**
	 * During a download this only warns and stays; otherwise it stops any fling in the popup list
	 * and closes.
	 */
	private void back() {
		if (isDownLoading) {
			IoCmd.showMesg(EventList00Activity.this, getString(R.string.recode_stop_downloading));
		} else {
			rv_popwin_list.stopScroll();
			finish();
		}
	}

	protected void onPause() {
		super.onPause();
	}


	/**
	 * Leaving the screen cancels a running download: the stop is sent, then the row is returned to
	 * its not-downloaded state. The same reset is repeated in DOWN_STOP_CODE and in the disconnect
	 * case.
	 */
	protected void onStop() {
		super.onStop();

		if (isDownLoading) {
			stopDownLoading();
			if (temp_postion != -1) {
				adapter.getList().get(temp_postion).download_status = 0;
				adapter.getList().get(temp_postion).event_file_download_size = 0;
				adapter.getList().get(temp_postion).event_file_all_size = 0;
				adapter.getList().get(temp_postion).event_file_download_path = null;
				adapter.notifyItemChanged(temp_postion);
				temp_postion = -1;
			}
		}
	}


	/**
	 * list is static and would otherwise keep this day's rows for the next instance.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (list != null && !list.isEmpty()) {
			list.clear();
			Log.i("aaaa", "file list onDestroy list clear");
		}
	}

	/**
	 * Handles the reply of SelectDayActivity started with request code 200. The 32 flag bytes are
	 * copied back even when the day is unchanged or the host is offline, so tempflag must hold at
	 * least 32 bytes or arraycopy throws.
	 */
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null && !data.getExtras().getString("date").equals("")) {
			String result = data.getExtras().getString("date");
			byte[] tempflag = data.getByteArrayExtra("flag");
			if (tempflag != null) {
				System.arraycopy(tempflag, 0, flag, 0, 32);
			}

			Log.i("aaaa", "curtime:" + queryDate + "--seltime:" + result + "--");
			// Picking the day already shown triggers no new request.
			if (queryDate.equals(result)) {
				return;
			}
			// If the host is not connected, queryDate and the list stay as they were.
			if (checkHostState(this,hostDevBean)) {
				queryDate = result;
				tv_search_date.setText(queryDate);
				progress_dialog = new ProgressDialogMesg(EventList00Activity.this, getString(R.string.dialog_loading), false, 30);
				progress_dialog .show();
				if (list.size() > 0) {
					list.clear();
					adapter.notifylistchange(list);
				}
				// Starts a fresh search from the picked day of the month.
				getRecodeListforday(DateUtils.getDay(queryDate));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 初始化item文件
	public void initStringList() {
		// The ",0", ",1" and ",2" suffixes match the showtype values handled in showPopwindow and
		// the 793 case.
		strList.add(getString(R.string.event_list00_all)+",0");
		strList.add(getString(R.string.recode_alarm)+",1");
		strList.add(getString(R.string.recode_setting_all_time)+",2");

		sensorPopWinAdapter = new SensorPopWinAdapter(this, strList, 1);
		rv_popwin_list.setAdapter(sensorPopWinAdapter);

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on every resume so command and download callbacks come back to this
		// activity after another screen has been in front.
		m_IpCamManager.setIpCamInterFace(this);
		m_IpCamManager.setDownloadRecodeInterface(DID,this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_eventlist00, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The only menu action opens the day picker, and only when no download runs and the host
		// is connected.
		switch (item.getItemId()) {
		case R.id.action_ok:
			if (isDownLoading) {
				IoCmd.showMesg(EventList00Activity.this, getString(R.string.recode_downloading));
			} else if (checkHostState(this,hostDevBean)) {
				searchDayBtDayBtMethod();
			}
			break;
		default:
			break;
		}
		return true;
	}



	/**
	 * Asks the device which days of queryDate's month have records. Calendar.MONTH is zero-based,
	 * so for March it gives 2 and the request carries 3. The progress dialog shown here is closed
	 * by the 1288 case, by the 793 case or on error.
	 */
	private void getMonthFlag() {
		if (checkHostState(this,hostDevBean)) {
			progress_dialog = new ProgressDialogMesg(EventList00Activity.this, getString(R.string.dialog_loading), false, 30);
			progress_dialog .show();

			byte[] buff = SIoctrlGetEverydayExistedRecordFlagReq.createBuff(1,DateUtils.ConverToCalendar(queryDate).get(Calendar.YEAR),DateUtils.ConverToCalendar(queryDate).get(Calendar.MONTH)+1,0);

			CMD_Head cmd = new CMD_Head(DID, 0, 1287, buff);
			this.m_IpCamManager.sendCmd(cmd);
		}
	}




	/**
	 * Passes the current day flags, device id and selected day to SelectDayActivity; its answer
	 * arrives in onActivityResult with request code 200.
	 */
	private void searchDayBtDayBtMethod() {
		Intent intent = new Intent(this, SelectDayActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("_did", DID);
		intent.putExtra("selday", queryDate);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 200);
	}

	/**
	 * Sends the first list request for a day. For today searchpageindex = 24 / searchhour - hour /
	 * searchhour; at 14:00 that is 1 - 0 = 1, and any hour from 0 to 23 gives 1 with a 24-hour
	 * window. Other days start at 1 as well.
	 */
	public void getRecodeListforday(int day) {

		if (checkHostState(this,hostDevBean)) {
			if (queryDate.equals(DateUtils.getCurrentDay())) {
				int hour = DateUtils.getCurrentHour();
				searchpageindex = (24 / searchhour) - (hour / searchhour);
				beginTime = Calendar.getInstance();
				beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
				Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - (long) searchpageindex * searchhour * 3600 * 1000)
						+ "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));


				// With index 1 and 24 hours, the first time is beginTime - 24 h + 1 s, which is
				// 00:00:00 of the day. The second is beginTime - (24 - 4) h, which is 03:59:59 of
				// the same day.
				byte[] cmddata = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch, beginTime.getTimeInMillis() - (long) searchpageindex * searchhour * 3600 * 1000 + 1000, beginTime.getTimeInMillis() - (searchpageindex * searchhour - 4) * 3600 * 1000, (byte) 0, (byte) 0);
				CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
				// 发送命令
				this.m_IpCamManager.sendCmd(cmd_head);

			} else {
				// Past days begin with the window nearest the end of the day.
				searchpageindex = 1;
				beginTime = Calendar.getInstance();
				beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
				Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000)
						+ "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));
				byte[] cmddata = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch, beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000 + 1000, beginTime.getTimeInMillis() - (searchpageindex * searchhour - 4) * 3600 * 1000, (byte) 0, (byte) 0);
				CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
				// 发送命令
				this.m_IpCamManager.sendCmd(cmd_head);
			}
		}
	}

	/**
	 * Repeats the list request with the current searchpageindex without resetting it; callers
	 * raise the index first. Both branches build the same command.
	 */
	public void pulltorefresh(int day) {
		if (checkHostState(this,hostDevBean)) {
			if (DateUtils.getDay(queryDate) == day) {
				DateUtils.getCurrentHour();
				beginTime = Calendar.getInstance();
				beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
				Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000)
						+ "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));
				byte[] cmddata = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch, beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000 + 1000, beginTime.getTimeInMillis() - (searchpageindex * searchhour - 4) * 3600 * 1000, (byte) 0, (byte) 0);
				CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
				// 发送命令
				this.m_IpCamManager.sendCmd(cmd_head);
			} else {
				beginTime = Calendar.getInstance();
				beginTime.set(DateUtils.getYear(queryDate), DateUtils.getMonth(queryDate) - 1, day, 23, 59, 59);
				Log.i("aaaa", "searchpageindex:" + searchpageindex + "startTime:" + beginTime.getTime() + "=" + (beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000)
						+ "-->" + (beginTime.getTimeInMillis() - (searchpageindex * searchhour - 3) * 3600 * 1000));
				byte[] cmddata = SMsgAVIoctrlListEventReq.parseConent(hostDevBean.ch, beginTime.getTimeInMillis() - searchpageindex * searchhour * 3600 * 1000 + 1000, beginTime.getTimeInMillis() - (searchpageindex * searchhour - 4) * 3600 * 1000, (byte) 0, (byte) 0);
				CMD_Head cmd_head = new CMD_Head(DID, 0, 792, cmddata);
				// 发送命令
				this.m_IpCamManager.sendCmd(cmd_head);
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Stores the byte count on the row and redraws only that row.
	 */
	private void updateProcessBar(int temp_postion,int currentSize) {
		adapter.getList().get(temp_postion).event_file_download_size = currentSize;

		adapter.notifyItemChanged(temp_postion);

	}


	/**
	 * Requests the next older window only while one remains; with 24-hour windows the index is
	 * already 1 after the first request, so this only logs.
	 */
	@Override
	public void onLoadMore() {

		if (searchpageindex < (24 / searchhour))
		{
			searchpageindex++;
			pulltorefresh(DateUtils.getDay(queryDate));
		}else
		{
			Log.i("aaaa","nodata searchpageindex:"+searchpageindex);
		}
	}

	/**
	 * Maps online states: 2 connected returns true, 1 connecting and 0 disconnected show a
	 * message, and 3 asks for a new password. Any other value, such as 5 set after a login refused
	 * with result 3, returns false without a message.
	 */
	public boolean checkHostState(Context context,deviceBean host)
	{
		if (host == null)
		{
			return false;
		}
		else if (host.online == 2) {
			return true;
		} else if (host.online == 1) {
			IoCmd.showMesg(context, context.getString(R.string.connstus_connecting));
			return false;
		}else if (host.online == 3) {

			final DialogInputSomethingMesg dialogInputSomethingMesg = new DialogInputSomethingMesg();
			dialogInputSomethingMesg.showDialog(context, context.getString(R.string.host_input_correct_pwd),context.getString(R.string.cancel),context.getString(R.string.ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							dialogInputSomethingMesg.dismissDialog();

						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialogInputSomethingMesg.dismissDialog();
							String pwd = dialogInputSomethingMesg.getInputVal();

							// The typed password is stored on the shared bean before connect, so a
							// later login sends it; the outcome comes back through onConnect.
							host.pw = pwd;

							m_IpCamManager.connect(host.did, host.pw);
						}
					});
			return false;
		}

		else if (host.online == 0) {
			IoCmd.showMesg(context, context.getString(R.string.connstus_disconnect));
			return false;
		}

		return false;
	}

	@Override
	public void onConnect(P2p_Action_Response p2p_action_response) {
		if (p2p_action_response != null) {
			String did = p2p_action_response.did;

				Bundle bundle = new Bundle();
				bundle.putString("did", did);
				bundle.putByteArray("resp", null);

				Message message = handler.obtainMessage();
				message.what = p2p_action_response.ret_Connect;
				message.setData(bundle);
				handler.sendMessage(message);

		}
	}



	@Override
	public void onCmdOut(P2p_Action_Response p2p_action_response) {
	}

	/**
	 * Forwards each incoming command to handler on the main looper, keyed by its first ioCtrlType,
	 * so replies can update views.
	 */
	@Override
	public void onCmdIn(P2p_Action_Response p2p_action_response) {
		if (p2p_action_response != null) {
			Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
			byte[] resp_data = ret_cmd.data;
			int[] cmd_id = ret_cmd.ioCtrlType;

			String did = p2p_action_response.did;

			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", resp_data);

			Message message = handler.obtainMessage();
			message.what = cmd_id[0];
			message.setData(bundle);
			handler.sendMessage(message);
		}

	}

	@Override
	public void onVideo(P2p_Action_Response p2p_action_response) {
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> arrayList) {
	}

	/**
	 * 展示popwindow
	 */
	private void showPopwindow() {
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take the first outside tap or back press.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background together with setOutsideTouchable lets a touch outside close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is treated as 150dp wide and shifted left by half the difference; for a 200 px
		// title and 450 px (150dp at 3x) the x offset is -(450 - 200) / 2 = -125.
		int title_width = tv_title.getWidth();
		int parent_width = DateUtils.dip2px(this, 150);
		// 在标题下方居中显示
		popupWindow.showAsDropDown(tv_title, -(parent_width - title_width) / 2, 0);

		// The listener is set again on each show; it reads the chosen row's text and tag straight
		// from its view.
		sensorPopWinAdapter.setOnItemClickListener(new SensorPopWinAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				TextView tv = (TextView) rv_popwin_list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_sensor_name);
				tv_title.setText(tv.getText().toString());
				if (popupWindow != null) {
					popupWindow.dismiss();

				} else {
					return;
				}
				// The type is parsed from the tag of the clicked row's text view.
				int type = Integer.parseInt(tv.getTag().toString());
				// Choosing the filter already shown does nothing while a download runs; any other
				// choice still rebuilds the shown list.
				if (type == showtype && isDownLoading == true)
				{
					return;
				}

				showtype = type;

				// The title changes even when the list is empty, and then nothing else happens.
				if (type == 0) {
					if (list == null || list.isEmpty()) {
						return;
					}
					adapter.notifylistchange(list);
				} else {

					if (list == null || list.isEmpty()) {
						return;
					}
					// After this call, adapter positions refer to the filtered copy, not to list.
					ArrayList<SAvEvent> templist = new ArrayList<>();
					for (SAvEvent event : list) {
						if (type == 1) {
							if (event.event == 1) {
								templist.add(event);
							}
						} else {
							if (event.event == 0) {
								templist.add(event);
							}
						}
					}

					adapter.notifylistchange(templist);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			showPopwindow();
			break;
		}

	}



	/**
	 * position indexes the shown list. Rows with no local path open PlayRecordActivity with the
	 * event time bytes, index and event type; rows with a path open VideoPalyActivity on the saved
	 * file.
	 */
	@Override
	public void play(byte[] time,int position) {
		if (isDownLoading) {
			IoCmd.showMesg(EventList00Activity.this, getString(R.string.recode_downloading));
		}else{
			// The size check is made on the full list, while the row is taken from the adapter's
			// list.
			if (checkHostState(this,hostDevBean) && list.size() > 0) {
				SAvEvent sAvEvent =  adapter.getList().get(position);
				if (sAvEvent.event_file_download_path == null) {
					Intent intent = new Intent(this, PlayRecordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("did", DID);
					bundle.putByteArray("time", time);
					bundle.putInt("index", position);
					bundle.putInt("eventtype", sAvEvent.event);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, VideoPalyActivity.class);
					intent.putExtra("_did", DID);
					intent.putExtra("postion", position);
					intent.putExtra("way", "recode");
					intent.putExtra("stimeday", new STimeDay(adapter.getList().get(position).utctime).getTimeInMillis());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void doorbellplay(long timescale,int Position) {
	}

	/**
	 * Starts a download for one row: it needs no download in progress, a connected host and local
	 * storage access. It then marks the row status 1 and sends command 33068 with the event time;
	 * the 33069 reply supplies the size and starts writing.
	 */
	@Override
	public void OnDownLoadStart(int postion) {
		if (temp_postion != -1) {
			IoCmd.showMesg(EventList00Activity.this, getString(R.string.recode_downloading));
			return;
		}
		if (checkHostState(this,hostDevBean))
		{

			// Without storage access no state is changed, so tapping download again after granting
			// it starts over cleanly.
			if (!PermissionUtils.isLocalStorageEnabled(this)) {
				final DialogMesg dmesg = new DialogMesg();
				dmesg.showDialog(this, this.getText(R.string.dialog_hint).toString(),
						getString(R.string.record_download_no_access_auth),

						this.getText(R.string.cancel).toString(),
						this.getText(R.string.host_setting_reseting).toString(), v -> {
							IoCmd.showMesg(this, getString(R.string.record_download_no_access_auth));
							dmesg.dismissDialog();
						}, v -> {
							PermissionUtils.openAppPermissionSettings(this);
							dmesg.dismissDialog();
						});
				return;
			}

			// Set before the command so the 33069 reply can find its row.
			isDownLoading = true;
			temp_postion = postion;
			SAvEvent sAvEvent = adapter.getList().get(postion);

			sAvEvent.download_status = 1;

			adapter.notifyItemChanged(temp_postion);

			byte[] buff = SIoctrlDownloadFileReq.createBuff(0,sAvEvent.utctime);
			CMD_Head cmd = new CMD_Head(DID, 0, 33068, buff);
			this.m_IpCamManager.sendCmd(cmd);
		}
	}

	/**
	 * The stop command is sent only when the host is connected, but isDownLoading is cleared and
	 * startDownLoad(DID, false, null) is called either way. temp_postion is left for the caller to
	 * reset.
	 */
	public void stopDownLoading() {
		if (checkHostState(this,hostDevBean))
		{


			byte[] buff = SIoctrlStopDownloadFileReq.createBuff(0);
			CMD_Head cmd = new CMD_Head(DID, 0, 33070, buff);
			this.m_IpCamManager.sendCmd(cmd);
		}

		isDownLoading = false;

		m_IpCamManager.startDownLoad(DID,false,null);
	}

	/**
	 * Opens the local player for a row; way tells the player where the file came from.
	 */
	@Override
	public void playDownLoad(int position,String way) {
		if (isDownLoading) {
			IoCmd.showMesg(EventList00Activity.this, getString(R.string.recode_downloading));
		}else {
			Intent intent = new Intent(this, VideoPalyActivity.class);
			intent.putExtra("_did", DID);
			intent.putExtra("postion", position);
			intent.putExtra("way", way);
			intent.putExtra("stimeday", new STimeDay(adapter.getList().get(position).utctime).getTimeInMillis());
			startActivity(intent);
		}
	}

	/**
	 * After confirmation, removes the downloaded file and blanks its preference key, so later 793
	 * replies mark the row status 0 again. The row must have a download path, since new File(null)
	 * throws.
	 */
	@Override
	public void deleteRecode(int position) {
		final int index = position;
		final DialogMesg dmesg = new DialogMesg();
		dmesg.showDialog(this, this.getText(R.string.dialog_hint).toString(), getString(R.string.host_delete_video) , this.getText(R.string.cancel).toString(),
				this.getText(R.string.ok).toString(), new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dmesg.dismissDialog();

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dmesg.dismissDialog();

						SAvEvent sAvEvent = adapter.getList().get(index);
						File file = new File(sAvEvent.event_file_download_path);
						if (file.exists()) {
							file.delete();
						}
						STimeDay sTimeDay = new STimeDay(sAvEvent.utctime);
						Util.saveSharedPre(EventList00Activity.this,DID + "_" +sTimeDay.getTimeInMillis()/1000, "");

						sAvEvent.download_status = 0;
						sAvEvent.event_file_download_path = null;
						sAvEvent.event_file_all_size = 0;
						sAvEvent.event_file_download_size = 0;
						adapter.notifyDataSetChanged();

					}
				});


	}

	/**
	 * Defers to mDownHandler, which asks the user before stopping.
	 */
	@Override
	public void OnDownLoadStop(int postion) {
			mDownHandler.sendEmptyMessage(DOWN_STOP_CODE);
	}

	/**
	 * Message codes for mDownHandler only; they do not reach handler.
	 */
	private static final int DOWN_OK_CODE = 0x00;
	private static final int DOWN_STOP_CODE = 0x01;
	private static final int DOWNING_CODE = 0x02;

	/**
	 * len is a chunk size added to the row's running total in DOWNING_CODE, so two 4096-byte
	 * chunks show 8192.
	 */
	@Override
	public void onDownloading(int len) {

		Message message = mDownHandler.obtainMessage();;
		message.what = DOWNING_CODE;
		message.arg1 = len;

		mDownHandler.sendMessage(message);
	}

	/**
	 * Passes the result code as text in values[0]; DOWN_OK_CODE treats "0" as success.
	 */
	@Override
	public void onDownloadEnd(int result, String s) {

		String[] values = new String[2];
		values[0] = String.valueOf(result);
		values[1] = s;
		Message msg = Message.obtain();
		msg.what = DOWN_OK_CODE;
		msg.obj = values;
		mDownHandler.sendMessage(msg);

	}




	/**
	 * Fills the bar to the full size and shows a saving dialog that DOWN_OK_CODE closes.
	 */
	@Override
	public void onDownloadSaving() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (temp_postion != -1) {
					updateProcessBar(temp_postion,(int)down_load_len);
					progress_dialog = new ProgressDialogMesg(EventList00Activity.this, EventList00Activity.this.getString(R.string.dialog_save), false, 60);
					progress_dialog.show();
				}
			}
		});
	}







	/**
	 * Runs on the main looper so the adapter and dialogs are touched on the UI thread whichever
	 * thread reports the download.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mDownHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				// Closes the saving dialog and ends the download before checking the result.
				case DOWN_OK_CODE:
					if (progress_dialog != null) {
						progress_dialog.dismiss();
						progress_dialog = null;
					}

					isDownLoading = false;

					if (temp_postion != -1) {
						Log.i("aaaa", "last:"+adapter.getList().get(temp_postion).size+"--filesize:"+adapter.getList().get(temp_postion).totalSize);
						String[] obj = (String[]) msg.obj;
						SAvEvent avEvent = adapter.getList().get(temp_postion);
						// A failed download leaves the row as not downloaded, as a stop does.
						if (!"0".equals(obj[0])) {
							avEvent.download_status = 0;
							avEvent.event_file_download_size = 0;
							avEvent.event_file_all_size = 0;
							avEvent.event_file_download_path = null;
							adapter.notifyItemChanged(temp_postion);
							temp_postion = -1;
							IoCmd.showMesg(EventList00Activity.this, getString(R.string.downloading_failed));
							break;
						}
						// Status 4 with the saved path is the same state the 793 case gives rows
						// whose preference key holds a path.
						avEvent.download_status = 4;
						avEvent.event_file_download_size = avEvent.event_file_all_size;

						STimeDay sTimeDay = new STimeDay(avEvent.utctime);

						// The path is saved only after success, so a failed or stopped download
						// leaves no key behind.
						Util.saveSharedPre(EventList00Activity.this,DID + "_" +sTimeDay.getTimeInMillis()/1000, avEvent.event_file_download_path);
						adapter.notifyItemChanged(temp_postion);

						temp_postion = -1;
					}

					break;
				// Asks for confirmation; Cancel leaves the download running, OK runs the same stop
				// and row reset as onStop.
				case DOWN_STOP_CODE:
					Log.i("aaaa","DOWN_STOP_CODE");
					final DialogMesg dmesg = new DialogMesg();
					dmesg.showDialog(EventList00Activity.this, EventList00Activity.this.getText(R.string.dialog_hint).toString(), getString(R.string.recode_cancel_downloading) , EventList00Activity.this.getText(R.string.cancel).toString(),
							EventList00Activity.this.getText(R.string.ok).toString(), new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									dmesg.dismissDialog();

								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dmesg.dismissDialog();

									stopDownLoading();

									if (temp_postion != -1) {
										adapter.getList().get(temp_postion).download_status = 0;
										adapter.getList().get(temp_postion).event_file_download_size = 0;
										adapter.getList().get(temp_postion).event_file_all_size = 0;
										adapter.getList().get(temp_postion).event_file_download_path = null;
										adapter.notifyItemChanged(temp_postion);
										temp_postion = -1;
									}

								}
							});

					break;
				// Adds the chunk to the stored total; if no download is tracked the chunk is
				// ignored.
				case DOWNING_CODE:
					if (temp_postion != -1) {
						int last = adapter.getList().get(temp_postion).event_file_download_size;
						int cutSize = last + msg.arg1;
						int event_file_all_size = adapter.getList().get(temp_postion).event_file_all_size;
						adapter.getList().get(temp_postion).event_file_download_size = cutSize;
						updateProcessBar(temp_postion,cutSize);
					}

					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};


	/**
	 * Dispatches both connection results (0 to 3) and command replies by message.what. Messages
	 * for a device id that HostFragment does not know are dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("resp");
			String did = bundle.getString("did");
			deviceBean host = HostFragment.getHost(did);
			if (host == null)
			{
				return;
			}
			switch (msg.what) {
			// Reply layout, little-endian: sequence at 0, total at 4, record count at 8, event
			// type byte at 12, end flag byte at 13, records from byte 16. Shorter replies go to
			// the error branch.
			case 793:
				if (data.length >= 16) {
					//data是单次命令回复包的所有数据
					int sequence = DataTransUtil.byteArrayToInt_Little(data, 0);
					int total = DataTransUtil.byteArrayToInt_Little(data, 4);
					byte event_type = data[12];
					int endflg = data[13];
					int count = DataTransUtil.byteArrayToInt_Little(data, 8);
					Log.i("aaaa", "total:" + total + "--count:" + count + "--endflg:" + endflg);

					int start = 16;
					int repeatcnt = 0;
					if (count > 0) {
						STimeDay sTimeDay = null;
						byte[] eventBytes = new byte[IoCmd.SAvEvent.getTotalSize()];
						// Stops at count or when the next full record would run past data; with 16
						// + 2 record sizes of data, only i = 0 and 1 are read even if count is 5.
						for (int i = 0; i < count && start + (i + 1) * IoCmd.SAvEvent.getTotalSize() <= data.length; i++) {
							if (start + i * IoCmd.SAvEvent.getTotalSize() <= data.length - 12) {
								System.arraycopy(data, i * IoCmd.SAvEvent.getTotalSize() + start, eventBytes, 0, IoCmd.SAvEvent.getTotalSize());
								SAvEvent sAvEvent = new IoCmd.SAvEvent(eventBytes);

								sTimeDay = new IoCmd.STimeDay(sAvEvent.utctime);
								// A non-empty preference value for this event's key means it was
								// downloaded earlier, so the row starts as status 4 with that
								// path.
								String downfilepath = Util.getSharedPre(EventList00Activity.this,DID + "_" +sTimeDay.getTimeInMillis()/1000);
								if (downfilepath == null || "".equals(downfilepath)) {
									sAvEvent.download_status = 0;
								}else {
									sAvEvent.download_status = 4;
									sAvEvent.event_file_download_path = downfilepath;
								}
								// && binds tighter than ||, so rows from year 1970 are kept
								// whatever their hour or day; other rows need the current window's
								// hours and queryDate's day.
								if (sTimeDay.hour >= 24 - searchpageindex * searchhour && sTimeDay.day == DateUtils.getDay(queryDate) || sTimeDay.year == 1970 ) {
									boolean isexist = false;
									// Duplicates from overlapping replies are counted and skipped,
									// so count below becomes the number of new records.
									for (SAvEvent sAvEventtemp: list) {
										if (Arrays.equals(sAvEventtemp.utctime,sAvEvent.utctime)) {
											isexist = true;
											repeatcnt++;
											break;
										}
									}
									if (isexist == false) {
										list.add(sAvEvent);
									}
								}
							}
						}

					}

					Log.i("aaaa", "repeatcnt:" + repeatcnt);
					count -= repeatcnt;
					// Under 8 rows, the next window is requested while one remains. After the last
					// window, the dialog is closed and the list shown only when the end flag is 1.
					if (list.size() < 8) {
						if (searchpageindex < (24 / searchhour)) {
							searchpageindex++;
							pulltorefresh(DateUtils.getDay(queryDate));
						} else//所有数据都遍历完了
						{
							if (list.isEmpty()) {
								IoCmd.showMesg(EventList00Activity.this,getString(R.string.recode_no_recode_files));
							}
							if (endflg == 1) {
								if (progress_dialog != null&& progress_dialog.isShowing()) {
									progress_dialog.dismiss();
									progress_dialog = null;
								}
								Collections.sort(list, new ComparatorEvent());

								if (showtype == 0) {
									if (list == null || list.size() <= 0) {
										return;
									}
									adapter.notifylistchange(list);

								} else {
									if (list == null || list.size() <= 0) {
										return;
									}
									ArrayList<SAvEvent> templist = new ArrayList<>();
									for (SAvEvent event : list) {
										if (showtype == 1) {
											if (event.event == 1) {
												templist.add(event);
											}
										} else {
											if (event.event == 0) {
												templist.add(event);
											}
										}
									}
									adapter.notifylistchange(templist);
								}

							}
						}
						break;
					}

					// New records arrived: on the final packet the list is sorted and shown. A
					// filtered view with fewer than 8 matches first tries the next window.
					if (count > 0) {


						if (endflg == 1)//如果是有数据停止刷新
						{
							Collections.sort(list, new ComparatorEvent());

							if (showtype == 0) {
								// Only the unfiltered path closes the dialog here; filtered paths
								// close it below once they stop searching.
								if (progress_dialog != null&& progress_dialog.isShowing()) {
									progress_dialog.dismiss();
									progress_dialog = null;
								}

								if (list != null && list.size() > 0) {
									adapter.notifylistchange(list);
								}

							} else if (list != null && list.size() > 0) {

								ArrayList<SAvEvent> templist = new ArrayList<>();
								for (SAvEvent event : list) {
									if (showtype == 1) {
										if (event.event == 1) {
											templist.add(event);
										}
									} else {
										if (event.event == 0) {
											templist.add(event);
										}
									}
								}
								if (templist.size() < 8) {
									if (searchpageindex < (24 / searchhour))//所有时间段，一般来说是24/searchhour次，防止设备不停循环
									{
										searchpageindex++;
										pulltorefresh(DateUtils.getDay(queryDate));
									} else//所有数据都遍历完了
									{
										if (progress_dialog != null && progress_dialog.isShowing()) {
											progress_dialog.dismiss();
											progress_dialog = null;
										}

										adapter.notifylistchange(templist);
									}
								} else {
									if (progress_dialog != null && progress_dialog.isShowing()) {
										progress_dialog.dismiss();
										progress_dialog = null;
									}

									adapter.notifylistchange(templist);
								}
							}
						}

						Log.i("aaaa", "单次有数据停止刷新");

					} else {
						// No new records in this reply: search the next window, or at the end show
						// what has been gathered when the end flag is 1.
						if (searchpageindex < (24 / searchhour))//所有时间段，一般来说是24/searchhour次，防止设备不停循环
						{
							searchpageindex++;
							pulltorefresh(DateUtils.getDay(queryDate));
						} else//所有数据都遍历完了
						{
							if (endflg == 1)//如果是有数据停止刷新
							{
								if (progress_dialog != null&& progress_dialog.isShowing()) {
									progress_dialog.dismiss();
									progress_dialog = null;
								}
								Collections.sort(list, new ComparatorEvent());

								if (showtype == 0) {
									if (list == null || list.size() <= 0) {
										return;
									}
									adapter.notifylistchange(list);

								} else {
									if (list == null || list.size() <= 0) {
										return;
									}
									ArrayList<SAvEvent> templist = new ArrayList<>();
									for (SAvEvent event : list) {
										if (showtype == 1) {
											if (event.event == 1) {
												templist.add(event);
											}
										} else {
											if (event.event == 0) {
												templist.add(event);
											}
										}
									}
									adapter.notifylistchange(templist);
								}

							}
						}

					}

				} else {
					// A reply shorter than 16 bytes only closes the dialog; list is not changed.
					Log.i("aaaa", "dev resp data error size:" + data.length);
					if (progress_dialog != null && progress_dialog.isShowing()) {
						progress_dialog.dismiss();
						progress_dialog = null;
					}
				}

				break;
			// Day flags for the month start at byte 4. If data is shorter than 4 + daycount,
			// arraycopy throws and the catch closes the dialog.
			case 1288:
				try
				{
					int daycount = DateUtils.getThisMonthDays(queryDate);
					System.arraycopy(data, 4, flag, 0, daycount);
					String s = TransformUtils.Byte2String(flag);
					Log.i("aaaa","monthstr:"+s);
					// One past the index of the last "1" in the flag string is taken as the latest
					// day with records; index 14 gives day 15, and no "1" gives 0.
					int day = s.lastIndexOf("1") + 1;
					if (day > 0)//有可用的录像数据
					{
						// Rows of the previous day are cleared before the new day's search starts.
						if (list.size() > 0)
						{
							list.clear();
							adapter.notifylistchange(list);
						}
						queryDate = String.format("%s-%02d",queryDate.substring(0,7),day);//获取到最新的日期
						tv_search_date.setText(queryDate);
						getRecodeListforday(day);
					}else
					{
						if (progress_dialog != null&& progress_dialog.isShowing() == true) {
							progress_dialog.dismiss();
							progress_dialog = null;
						}
						IoCmd.showMesg(EventList00Activity.this, getString(R.string.recode_no_recodes));
					}
				}catch (Exception e)
				{
					e.printStackTrace();
					if (progress_dialog != null&& progress_dialog.isShowing()) {
						progress_dialog.dismiss();
						progress_dialog = null;
					}
				}

				break;
			// First 4 bytes give the file size, little-endian. With a positive size and a valid
			// row, the target path becomes the device's video folder + device id + "_" + event
			// seconds + ".mp4", and writing starts there.
			case 33069:
				int file_size = (data != null && data.length >= 4) ? DataTransUtil.byteArrayToInt_Little(data, 0) : 0;
				if (file_size > 0 && temp_postion >= 0 && temp_postion < adapter.getList().size()) {
					adapter.getList().get(temp_postion).event_file_all_size = file_size;
					Log.i("aaaa", "list.get(temp_postion).event_file_all_size = " + adapter.getList().get(temp_postion).event_file_all_size);

					down_load_len = file_size;

					STimeDay day = new STimeDay(adapter.getList().get(temp_postion).utctime);
					long time = day.getTimeInMillis()/1000;
					adapter.getList().get(temp_postion).event_file_download_path = Util.getVideoPathByDid(EventList00Activity.this,did) + hostDevBean.did + "_" + time
							+ ".mp4";

					m_IpCamManager.startDownLoad(did,true, adapter.getList().get(temp_postion).event_file_download_path);

					adapter.notifyItemChanged(temp_postion);
				}else
				{
					IoCmd.showMesg(EventList00Activity.this, getString(R.string.downloading_failed));
					isDownLoading = false;
					if (temp_postion >= 0 && temp_postion < adapter.getList().size()) {
						adapter.getList().get(temp_postion).download_status = 0;
						adapter.notifyItemChanged(temp_postion);
					}
					temp_postion = -1;
				}

				break;

			case 33071:
				if (data != null && data.length >= 4) {
					int result = DataTransUtil.byteArrayToInt_Little(data, 0);
				}
				break;

			// online is set to 0 first, so stopDownLoading's checkHostState shows the disconnect
			// message and skips the stop command. The local download state is still cleared and
			// the row reset.
			case 0://断开连接
				host.online = 0;
				if(did.equals(DID))
				{

					if (progress_dialog != null
							&& progress_dialog.isShowing() == true) {
						progress_dialog.dismiss();
						progress_dialog = null;
					}

					stopDownLoading();

					if (temp_postion != -1) {
						adapter.getList().get(temp_postion).download_status = 0;
						adapter.getList().get(temp_postion).event_file_download_size = 0;
						adapter.getList().get(temp_postion).event_file_all_size = 0;
						adapter.getList().get(temp_postion).event_file_download_path = null;
						adapter.notifyItemChanged(temp_postion);
						temp_postion = -1;
					}

					IoCmd.showMesg(EventList00Activity.this,getString(R.string.connstus_disconnect));
				}
				break;
			case 1://连接中
				host.online = 1;

				break;
			// For P2P type 1 a link alone is not enough: the state stays connecting and a login
			// (command 16) with password, region flag and authid is sent; case 16 sets online to
			// 2.
			case 2://已连接
				if (m_IpCamManager.getP2PTypeByID(did) == 1 )
				{
					host.online = 1;
					int isOversea = CommUtil.getValueForInt(EventList00Activity.this, "isOversea");
					CMD_Head cmd_head = new CMD_Head(did, 0, 16,
							SLOGINReq.createBuff(host.pw.getBytes(), (byte)isOversea,host.authid));
					m_IpCamManager.sendCmd(cmd_head);
					Log.i("aaaa","IoCmd_DEV_LOGIN sent");
					Log.i("aaaa", "dev login cmd sent, did:" + host.did + "--authid:" + host.authid);
					return;
				}
				if(did.equals(DID))
				{
					if (progress_dialog != null
							&& progress_dialog.isShowing() == true) {
						progress_dialog.dismiss();
						progress_dialog = null;
					}
					IoCmd.showMesg(EventList00Activity.this,getString(R.string.connstus_connected));


				}
				host.online = 2;
				break;
			case 3://密码错误
				host.online = 3;
				if(did.equals(DID))
					IoCmd.showMesg(EventList00Activity.this,getString(R.string.connstus_wrong_password));

				break;
			// data[0] is the login result, 0 meaning success. Byte 11 equal to 1 enables the month
			// flag. Bits of byte 8 set one flag each, so 0x05 sets issupportplanflag and
			// isrulerviewflag; flags are only set here, never cleared.
			case 16:
				if (data == null || data.length == 0)
				{
					break;
				}
				int login_res = data[0];
				if(login_res == 0)
				{
					// A password that failed before and now works is written back to the database.
					if (host.iswrongpwd == true)
					{
						host.iswrongpwd = false;
						DatabaseHelper.getInstance(EventList00Activity.this).editpwd(host.pw, host.id);
					}
					host.online = 2;
					if (data.length > 11 && data[11] == 1)
					{
						host.issupportmonthflag = true;
					}
					byte caps = data.length > 8 ? data[8] : 0;
					if ((caps & 0x01)== 0x01)
					{
						host.issupportplanflag = true;
					}
					if ((caps & 0x02)== 0x02)
					{
						host.isresetflag = true;
					}
					if ((caps & 0x04)== 0x04)
					{
						host.isrulerviewflag = true;
					}
					if ((caps & 0x08)== 0x08)
					{
						host.iscloudrecordflag = true;
					}
					if(did.equals(DID)) {
						IoCmd.showMesg(EventList00Activity.this, getString(R.string.connstus_connected));
					}
				}else
				{
					//登入失败，密码错误或达到最大连接数
					if(login_res == 3)
					{
						host.online = 5;

					}else
					{
						host.iswrongpwd = true;
						host.online = 3;
						m_IpCamManager.disConnect(host.did);
					}
					if(did.equals(DID))
					{

						if (progress_dialog != null
								&& progress_dialog.isShowing() == true) {
							progress_dialog.dismiss();
							progress_dialog = null;
						}
						if(login_res == 3)
						{
								IoCmd.showMesg(EventList00Activity.this, getString(R.string.connstus_max_number));

						}else
						{
							IoCmd.showMesg(EventList00Activity.this, getString(R.string.connstus_wrong_password));
						}

					}
				}
				break;
			default:
				break;
			}
		}

	};



	/**
	 * Orders events by their STimeDay time in milliseconds, newest first; the fields are
	 * overwritten on every call and only hold the last pair compared.
	 */
	public class ComparatorEvent implements Comparator {

		IoCmd.SAvEvent bean1 = null;
		IoCmd.SAvEvent bean2 = null;
		IoCmd.STimeDay sTimeDay1 = null;
		IoCmd.STimeDay sTimeDay2 = null;
		@Override
		public int compare(Object o1, Object o2) {
			bean1 = (IoCmd.SAvEvent) o1;
			bean2 = (IoCmd.SAvEvent) o2;
			sTimeDay1 = new IoCmd.STimeDay(bean1.utctime);
			sTimeDay2 = new IoCmd.STimeDay(bean2.utctime);
			// Sorts newest first. Equal times return 0.
			if (sTimeDay1.getTimeInMillis() > sTimeDay2.getTimeInMillis()) {//DESC
				return -1;
			} else if (sTimeDay1.getTimeInMillis() < sTimeDay2.getTimeInMillis()) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	/**
	 * Reads from the shown list, so indexes match adapter positions. Only indexes past the end
	 * return null; index must not be negative.
	 */
	static public byte[] getPlayTimeFromList(int index) {

		if (adapter == null || adapter.getList() == null|| adapter.getList().size() <= 0)
			return null;
		if (index > adapter.getList().size() - 1)
			return null;
		SAvEvent sAvEvent = adapter.getList().get(index);
		if (sAvEvent != null)
			return sAvEvent.utctime;

		return null;
	}

	/**
	 * Returns 0 both for a missing row and for an event of type 0.
	 */
	static public byte getPlaytypeFromList(int index) {
		if (adapter == null || adapter.getList() == null|| adapter.getList().size() <= 0)
			return 0;
		if (index > adapter.getList().size() - 1)
			return 0;
		SAvEvent sAvEvent = adapter.getList().get(index);
		if (sAvEvent != null)
			return sAvEvent.event;

		return 0;
	}

	/**
	 * Returns 0 when the row is missing, the same value as a row whose timescale is 0.
	 */
	static public long getPlaytimescaleFromList(int index) {
		if (adapter == null || adapter.getList() == null|| adapter.getList().isEmpty())
			return 0;
		if (index > adapter.getList().size() - 1)
			return 0;
		SAvEvent sAvEvent = adapter.getList().get(index);
		if (sAvEvent != null)
			return sAvEvent.timescale;

		return 0;
	}
	/**
	 * Size of the shown list, which may be a filtered copy smaller than list.
	 */
	static public int getSizeFromList() {

		if (adapter == null || adapter.getList() == null|| adapter.getList().size() <= 0)
			return 0;

		return adapter.getList().size();

	}


}
