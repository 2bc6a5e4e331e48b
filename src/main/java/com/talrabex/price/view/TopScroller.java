package com.talrabex.price.view;

import android.view.View;

/**
 * Declares one callback that scrolls some content back to its top, given a view.
 */
public interface TopScroller {

	public void scrollToTop(View v);
	
}
