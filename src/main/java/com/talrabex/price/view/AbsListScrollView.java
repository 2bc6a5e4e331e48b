/*
 * Watches a list's scrolling and, once the user scrolls to the last item while online, shows a
 * spinning footer image and asks the load-more listener for more items. It starts no second load
 * until onLoadMoreComplete is called, and it passes scroll events on to a second listener when one
 * is set.
 */
package com.talrabex.price.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.talrabex.price.R;
import com.talrabex.price.util.ConnectivityUtils;

public class AbsListScrollView implements AbsListView.OnScrollListener {
	
	/**
	 * Last state from onScrollStateChanged; it starts as 0, which is SCROLL_STATE_IDLE, so no load
	 * starts before the first scroll.
	 */
	private int currentScrollState;
	private final ImageView	imageLoadMore;
	private final Context context;
	private boolean isLoadingMore = false;

	private AbsListView.OnScrollListener onScrollListener;
	private LoadMoreScrollListener	onLoadMoreListener;

	public AbsListScrollView(Context context, View view) {
		this.context = context;
		imageLoadMore = (ImageView) view.findViewById(R.id.footer_load_next_content);
	}
	
	public void setOnLoadMoreListener(LoadMoreScrollListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.onScrollListener != null)
			this.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		if (this.onLoadMoreListener != null) {
            // Every item fits on screen, so there is nothing to scroll to and the footer stays
            // hidden.
            if (visibleItemCount == totalItemCount) {
				imageLoadMore.setVisibility(View.GONE);
				imageLoadMore.clearAnimation();
            } else {
				// The last item is on screen: for example 15 + 5 >= 20.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// A non-idle state means only a user scroll starts a load, not the onScroll calls
				// made during layout.
				if (!isLoadingMore && loadMore && currentScrollState != SCROLL_STATE_IDLE && ConnectivityUtils.isConnected(context)) {
					Animation rotation = AnimationUtils.loadAnimation(context, R.anim.repeat_rotate);
					imageLoadMore.setVisibility(View.VISIBLE);
					imageLoadMore.startAnimation(rotation);
					isLoadingMore = true;
					onLoadMore();
                }
            }
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		if (this.onScrollListener != null)
			this.onScrollListener.onScrollStateChanged(view, scrollState);
	}

	public void onLoadMore() {
		if (this.onLoadMoreListener != null) 
			this.onLoadMoreListener.onLoadMore();
	}

	/**
	 * Must be called when the load ends; until then isLoadingMore blocks every further load.
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		imageLoadMore.setVisibility(View.GONE);
		imageLoadMore.clearAnimation();
	}
    
    public interface LoadMoreScrollListener {
		public void onLoadMore();
	}
}
