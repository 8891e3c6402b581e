/*
 * Image view drawn through its own matrix: a new bitmap is fitted and centred in the view, then a
 * one-finger drag translates it and a two-finger pinch scales it about the fingers' midpoint. Each
 * gesture starts from a saved copy of the matrix, so every move is applied as an offset from the
 * gesture's start, not added up event by event.
 */
package com.lanleza.driving.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动（单指）、可缩放（双指）的图片
 */
public class DragImage extends ImageView {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	public DragImage(Context context) {
		this(context, null);
	}

	public DragImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix takes effect only under the MATRIX scale type; any other type would
		// ignore the drag and zoom.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	//新图片先按控件大小居中显示
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Before layout the width and height are 0, so a bitmap set at that point keeps the old
		// matrix and is not fitted.
		if (bm != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 pixels are ignored, which also keeps the later division by
			// oldDist away from zero.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				// The ratio of the current spacing to the starting spacing: fingers that move from
				// 100 to 150 pixels apart give 1.5, applied to the saved matrix.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		return true;
	}

	//两指间距
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
