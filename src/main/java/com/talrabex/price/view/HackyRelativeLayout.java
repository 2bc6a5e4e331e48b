package com.talrabex.price.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout holding the product card's photo header, whose margins are animated.
 */
public class HackyRelativeLayout extends RelativeLayout {

	public HackyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
