/*
 * A ListView subclass that turns vertical drags at the list's two ends into a pull-down header and
 * a pull-up footer. onTouchEvent turns each move's Y delta, damped by OFFSET_RADIO, into the
 * header content's height or the footer content's bottom margin. On release it decides whether to
 * start a refresh or a load, then starts the shared Scroller, and computeScroll plays that
 * animation into whichever view scrollBack names. The refreshing and loadingMore flags block
 * repeat callbacks until stopRefresh or stopLoadMore clears them, and footer dragging only works
 * once setAdapter has attached the footer.
 */
package com.rennero.ipcam.android.thirds.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.rennero.ipcam.android.R;

/**
 * 可下拉刷新、上拉加载更多的 ListView。
 * <p>
 * 列表在顶部时往下拉，头部（vw_header）跟着露出，拉过头部高度后松手就进入刷新状态并回调
 * {@link IXListViewListener#onRefresh()}；列表在底部时往上拉，底部（vw_footer）被顶高，
 * 拉过阈值后松手回调 {@link IXListViewListener#onLoadMore()}。数据取完后调用
 * {@code setPullLoadEnable(false)}，之后再上拉只回调 {@link ListViewListener#onNoData()}。
 * 拿到数据后调用 {@link #stopRefresh()} / {@link #stopLoadMore()} 收起头部、底部。
 */
public class XListView extends ListView {

    /** 刷新、加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 没有更多数据时又上拉 */
    public interface ListViewListener {
        void onNoData();
    }

    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过这么多像素（约 50dp）才算要加载更多 */
    private static final int PULL_LOAD_MORE_DP = 50;
    /** 手指移动距离和头部/底部变化的比例，拉起来有阻尼感 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means there is no reference point; any action other than down or move resets it, and the
     * next event reseeds it.
     */
    private float lastY = -1;
    private Scroller scroller;
    /**
     * One Scroller serves both ends, so the most recent resetHeaderHeight or resetFooterHeight
     * decides where computeScroll writes the animated value.
     */
    private int scrollBack;

    private IXListViewListener xListViewListener;
    private ListViewListener listViewListener;

    private LinearLayout headerView;
    private View headerContent;
    private ProgressBar headerProgress;
    private TextView headerHint;
    /**
     * The header content's natural height: both the release threshold for refreshing and the
     * height the header rests at while refreshing.
     */
    private int headerHeight;
    private boolean pullRefreshEnable = true;
    private boolean refreshing = false;

    private LinearLayout footerView;
    private View footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;
    private boolean pullLoadEnable = true;
    private boolean loadingMore = false;
    private boolean footerAdded = false;
    /**
     * 50dp in pixels of footer bottom margin; for example, a density of 2.0 gives 100.
     */
    private int pullLoadMorePx;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        pullLoadMorePx = (int) (PULL_LOAD_MORE_DP * context.getResources().getDisplayMetrics().density);

        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = (LinearLayout) inflater.inflate(R.layout.vw_header, this, false);
        headerContent = headerView.findViewById(R.id.ll_hint);
        headerProgress = headerView.findViewById(R.id.progressbar);
        headerHint = headerView.findViewById(R.id.tv_hint);
        // Added here, before any adapter, so the header is row 0 and getFirstVisiblePosition() ==
        // 0 means the header row is on screen.
        addHeaderView(headerView);
        // 先量出头部内容的高度，再把头部收成 0 高
        headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measured with UNSPECIFIED specs, this is the height the content wants, read before
        // setHeaderVisibleHeight(0) collapses it.
        headerHeight = headerContent.getMeasuredHeight();
        setHeaderVisibleHeight(0);

