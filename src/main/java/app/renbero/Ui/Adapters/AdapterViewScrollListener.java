package app.renbero.Ui.Adapters;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the user scrolls near the end of the list, and reports on every scroll
 * whether the first item is fully visible.
 */
public abstract class AdapterViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below current scroll position
    // before loading more.
    private int visibleThreshold;

    // The current offset index of data you have loaded
    private int currentPage = 0;

    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    // Sets the starting page index
    private int startingPageIndex = 0;

    private LinearLayoutManager mLinearLayoutManager;

    public AdapterViewScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.visibleThreshold = 5;
        this.currentPage = 0;
        this.previousTotalItemCount = 0;
        this.loading = true;
        this.startingPageIndex = 0;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLinearLayoutManager.getItemCount();

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < this.previousTotalItemCount) {
            // A shrinking count starts paging over from the first page. Loading is only re-armed
            // when the list is empty.
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount-1 > previousTotalItemCount) || currentPage == 0) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // Set after onLoadMore, so no second request fires until the count grows.
            loading = true;

            Log.i("Infogue/List", "Load more page " + currentPage);
        }

        if (mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            //scrolled to TOP
            onReachTop(true);
        }else{
            onReachTop(false);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    public abstract void onReachTop(boolean isTop);
}
