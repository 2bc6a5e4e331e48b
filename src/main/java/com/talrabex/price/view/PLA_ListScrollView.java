/*
 * Watches scroll callbacks from a PLA list to show a spinning footer image and ask for the next
 * page once the user scrolls to the end. onScrollStateChanged records the scroll state, which
 * onScroll then checks before starting a load. onScroll sets isLoadingMore and calls the
 * registered LoadMoreScrollListener. The caller must then call onLoadMoreComplete to hide the
 * footer and allow another request.
 */
package com.talrabex.price.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrabex.price.R;
import com.talrabex.price.util.ConnectivityUtils;
import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Same paging footer logic as AbsListScrollView, but it also records the first visible position
 * from each scroll callback.
 */
public class PLA_ListScrollView implements PLA_AbsListView.OnScrollListener {
	
	private int firstVisibleItem;
	private int currentScrollState;
	/**
	 * Blocks duplicate requests: it is true from the moment a load starts until onLoadMoreComplete
	 * resets it.
	 */
	private boolean isLoadingMore;
	private final ImageView	imageLoadMore;
	private final Context context;

	private PLA_AbsListView.OnScrollListener onScrollListener;
	private LoadMoreScrollListener	onLoadMoreListener;

	public PLA_ListScrollView(Context context, View view) {
		this.context = context;
		imageLoadMore = (ImageView) view.findViewById(R.id.footer_load_next_content);
	}
	
	public int getFirstVisiblePosition() {
		return firstVisibleItem;
	}

	public void onLoadMore() {
		if (this.onLoadMoreListener != null) 
			this.onLoadMoreListener.onLoadMore();
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		imageLoadMore.setVisibility(View.GONE);
		imageLoadMore.clearAnimation();
	}
	
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;

		if (this.onScrollListener != null)
			this.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		if (this.onLoadMoreListener != null) {
            // When every item fits on screen there is nothing to page, so the footer stays hidden.
            if (visibleItemCount == totalItemCount) {
				imageLoadMore.setVisibility(View.GONE);
				imageLoadMore.clearAnimation();
            } else {
				// True once the last item is on screen; for example, first 17 plus 3 visible is at
				// least 20 total.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// Loads only while the list is being scrolled or flung, with a network connection,
				// and with no load pending, so a list resting at the bottom does not keep firing
				// requests.
				if (!isLoadingMore && loadMore && currentScrollState != SCROLL_STATE_IDLE && ConnectivityUtils.isConnected(context)) {
					Animation rotation = AnimationUtils.loadAnimation(context, R.anim.repeat_rotate);
					imageLoadMore.setVisibility(View.VISIBLE);
					imageLoadMore.startAnimation(rotation);
					// Set before onLoadMore so that a scroll event arriving during the callback
					// cannot start a second load.
					isLoadingMore = true;
					onLoadMore();
                }
            }
        }
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		if (this.onScrollListener != null)
			this.onScrollListener.onScrollStateChanged(view, scrollState);
	}

	public void setOnLoadMoreListener(LoadMoreScrollListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

    public interface LoadMoreScrollListener {
		public void onLoadMore();
	}
}
