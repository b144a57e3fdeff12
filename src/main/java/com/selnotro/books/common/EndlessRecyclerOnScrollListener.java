/*
 * Asks a subclass for the next page when a RecyclerView under a LinearLayoutManager nears its last
 * item. Each scroll event reads the visible, total and first-visible counts, then updates two
 * pieces of state: the item total seen at the last request and a loading flag. The flag starts
 * true, so the first scroll with any items only records the total. A new request is made once the
 * adapter has grown past that total.
 */
package com.selnotro.books.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int visibleThreshold = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (totalItemCount < previousTotalItemCount) {
            // A new, shorter list replaced the old one: count from it.
            previousTotalItemCount = totalItemCount;
            loading = false;
        }
        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }
        // Example: with 20 items, 5 visible and item 14 first, 20 - 5 = 15 is at most 14 + 1, so
        // page 2 is requested. Loading then blocks further requests until the total exceeds 20.
        if (!loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
