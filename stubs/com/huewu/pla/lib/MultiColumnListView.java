package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.internal.PLA_ListView;

/**
 * Stand-in for PinterestLikeAdapterView's com.huewu.pla.lib.MultiColumnListView, shown as a plain
 * single-column list (see PLA_AbsListView); inflatable from XML.
 */
public class MultiColumnListView extends PLA_ListView {

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
