// Stand-in for com.dinuscxj RecyclerRefreshLayout: a pull-to-refresh that hands on to androidx SwipeRefreshLayout.
package com.dinuscxj.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pulling down calls the refresh listener; setRefreshing(false) hides the spinner.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Extends SwipeRefreshLayout's listener, so setOnRefreshListener takes either kind.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
