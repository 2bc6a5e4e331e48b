package com.talrabex.price.cropeimage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop box over an image view. cropRect is in bitmap pixels; matrix maps it onto the view
 * (drawRect). The box is moved by dragging its inside and resized by dragging an edge.
 */
public class HighlightView {

	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = 1 << 1;
	public static final int GROW_RIGHT_EDGE = 1 << 2;
	public static final int GROW_TOP_EDGE = 1 << 3;
	public static final int GROW_BOTTOM_EDGE = 1 << 4;
	public static final int MOVE = 1 << 5;

	/** Distance in view pixels within which a touch takes an edge. */
	private static final float HIT_SLOP = 20F;
	/** Smallest box width in bitmap pixels. */
	private static final float MIN_WIDTH = 25F;

	private final View view;
	public Matrix matrix;
	public Rect drawRect;
	private RectF cropRect;
	private RectF imageRect;
	private boolean circle;
	private boolean maintainAspectRatio;
	private float aspectRatio;
	private boolean focused;
	private boolean hidden;

	private final Paint shadePaint = new Paint();
	private final Paint outlinePaint = new Paint();
	private final Paint handlePaint = new Paint();

	public HighlightView(View view) {
		this.view = view;
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
		this.matrix = new Matrix(m);
		this.imageRect = new RectF(imageRect);
		this.cropRect = cropRect;
		this.circle = circle;
		this.maintainAspectRatio = circle || maintainAspectRatio;
		this.aspectRatio = cropRect.width() / cropRect.height();
		this.drawRect = computeLayout();

		shadePaint.setARGB(125, 50, 50, 50);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3F);
		outlinePaint.setAntiAlias(true);
		handlePaint.setARGB(255, 255, 138, 0);
		handlePaint.setAntiAlias(true);
	}

	public boolean hasFocus() {
		return focused;
	}

	public void setFocus(boolean focused) {
		this.focused = focused;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** The box in bitmap pixels. */
	public Rect getCropRect() {
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	/** Maps the box onto the view again, after the matrix changed. */
	public void invalidate() {
		drawRect = computeLayout();
	}

	public void draw(Canvas canvas) {
		if (hidden) {
			return;
		}
		RectF box = new RectF(drawRect);
		if (focused) {
			// shade the view around the box
			int w = view.getWidth();
			int h = view.getHeight();
			canvas.drawRect(0, 0, w, box.top, shadePaint);
			canvas.drawRect(0, box.bottom, w, h, shadePaint);
			canvas.drawRect(0, box.top, box.left, box.bottom, shadePaint);
			canvas.drawRect(box.right, box.top, w, box.bottom, shadePaint);
			outlinePaint.setARGB(255, 255, 138, 0);
		} else {
			outlinePaint.setARGB(255, 160, 160, 160);
		}
		if (circle) {
			canvas.drawOval(box, outlinePaint);
		} else {
			canvas.drawRect(box, outlinePaint);
		}
		if (focused) {
			float r = 8F;
			canvas.drawCircle(box.left, box.centerY(), r, handlePaint);
			canvas.drawCircle(box.right, box.centerY(), r, handlePaint);
			canvas.drawCircle(box.centerX(), box.top, r, handlePaint);
			canvas.drawCircle(box.centerX(), box.bottom, r, handlePaint);
		}
	}

	/** Which edges (GROW_* flags) a touch at x, y in view pixels takes, MOVE inside, else GROW_NONE. */
	public int getHit(float x, float y) {
		Rect r = computeLayout();
		boolean inRows = y >= r.top - HIT_SLOP && y < r.bottom + HIT_SLOP;
		boolean inColumns = x >= r.left - HIT_SLOP && x < r.right + HIT_SLOP;
		int hit = GROW_NONE;
		if (inRows && Math.abs(r.left - x) < HIT_SLOP) {
			hit |= GROW_LEFT_EDGE;
		}
		if (inRows && Math.abs(r.right - x) < HIT_SLOP) {
			hit |= GROW_RIGHT_EDGE;
		}
		if (inColumns && Math.abs(r.top - y) < HIT_SLOP) {
			hit |= GROW_TOP_EDGE;
		}
		if (inColumns && Math.abs(r.bottom - y) < HIT_SLOP) {
			hit |= GROW_BOTTOM_EDGE;
		}
		if (hit == GROW_NONE && r.contains((int) x, (int) y)) {
			hit = MOVE;
		}
		return hit;
	}

	/** Applies a finger movement of dx, dy view pixels to the edges or the whole box named by edge. */
	public void handleMotion(int edge, float dx, float dy) {
		if (edge == GROW_NONE) {
			return;
		}
		Rect r = computeLayout();
		// view pixels to bitmap pixels
		float bx = dx * cropRect.width() / r.width();
		float by = dy * cropRect.height() / r.height();
		if (edge == MOVE) {
			moveBy(bx, by);
			return;
		}
		if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
			bx = 0;
		}
		if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
			by = 0;
		}
		growBy((edge & GROW_LEFT_EDGE) != 0 ? -bx : bx, (edge & GROW_TOP_EDGE) != 0 ? -by : by);
	}

	private void moveBy(float dx, float dy) {
		cropRect.offset(dx, dy);
		keepInside(cropRect);
		drawRect = computeLayout();
		view.invalidate();
	}

	/** Grows (or shrinks) the box by dx on the left and the right and by dy on the top and bottom. */
	private void growBy(float dx, float dy) {
		if (maintainAspectRatio) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			} else {
				dx = dy * aspectRatio;
			}
		}
		RectF r = new RectF(cropRect);
		if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
			dx = (imageRect.width() - r.width()) / 2F;
			if (maintainAspectRatio) {
				dy = dx / aspectRatio;
			}
		}
		if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
			dy = (imageRect.height() - r.height()) / 2F;
			if (maintainAspectRatio) {
				dx = dy * aspectRatio;
			}
		}
		r.inset(-dx, -dy);
		if (r.width() < MIN_WIDTH) {
			r.inset(-(MIN_WIDTH - r.width()) / 2F, 0);
		}
		float minHeight = maintainAspectRatio ? MIN_WIDTH / aspectRatio : MIN_WIDTH;
		if (r.height() < minHeight) {
			r.inset(0, -(minHeight - r.height()) / 2F);
		}
		keepInside(r);
		cropRect.set(r);
		drawRect = computeLayout();
		view.invalidate();
	}

	private void keepInside(RectF r) {
		r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
		r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
	}

	private Rect computeLayout() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

}
