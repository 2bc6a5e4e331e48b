package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stand-in for PinterestLikeAdapterView's com.huewu.pla.lib.internal.PLA_ListView: header and
 * footer views around the adapter's rows, kept by the wrapped ListView. A view still in an
 * earlier list is taken out of it first.
 */
public class PLA_ListView extends PLA_AbsListView {

	public PLA_ListView(Context context) {
		super(context);
	}

	public PLA_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		listView.addHeaderView(detach(v));
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		listView.addHeaderView(detach(v), data, isSelectable);
	}

	public void addFooterView(View v) {
		listView.addFooterView(detach(v));
	}

	public int getHeaderViewsCount() {
		return listView.getHeaderViewsCount();
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	private static View detach(View v) {
		if (v.getParent() instanceof ViewGroup) {
			// An AdapterView refuses removeView(); removeViewInLayout works for any parent.
			((ViewGroup) v.getParent()).removeViewInLayout(v);
		}
		return v;
	}
}
