/*
 * Signature pad: each stroke is built as a smoothed path while the finger moves, then drawn into
 * the screen-sized white bitmap when the finger lifts. onDraw paints the bitmap first and the
 * unfinished stroke over it, and the public bitmap is what callers can save.
 */
package com.lanleza.driving.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板：手指轨迹画进屏幕大小的白底位图 cacheBitmap
 */
public class SignView extends View {
	public float preX, preY;			//上一个触点，都为0表示还没签名
	public Bitmap cacheBitmap;			//签名位图（白底）
	private Canvas cacheCanvas;
	private Path path = new Path();
	private Paint paint = new Paint();

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Sized to the whole display, not to the view; ARGB_8888 takes four bytes a pixel, so a
		// 1080x1920 screen costs about 8 MB.
		cacheBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		cacheBitmap.eraseColor(Color.WHITE);
		cacheCanvas = new Canvas(cacheBitmap);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			preX = x;
			preY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves toward the midpoint of the last two touches, with the last touch as control
			// point: from (0,0) to (10,0) the curve ends at (5,0), which smooths jagged input.
			path.quadTo(preX, preY, (x + preX) / 2, (y + preY) / 2);
			preX = x;
			preY = y;
			break;
		case MotionEvent.ACTION_UP:
			//一笔结束，画进位图
			path.lineTo(x, y);
			cacheCanvas.drawPath(path, paint);
			// Clearing the path after drawing it into the bitmap keeps onDraw from painting the
			// finished stroke twice.
			path.reset();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}
}
