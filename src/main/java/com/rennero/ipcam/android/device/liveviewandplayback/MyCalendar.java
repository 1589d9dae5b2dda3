/*
 * Draws one month as a grid of day cells in a NoScrollGridView, with one flag byte per day passed
 * through to the adapter, and reports taps as date strings. setFlag stores the flags and the
 * selected day, derives the month from that day and builds the first grid through init. notifyView
 * later rebuilds the cells for another month and flag array, reusing the inflated layout and
 * adapter when they exist. Each cell is a comma-joined string of year-month, day number and flag.
 * Blank cells pad the start so that day 1 falls under its weekday.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.CalGridViewAdapter;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.device.album.NoScrollGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyCalendar extends LinearLayout {

    private int year_int;
    private int month_int;
    private List<String> gvList;
    private CalGridViewAdapter calAdapter;
    private View view;
    /**
     * One entry per day of the shown month, with index 0 for day 1; the array must be at least as
     * long as that month.
     */
    private byte[] flag;
    private String selday;
    private boolean issupportmonthflag=false;
    private OnDaySelectListener callBack;
    private Context context;

    public MyCalendar(Context context) {
        super(context);
        this.context = context;
    }

    public MyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setFlag(byte[] flag,String day,boolean monthflag) {
        this.flag = flag;
        this.selday=day;
        this.issupportmonthflag=monthflag;
        initYearAndMonth();
        init(0);
    }

    private void initYearAndMonth() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one here and the plus one below; the
        // time is set to noon.
        cal.set(DateUtils.getYear(selday),DateUtils.getMonth(selday)-1,DateUtils.getDay(selday),12,00,00);
        this.year_int = cal.get(Calendar.YEAR);
        this.month_int = cal.get(Calendar.MONTH) + 1;
    }

    private Calendar showMonth(int monthDiscount) {
        Calendar cal = Calendar.getInstance();
        // The month offset is added without rolling over years or padding; for example, year 2024,
        // month 3 and offset 0 give "2024-3-01". Parsing is left to DateUtils.ConverToDate.
        String date = this.year_int + "-" + (this.month_int + monthDiscount) + "-01";
        cal.setTime(DateUtils.ConverToDate(date));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal;
    }

    public void notifyView(Calendar cal, byte[] resp30Arr){
        if (cal==null || resp30Arr==null){
            return;
        }
        if (gvList==null){
            gvList=new ArrayList<>();
        }
        gvList.clear();
        // Works on a copy, so moving to the first of the month does not change the caller's
        // calendar.
        Calendar firstDay = (Calendar) cal.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        int tempSum = countNeedHowMuchEmpety(firstDay);
        int dayNumInMonth = getDayNumInMonth(cal);
        setGvListData(tempSum, dayNumInMonth, cal.get(Calendar.YEAR) + "-" + getMonth(cal.get(Calendar.MONTH) + 1), resp30Arr);
        // Inflating attaches the layout to this view, so it is done only once; later calls reuse
        // it instead of adding another grid.
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.comm_calendar,MyCalendar.this,true);
        }
        NoScrollGridView gv = view.findViewById(R.id.gv_calendar);
        if (calAdapter!=null){
            calAdapter.notifyAdapter(gvList,selday,issupportmonthflag);
        }
        else {
            calAdapter = new CalGridViewAdapter(context, gvList,selday,issupportmonthflag);
            gv.setAdapter(calAdapter);
        }
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // Each cell splits into year-month, day and flag, and blank padding cells, whose
                // day is a space, are ignored. For "2024-03,5,1" the day becomes "05" and the
                // listener receives "2024-03-05-1", with the flag appended after the date.
                String[] date = ((String) adapterView.getAdapter().getItem(postion)).split(",");
                String day = date[1];
                if (!" ".equals(day)) {
                    if (Integer.parseInt(day)<10){
                        day = "0" + date[1];
                    }
                    String choiceDay = date[0] + "-" + day + "-" + date[2];
                    if (callBack!=null){
                        callBack.onDaySelectListener(view,choiceDay);
                    }
                }
            }
        });
    }

    private void init(int monthDiscount) {
        gvList = new ArrayList<>();
        Calendar cal = showMonth(monthDiscount);
        Log.i("aaaa","init cal:"+cal.getTime().toString());
        int tempSum = countNeedHowMuchEmpety(cal);
        int dayNumInMonth = getDayNumInMonth(cal);
        Log.i("aaaa","week:"+tempSum+"--dayNumInMonth:"+dayNumInMonth+"--"+ flag.toString());
        setGvListData(tempSum, dayNumInMonth, cal.get(Calendar.YEAR) + "-" + getMonth(cal.get(Calendar.MONTH) + 1), flag);
        view = LayoutInflater.from(context).inflate(R.layout.comm_calendar,MyCalendar.this,true);
        NoScrollGridView gv = view.findViewById(R.id.gv_calendar);
        calAdapter = new CalGridViewAdapter(context, gvList,selday,issupportmonthflag);
        gv.setAdapter(calAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                String[] date = ((String) adapterView.getAdapter().getItem(postion)).split(",");
                String day = date[1];
                if (!" ".equals(day)) {
                    if (Integer.parseInt(day)<10){
                        day = "0" + date[1];
                    }
                    String choiceDay = date[0] + "-" + day + "-" + date[2];
                    if (callBack!=null){
                        callBack.onDaySelectListener(view,choiceDay);
                    }
                }
            }
        });
    }

    /**
     * Replaces the list contents with tempSum blank cells " , ,0", then one "YM,day,flag" cell per
     * day, where the flag byte is written as a decimal number. Does nothing if gvList has not been
     * created.
     */
    private void setGvListData(int tempSum, int dayNumInMonth, String YM, byte[] eventFlag) {
        if (gvList!=null){
        	gvList.clear();
            for (int i = 0; i < tempSum; i++) {
                gvList.add(" , ,0");
            }
            for (int j = 1; j <= dayNumInMonth; j++) {
                gvList.add(YM + "," + String.valueOf(j) + "," + eventFlag[j-1]);
            }
        }

    }

    /**
     * Zero-pads to two digits, so 3 becomes "03" and 11 stays "11".
     */
    private String getMonth(int month) {
        String mon;
        if (month < 10) {
            mon = "0" + month;
        } else {
            mon = "" + month;
        }
        return mon;
    }

    private int getDayNumInMonth(Calendar cal) {
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the grid starts on Sunday. For
     * example, a month beginning on a Wednesday gets 3 blank cells.
     */
    private int countNeedHowMuchEmpety(Calendar cal) {
        int firstDayInWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return firstDayInWeek;
    }

    public void setOnDaySelectListener(OnDaySelectListener listener){
        this.callBack = listener;
    }

    public interface OnDaySelectListener{
        void onDaySelectListener(View view,String selectedDay);
    }
}
