/*
 * Builds in code a vertical, centred group with a rotating spinner image above a white import-data
 * message, pinned to the bottom of a RelativeLayout parent. Both constructors call create, which
 * sets the group's own layout params and adds the two children.
 */
package com.talrabex.price.viewgroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.price.R;
import com.talrabex.price.util.DisplayUtil;

public class SQLiteProgressGroup extends LinearLayout  {

	public SQLiteProgressGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		create();
	}
	
	public SQLiteProgressGroup(Context context) {
		super(context);
		create();
	}

	@SuppressLint("ResourceAsColor")
	private void create() {
		// Uses RelativeLayout params because the bottom-alignment rule only takes effect when the
		// parent is a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(params);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		
		
		ImageView progressBar = new ImageView(getContext());
		LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressParams);
		
		// The image is set as the background, so the rotation animation turns the whole view.
		progressBar.setBackgroundResource(R.drawable.spinnerw01);
		
		TextView text = new TextView(getContext());
		LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins of 10dp on each side, converted to pixels for the screen density.
		textViewParams.setMargins((int)DisplayUtil.convertDpToPixel(10, getContext()), 0, (int)DisplayUtil.convertDpToPixel(10, getContext()), 0);
		text.setLayoutParams(textViewParams);
		
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.text_import_data);
		text.setTextColor(getResources().getColor(R.color.white));
		// SP units make the text follow the user's font-size setting.
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		
		Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.repeat_rotate);
		progressBar.startAnimation(rotation);
		addView(progressBar);
		addView(text);
	}
	

}
