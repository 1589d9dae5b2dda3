/*
 * A RecyclerView that requests the next page of data when the user scrolls down and comes to rest
 * on the last item. The caller sets a LinearLayoutManager first, then calls setListener with the
 * total item count and a callback. The attached scroll listener records the last scroll direction
 * in isDown. Each time scrolling goes idle, it checks the item count, the last visible position
 * and the loading flag before calling loadMore with the incremented page number. The caller must
 * call loadMoreFinish after a page is appended, because isLoadingMore blocks any further request
 * until then.
 */
package com.rennero.ipcam.android.thirds.touchView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageRecyclerView extends RecyclerView {

    private LinearLayoutManager mLayoutManager;
    private boolean isLoadingMore = false;
    // 初始為第一頁
    private int pageNo = 1;
    // 總條目數
    private int cloudCount;
    /**
     * Set by onScrolled: true only when the most recent scroll moved toward the end of the list
     * (dy > 0); a zero or negative delta clears it.
     */
    public boolean isDown = false;

    private LoadMoreListener mLoadMoreListener;

    public interface LoadMoreListener {
        void loadMore(int pageNo);
    }

    public PageRecyclerView(Context context) {
        super(context);
        initView();
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setItemAnimator(null);
    }

    public void loadMoreFinish() {
        isLoadingMore = false;
    }

    /**
     * Resets paging to page 1, so a new total and callback start again from the first page; the
     * layout manager must already be a LinearLayoutManager or no scroll listener is attached.
     */
    public void setListener(int cloudCount, LoadMoreListener loadMoreListener) {
        pageNo = 1;
        this.cloudCount = cloudCount;
        mLoadMoreListener = loadMoreListener;
        init();
    }

    /**
     * 初始化操作，设置滑动监听
     */
    private void init() {
        if (getLayoutManager() != null && getLayoutManager() instanceof LinearLayoutManager) {
            mLayoutManager = (LinearLayoutManager) getLayoutManager();
        }
        if (mLayoutManager != null) {
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        isDown = true;
                    } else {
                        isDown = false;
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    int totalItemCount = mLayoutManager.getItemCount();
                    int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                    // 停止滑动时，若还有未加载的条目且向下滑到了最后一条，则加载下一页
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        boolean isCanLoadMore = false;
                        if (cloudCount > totalItemCount) {
                            isCanLoadMore = true;
                        }
                        boolean isDragBottom = false;
                        if (lastVisibleItemPosition == totalItemCount - 1) {
                            isDragBottom = true;
                        }
                        // Example: cloudCount 45, 20 items loaded, last visible position 19 after
                        // a downward scroll and no load pending, so pageNo goes from 1 to 2 and
                        // loadMore(2) is called; once all 45 items are loaded the count check
                        // fails and nothing is requested.
                        if (isCanLoadMore && isDragBottom && isDown && !isLoadingMore) {
                            isLoadingMore = true;
                            if (mLoadMoreListener != null) {
                                pageNo++;
                                mLoadMoreListener.loadMore(pageNo);
                            }
                        }
                    }
                }
            });
        }
    }
}
