package com.talrabex.price.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talrabex.price.cropeimage.HighlightView;
import com.talrabex.price.cropeimage.RotateBitmap;
import com.talrabex.price.fragments.ImageEditorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted into the view (at most 3x enlarged) with the editor's crop boxes over it.
 * The image matrix is the base (fit) matrix followed by a supplementary one that moves the image.
 * Touching a box moves or resizes it; while the editor waits for a pick, touching one focuses it.
 */
public class CropImageView extends ImageView {

	public ImageEditorFragment imageEditorFragment;
	public List<HighlightView> highlightViews = new ArrayList<HighlightView>();

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private RotateBitmap bitmapDisplayed;

	private HighlightView motionHighlightView;
	private int motionEdge;
	private float lastX;
	private float lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void add(HighlightView hv) {
		highlightViews.add(hv);
		invalidate();
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageRotateBitmapResetBase(new RotateBitmap(bitmap), resetSupp);
	}

	public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
		bitmapDisplayed = bitmap;
		setImageBitmap(bitmap.getBitmap());
		if (resetSupp) {
			suppMatrix.reset();
		}
		updateBaseMatrix();
	}

	/** The supplementary zoom; 1 while the image is shown fitted. */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Moves the image so that it is centred on each chosen axis where it is smaller than the view,
	 * and leaves no empty border where it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (bitmapDisplayed == null || bitmapDisplayed.getBitmap() == null || getWidth() <= 0) {
			return;
		}
		Bitmap b = bitmapDisplayed.getBitmap();
		RectF rect = new RectF(0, 0, b.getWidth(), b.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0F;
		float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0F;
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	/** Brings the focused crop box to the middle as far as the image allows. */
	public void correctCenter() {
		if (getWidth() <= 0) {
			return;
		}
		for (HighlightView hv : highlightViews) {
			if (hv.hasFocus()) {
				suppMatrix.postTranslate(getWidth() / 2F - hv.drawRect.exactCenterX(),
						getHeight() / 2F - hv.drawRect.exactCenterY());
				break;
			}
		}
		center(true, true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateBaseMatrix();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : highlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imageEditorFragment == null || imageEditorFragment.isSaving()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (imageEditorFragment.isWaitingToPick()) {
				focusAt(x, y);
			} else {
				for (HighlightView hv : highlightViews) {
					int edge = hv.getHit(x, y);
					if (edge != HighlightView.GROW_NONE) {
						motionEdge = edge;
						motionHighlightView = hv;
						lastX = x;
						lastY = y;
						break;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (imageEditorFragment.isWaitingToPick()) {
				focusAt(x, y);
			} else if (motionHighlightView != null) {
				motionHighlightView.handleMotion(motionEdge, x - lastX, y - lastY);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (imageEditorFragment.isWaitingToPick()) {
				// the focused box becomes the crop, the others go away
				for (HighlightView hv : highlightViews) {
					if (hv.hasFocus()) {
						imageEditorFragment.cropHighlightView = hv;
						for (HighlightView other : highlightViews) {
							if (other != hv) {
								other.setHidden(true);
							}
						}
						imageEditorFragment.setWaitingToPick(false);
						invalidate();
						break;
					}
				}
			}
			motionHighlightView = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			motionHighlightView = null;
			break;
		}
		return true;
	}

	/** Focuses the first box under x, y and unfocuses the others. */
	private void focusAt(float x, float y) {
		HighlightView hit = null;
		for (HighlightView hv : highlightViews) {
			if (hit == null && hv.getHit(x, y) != HighlightView.GROW_NONE) {
				hit = hv;
			}
			hv.setFocus(hv == hit);
		}
		invalidate();
	}

	private static float centerDelta(float start, float end, int size) {
		float length = end - start;
		if (length < size) {
			return (size - length) / 2F - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0F;
	}

	/** Fits the bitmap into the view, centred, enlarging it at most 3 times. */
	private void updateBaseMatrix() {
		baseMatrix.reset();
		if (bitmapDisplayed != null && bitmapDisplayed.getBitmap() != null && getWidth() > 0) {
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float w = bitmapDisplayed.getWidth();
			float h = bitmapDisplayed.getHeight();
			float scale = Math.min(3F, Math.min(viewWidth / w, viewHeight / h));
			baseMatrix.set(bitmapDisplayed.getRotateMatrix());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
		}
		applyMatrix();
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** Shows the image with the current matrices and maps the crop boxes with them. */
	private void applyMatrix() {
		Matrix m = getImageViewMatrix();
		setImageMatrix(m);
		for (HighlightView hv : highlightViews) {
			hv.matrix.set(m);
			hv.invalidate();
		}
		invalidate();
	}

}
