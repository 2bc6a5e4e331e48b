/*
 * Draws the image clipped to a circle centred in the padded content area, with the smaller content
 * side as its diameter. For example, content 200 by 100 gives a circle at (100, 50) with radius
 * 50. The path is rebuilt on every draw, so size and padding changes need no extra handling.
 */
package com.talrabex.price.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on each draw and reset before it is filled again.
	 */
	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2,
				Math.min(width, height) / 2, Path.Direction.CW);
		// Restoring to this save count removes the clip again, so it does not affect anything
		// drawn on this canvas afterwards.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