        footerView = (LinearLayout) inflater.inflate(R.layout.vw_footer, this, false);
        footerContent = footerView.findViewById(R.id.ll_footer);
        footerProgress = footerView.findViewById(R.id.progressbar1);
        footerHint = footerView.findViewById(R.id.tv_footer_hint);
        // A tap goes through the same startLoadMore path as a pull, so tapping after the data has
        // run out reports onNoData.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateFooter(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部放在最后，所以要等列表有了内容再加（只加一次）
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        xListViewListener = l;
    }

    public void setListViewListener(ListViewListener l) {
        listViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // The content is hidden, not removed; with refresh off, the move branch no longer grows
        // it.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** false：数据已经取完，底部显示“没有更多”，上拉只回调 onNoData */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Clearing loadingMore lets a later re-enable accept a new load without a stopLoadMore
        // call.
        loadingMore = false;
        updateFooter(false);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(View.GONE);
            headerHint.setText(R.string.header_hint_refresh_normal);
            // refreshing is already false here, so the header animates all the way to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            updateFooter(false);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Clamped at 0 because the negative heights -1 and -2 mean MATCH_PARENT and WRAP_CONTENT,
        // not a collapsed header.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private int getHeaderVisibleHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void updateHeaderHeight(float delta) {
        // The int cast drops fractions on every move; a 1px move becomes 1 / 1.8 = 0.55, then 0,
        // so very slow drags barely open the header.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (pullRefreshEnable && !refreshing) {
            headerHint.setText(getHeaderVisibleHeight() > headerHeight
                    ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
        }
        // Keeps the list pinned to the header row while the header grows.
        setSelection(0);
    }

    /** 刷新中停在头部全高，否则收起 */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // While refreshing, a header at or below full height is left alone. With headerHeight 120,
        // a height of 200 animates back to 120, but a height of 90 stays at 90.
        if (height == 0 || (refreshing && height <= headerHeight)) {
            return;
        }
        int finalHeight = refreshing ? headerHeight : 0;
        scrollBack = SCROLL_BACK_HEADER;
        // The Scroller's Y axis carries the height: it starts at the current height and moves by
        // finalHeight - height.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private int getFooterBottomMargin() {
        // The footer is stretched through the content's bottom margin rather than its height.
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        footerContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        // The hint is judged on the unclamped sum, and the setter then clamps it at 0.
        int margin = getFooterBottomMargin() + (int) delta;
        if (pullLoadEnable && !loadingMore) {
            footerHint.setText(margin > pullLoadMorePx
                    ? R.string.footer_hint_load_ready : R.string.footer_hint_load_normal);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            // The footer always returns to 0; unlike the header, it has no resting position while
            // loading.
            scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void updateFooter(boolean loading) {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // When loading is off, the no-data text wins over the loading flag, but the progress bar
        // still follows the flag.
        if (!pullLoadEnable) {
            footerHint.setText(R.string.footer_hint_load_nodata);
        } else {
            footerHint.setText(loading ? R.string.header_hint_refresh_loading
                    : R.string.footer_hint_load_normal);
        }
    }

    /**
     * The header height is not touched here; the caller's resetHeaderHeight then settles it at
     * headerHeight.
     */
    private void startRefresh() {
        refreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        headerHint.setText(R.string.header_hint_refresh_loading);
        if (xListViewListener != null) {
            xListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // pullLoadEnable is checked before loadingMore, so every pull or tap on an exhausted list
        // reports onNoData.
        if (!pullLoadEnable) {
            if (listViewListener != null) {
                listViewListener.onNoData();
            }
            return;
        }
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        updateFooter(true);
        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down was seen since the last reset, this makes the first move's delta 0 instead of
        // a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                // A positive delta means the finger moved down since the previous event.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The list is at the top and either the header is already open or the finger is
                // pulling down, so an open header also shrinks when the finger moves up. Returning
                // true keeps the list from scrolling at the same time.
                if (pullRefreshEnable && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    return true;
                } else if (footerAdded && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // The header branch is checked first. The footer stretches even when loading
                    // is off, and the delta is negated so an upward drag grows the margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                    return true;
                }
                break;
            }
            default: {
                // Up, cancel and any other action end the drag.
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // Crossing headerHeight on release starts a refresh, and the reset then
                    // settles the header at headerHeight; otherwise it collapses to 0.
                    if (pullRefreshEnable && !refreshing && getHeaderVisibleHeight() > headerHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                } else if (footerAdded && getLastVisiblePosition() == getCount() - 1
                        && getFooterBottomMargin() > 0) {
                    // For example, with a threshold of 100, a release at margin 120 starts a load,
                    // and the margin then animates back to 0.
                    if (getFooterBottomMargin() > pullLoadMorePx) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
            }
        }
        // Down, up and any move not used above still reach the ListView.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // This is true while the animation runs; each frame writes the current value, and
        // postInvalidate asks for the next frame until the animation finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(scroller.getCurrY());
            } else {
                setFooterBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }
}
