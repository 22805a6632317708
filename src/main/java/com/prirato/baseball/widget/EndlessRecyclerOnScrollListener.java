/*
 * Requests the next page as the list nears its end. After each request it waits until the item
 * count grows before another request may fire. reset starts over at page 1, and setDoneLoading
 * stops further requests until reset.
 */
package com.prirato.baseball.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    /**
     * Starts true, so nothing fires until the first items arrive.
     */
    private boolean loading = true;
    private boolean doneLoading = false;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int currentPage = 1;

    private RecyclerView.LayoutManager layoutManager;
    private ILoadMore loadMoreListener = null;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager, ILoadMore loadMoreListener) {
        this.layoutManager = layoutManager;
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();

        // For any other layout manager, firstVisibleItem keeps its last value, initially 0.
        if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }

        // If a page adds no items, the count never grows and no further request fires.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // With 20 items, 8 visible and the first visible at position 8: 20 - 8 = 12 is at most 8 +
        // 5 = 13, so the next page is requested.
        if (!doneLoading && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                && loadMoreListener != null) {
            // End has been reached

            currentPage++;

            // currentPage starts at 1, so the first request asks for page 2.
            loadMoreListener.onLoadMore(currentPage);

            loading = true;
        }
    }

    public void reset() {
        currentPage = 1;
        previousTotal = 0;
        loading = true;
        doneLoading = false;
    }

    public void setDoneLoading() {
        doneLoading = true;
    }

    public interface ILoadMore {
        void onLoadMore(int nextPage);
    }
}
