/*
 * Lays all adapter rows out side by side in one strip, each at its own measured width, and scrolls
 * by shifting the strip with an offset instead of scrolling the view. A data change sets
 * dataChanged, so the next measure or layout rebuilds every row from the adapter. measureRows sums
 * the row widths into contentWidth, and positionRows clamps the offset to 0..maxOffset and places
 * the rows from the left padding. Drags, flings (through the Scroller and computeScroll) and
 * setSelection all move the strip through setOffset.
 */
package com.talrabex.price.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Adapter view that lays its rows out side by side and scrolls horizontally. A tap on a row is
 * reported through the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Starts true, so the first measure fills the rows; fillRows clears it.
	 */
	private boolean dataChanged = true;
	/** How far the rows are scrolled to the left, in pixels. */
	private int offsetX;
	/** Sum of the row widths. */
	private int contentWidth;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Rect hitRect = new Rect();

	/**
	 * onInvalidated also rewinds the strip to the start before doing the same rebuild as
	 * onChanged.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			offsetX = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		// A new adapter starts at the left edge, and any running fling is stopped so it cannot
		// move the new rows.
		offsetX = 0;
		scroller.forceFinished(true);
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the row at position is the first one shown. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// A row's left edge already includes the shift, so adding offsetX back and removing
			// the padding gives its unshifted x. With padding 10, offset 50 and rows 100 wide, row
			// 2 sits at 160, and 160 + 50 - 10 = 200 becomes the new offset.
			setOffset(getChildAt(position).getLeft() + offsetX - getPaddingLeft());
		}
	}

	private void fillRows() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is built fresh with no convertView and stays attached, so there is no
			// recycling and the cost grows with the adapter count.
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Rows without params wrap their width and fill the height.
			if (params == null)
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, params, true);
		}
		dataChanged = false;
	}

	/** Measures every row at its own width and returns the tallest row height. */
	private int measureRows(int heightMeasureSpec) {
		int vertical = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is kept exactly; otherwise the row chooses its own width,
			// unconstrained.
			int widthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, vertical, params.height));
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		return maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged)
			fillRows();
		int rowsHeight = measureRows(heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The natural width is all rows plus padding. EXACTLY uses the parent's size and AT_MOST
		// caps the natural width at it; height follows the same rule below.
		int width = contentWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.EXACTLY)
			width = widthSize;
		else if (widthMode == MeasureSpec.AT_MOST)
			width = Math.min(width, widthSize);

		int height = rowsHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.EXACTLY)
			height = heightSize;
		else if (heightMode == MeasureSpec.AT_MOST)
			height = Math.min(height, heightSize);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The rows can still be stale if layout runs without a new measure, so they are rebuilt
		// and measured at the height now known.
		if (dataChanged) {
			fillRows();
			measureRows(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		positionRows();
	}

	private int maxOffset() {
		// The farthest the strip can move. Rows totalling 500 in a content area 300 wide give 200;
		// content that fits gives 0.
		return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void positionRows() {
		// Clamping here keeps the offset within 0..maxOffset for a drag, a fling, a selection or a
		// data change alike.
		offsetX = Math.max(0, Math.min(offsetX, maxOffset()));
		int x = getPaddingLeft() - offsetX;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void setOffset(int offset) {
		offsetX = offset;
		positionRows();
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves the strip to the scroller's x and asks for another
		// frame.
		if (scroller.computeScrollOffset()) {
			setOffset(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		// The detector sees every event before the children do, so drags and flings work over
		// rows. The result is true if either the detector or normal dispatch handled the event.
		return super.dispatchTouchEvent(ev) | handled;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling where it is.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Keeps parent containers from taking the gesture once the detector reports a drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is the previous x minus the current x, so a leftward drag is positive and
			// grows the offset.
			setOffset(offsetX + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling has negative velocity but must grow
			// the offset; the bounds 0..maxOffset keep the fling inside the strip.
			scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Hit rects are in this view's coordinates, as the event is. The first row that
			// contains the tap is reported with its adapter position and id.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(hitRect);
				if (hitRect.contains((int) e.getX(), (int) e.getY())) {
					performItemClick(child, i, adapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	}
}
