/*
 * A GridView that measures itself at the full height of its content, so every row is laid out at
 * once and an enclosing container does the scrolling.
 */
package com.rennero.ipcam.android.device.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：放在 ListView / ScrollView 的行里时按全部内容的高度测量，
 * 所有格子一次排开，由外层负责滚动。相册按天分组的图片格、直播页的预置位格、日历的日期格都用它。
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST 加最大高度：GridView 会把所有行的高度加起来作为自己的高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
