/*
 * Wraps the wheel picker library's OptionsPickerBuilder to show one-, two- or three-level option
 * wheels and report the chosen indices. Each show call builds a fresh OptionsPickerView. The
 * one-list and three-list forms use the month-titled picker starting at selindex. The two-list
 * form uses the time-titled picker filled through setNPicker, starting at selindex and selindex2.
 * In every form, confirming calls the listener given at construction with the three wheel indices
 * and the view.
 */
package com.rennero.ipcam.android.device.liveviewandplayback;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.rennero.ipcam.android.R;

import java.util.List;

public class CityPickerViewDialog<T> extends BasePickerView {

    private Context mContext;
    /**
     * Starting wheel indices; selindex2 stays 0 unless the two-index constructor is used.
     */
    private int selindex=0;
    private int selindex2=0;
    private setOnCitySelectListener onCitySelectListener;

    /**
     * Single-index form, which sets only the first wheel's starting position.
     */
    public CityPickerViewDialog(Context context,setOnCitySelectListener onCitySelectListener,int selmonth) {
        super(context);
        mContext = context;
        this.onCitySelectListener = onCitySelectListener;
        selindex=selmonth;
    }
    public CityPickerViewDialog(Context context,setOnCitySelectListener onCitySelectListener,int selhour,int selminute) {
        super(context);
        mContext = context;
        this.onCitySelectListener = onCitySelectListener;
        selindex=selhour;
        selindex2=selminute;
    }

    private OptionsPickerView optionsPickerView(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        // The lambda forwards the raw indices straight to onCitySelectListener, so the listener
        // must not be null when the user confirms. Outside taps do not dismiss this picker because
        // outside cancel is turned off.
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(mContext, (options1, options2, options3, v) ->
                onCitySelectListener.onCitySelect(options1, options2,options3, v))
                .setTitleText(mContext.getString(R.string.select_month))
                .setCancelText(mContext.getString(R.string.cancel))
                .setSubmitText(mContext.getString(R.string.ok))
                .setContentTextSize(20)
                .setTitleColor(mContext.getResources().getColor(R.color.color_text_64))
                .setTextColorCenter(mContext.getResources().getColor(R.color.color_text_64))
                .setSubmitColor(mContext.getResources().getColor(R.color.main_color))
                .setCancelColor(mContext.getResources().getColor(R.color.color_text_2))
                .setOutSideCancelable(false)
                .setLineSpacingMultiplier(2)
                .setSelectOptions(selindex)
                .build();
        // setPicker treats the second and third lists as linked levels, where each inner list
        // belongs to the item chosen in the level above. Passing null leaves those wheels out.
        optionsPickerView.setPicker(options1Items, options2Items,options3Items);
        return optionsPickerView;
    }
    private OptionsPickerView optionsPickerView2(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(mContext, (options1, options2, options3, v) ->
                onCitySelectListener.onCitySelect(options1, options2,options3, v))
                .setTitleText(mContext.getString(R.string.select_time))
                .setCancelText(mContext.getString(R.string.cancel))
                .setSubmitText(mContext.getString(R.string.ok))
                .setContentTextSize(20)
                .setTitleColor(mContext.getResources().getColor(R.color.color_text_64))
                .setTextColorCenter(mContext.getResources().getColor(R.color.color_text_64))
                .setSubmitColor(mContext.getResources().getColor(R.color.main_color))
                .setCancelColor(mContext.getResources().getColor(R.color.color_text_2))
                .setOutSideCancelable(false)
                .setLineSpacingMultiplier(2)
                .setSelectOptions(selindex,selindex2)
                .build();
        // setNPicker fills the wheels without that linkage, and the two preset indices position
        // the first two wheels.
        optionsPickerView.setNPicker(options1Items, options2Items,options3Items);
        return optionsPickerView;
    }

    public void show(List<T> options1Items) {
        optionsPickerView(options1Items,null,null).show();
    }

    public void show(List<T> options1Items, List<List<T>> options2Items) {
        optionsPickerView2(options1Items,options2Items,null).show();
    }

    public void show(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        optionsPickerView(options1Items, options2Items, options3Items).show();
    }

    /**
     * Callback for a confirmed choice; each option is a zero-based wheel position.
     */
    public interface setOnCitySelectListener {
        void onCitySelect(int options1, int option2, int options3, View v);
    }
}
