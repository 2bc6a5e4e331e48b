package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stand-in for PinterestLikeAdapterView's com.huewu.pla.lib.internal.PLA_AdapterView: a view
 * group showing an adapter's rows, whose item clicks go to an OnItemClickListener.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	OnItemClickListener onItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		/** position counts the header views; id is the adapter's item id. */
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
