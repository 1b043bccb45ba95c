// Stand-in for SmartRefreshLayout 1.x (not served): a vertical container around a list.
// autoRefresh() calls the listener's onRefresh; scrolling a RecyclerView child to its end calls
// onLoadMore (the library's auto load-more) until a finish call reports no more data; a finished
// refresh clears that state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Unlike the real layout, this one has no header, no footer and no pull gesture: a refresh starts
 * only through autoRefresh, and load-more starts only when a RecyclerView added as a direct child
 * is scrolled to its end.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener listener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean loading;
    private boolean noMoreData;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    if (!view.canScrollVertically(1) && view.getAdapter() != null && view.getAdapter().getItemCount() > 0) {
                        loadMore();
                    }
                }
            });
        }
    }

    private void loadMore() {
        if (listener == null || !enableLoadMore || loading || noMoreData) return;
        loading = true;
        listener.onLoadMore(this);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean autoRefresh() {
        if (listener == null || !enableRefresh) return false;
        noMoreData = false;
        listener.onRefresh(this);
        return true;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    @Override
    public RefreshLayout finishRefresh() {
        noMoreData = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }
}
