/*
 * Compound row inflated from a layout, showing a label, a value text and an optional arrow, set
 * through XML attributes or the setters. Clicks arrive on the inner root layout, which passes them
 * to the listener stored by setOnClickListener, with this button given as the clicked view.
 */
package com.talrabex.price.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.price.R;

public class ValueButton extends RelativeLayout implements View.OnClickListener {

	private TextView text;
	private TextView value;
	private ImageView arrow;
	private RelativeLayout rootLayout;
	private OnClickListener listener;
	
	public ValueButton(Context context) {
		this(context, null, 0);
	}
	
	public ValueButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ValueButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.value_button_layout, this, true);
		
		text = (TextView) findViewById(R.id.text);
		arrow = (ImageView) findViewById(R.id.arrow);
		value = (TextView) findViewById(R.id.value);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		// The inflated root covers the row, so it receives taps instead of this view; onClick
		// passes them on.
		rootLayout.setOnClickListener(this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_talrabex_price_view_ValueButton, 0, 0);
		if (a != null) {
			// attribute indices: 0 = text, 1 = value, 2 = arrow visibility
			CharSequence tmpText = a.getText(R.styleable.com_talrabex_price_view_ValueButton_label);
			if (tmpText != null) 
				setText(tmpText);
			
			tmpText = a.getText(R.styleable.com_talrabex_price_view_ValueButton_value);
			if (tmpText != null)
				setValue(tmpText);
			
			// The arrow stays visible unless the attribute sets it to false.
			boolean isShowArrow = a.getBoolean(R.styleable.com_talrabex_price_view_ValueButton_valueArrow, true);
			showArrow(isShowArrow);
			// Returns the TypedArray to the shared pool, so it must not be read after this.
			a.recycle();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
		// Kept so onClick can pass on taps from the inner root layout with this button as the
		// source.
		this.listener = listener;
	}

	public void setText(CharSequence data) {
		text.setText(data);
	}
	
	public void setValue(CharSequence data) {
		value.setText(data);
	}
	
	public void showArrow(boolean isShow) {
		arrow.setVisibility(isShow ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		// Passes this rather than v, so listeners see the ValueButton and not its inner layout.
		if (this.listener != null) 
			listener.onClick(this);
	}
	
}
