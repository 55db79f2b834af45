package com.dy.bitmap.bigger;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView with ScaleType.MATRIX: pinch zooms between MIN_SCALE and
 * MAX_SCALE, double tap steps through the scales, a drag moves a zoomed photo, and a single tap on
 * the photo is reported with x and y as fractions (0..1) of the shown drawable.
 *
 * The shown matrix is a base matrix that fits the drawable in the view (like FIT_CENTER) followed
 * by the user's zoom and pan. While the photo can still move in the drag direction the parent
 * (a ViewPager) is kept from taking the touch; at the photo's edge it may take it to turn pages.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		/**
		 * @param x where the tap was, from the left edge of the photo as a fraction of its width
		 * @param y where the tap was, from the top edge of the photo as a fraction of its height
		 */
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;

	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	private int scrollEdge = EDGE_BOTH;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// At the edge the drag is handed to the parent, so the pager can turn the page.
				if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && distanceX <= -1f)
						|| (scrollEdge == EDGE_RIGHT && distanceX >= 1f)) {
					requestDisallowIntercept(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener == null || getDrawableRect() == null) {
					return false;
				}
				float x = e.getX() - imageView.getPaddingLeft();
				float y = e.getY() - imageView.getPaddingTop();
				if (!displayRect.contains(x, y)) {
					return false;
				}
				photoTapListener.onPhotoTap(imageView, (x - displayRect.left) / displayRect.width(),
						(y - displayRect.top) / displayRect.height());
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The photo gets the drag first; onScroll gives it back at an edge.
			requestDisallowIntercept(true);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	/**
	 * Fits the drawable in the view again and drops any zoom. Called when the drawable or the view
	 * size changes.
	 */
	public void update() {
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = imageView.getDrawable();
		int viewWidth = getViewWidth();
		int viewHeight = getViewHeight();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		suppMatrix.postScale(factor, factor, focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
		checkAndDisplayMatrix();
	}

	/**
	 * Keeps the photo centred where it is smaller than the view and its edges at the view's edges
	 * where it is larger, then shows the result.
	 */
	private void checkAndDisplayMatrix() {
		if (getDrawableRect() != null) {
			float width = displayRect.width();
			float height = displayRect.height();
			int viewWidth = getViewWidth();
			int viewHeight = getViewHeight();
			float deltaX;
			float deltaY;
			if (height <= viewHeight) {
				deltaY = (viewHeight - height) / 2 - displayRect.top;
			} else if (displayRect.top > 0) {
				deltaY = -displayRect.top;
			} else if (displayRect.bottom < viewHeight) {
				deltaY = viewHeight - displayRect.bottom;
			} else {
				deltaY = 0;
			}
			if (width <= viewWidth) {
				deltaX = (viewWidth - width) / 2 - displayRect.left;
				scrollEdge = EDGE_BOTH;
			} else if (displayRect.left >= 0) {
				deltaX = -displayRect.left;
				scrollEdge = EDGE_LEFT;
			} else if (displayRect.right <= viewWidth) {
				deltaX = viewWidth - displayRect.right;
				scrollEdge = EDGE_RIGHT;
			} else {
				deltaX = 0;
				scrollEdge = EDGE_NONE;
			}
			suppMatrix.postTranslate(deltaX, deltaY);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Puts the drawable's bounds under the current matrix, in content coordinates (inside the
	 * padding), in displayRect; returns null if there is no drawable.
	 */
	private RectF getDrawableRect() {
		Drawable d = imageView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	private void requestDisallowIntercept(boolean disallow) {
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private int getViewWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int getViewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}
}
