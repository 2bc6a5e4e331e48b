package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for PinterestLikeAdapterView's com.huewu.pla.lib.internal.PLA_AbsListView, as a plain
 * single-column list: the rows live in a wrapped android.widget.ListView, its only child. Its
 * item clicks on adapter rows (not on headers or footers) and its scroll events are passed on.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	protected final ListView listView;

	public PLA_AbsListView(Context context) {
		this(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int firstFooter = parent.getAdapter().getCount() - listView.getFooterViewsCount();
				if (onItemClickListener != null && position >= listView.getHeaderViewsCount() && position < firstFooter) {
					onItemClickListener.onItemClick(PLA_AbsListView.this, view, position, id);
				}
			}
		});
		addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The listener hears of the current rows at once, then of every scroll. */
	public void setOnScrollListener(final OnScrollListener listener) {
		listView.setOnScrollListener(listener == null ? null : new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void smoothScrollToPosition(int position) {
		listView.smoothScrollToPosition(position);
	}

	public void smoothScrollBy(int distance, int duration) {
		listView.smoothScrollBy(distance, duration);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(listView, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(
				resolveSize(listView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(listView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		listView.layout(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + listView.getMeasuredWidth(), getPaddingTop() + listView.getMeasuredHeight());
	}

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		/** totalItemCount counts the header and footer views too. */
		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** Layout of a row, header or footer view; the wrapped list takes it as it is. */
	public static class LayoutParams extends AbsListView.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
