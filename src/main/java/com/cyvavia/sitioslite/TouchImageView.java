package com.cyvavia.sitioslite;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a two-finger pinch and, once zoomed in, moves with a one-finger
 * drag. A plain tap still reaches its OnClickListener.
 */
public class TouchImageView extends ImageView {

	Matrix matriz = new Matrix();
	float escala = 1f;
	float ultimoX, ultimoY;
	ScaleGestureDetector pellizco;
	GestureDetector toque;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pellizco = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The first pinch starts from the fitted picture the layout shows.
				if (getScaleType() != ScaleType.MATRIX) {
					matriz.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				float factor = detector.getScaleFactor();
				escala *= factor;
				matriz.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matriz);
				return true;
			}
		});
		toque = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pellizco.onTouchEvent(event);
		toque.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (escala > 1f && !pellizco.isInProgress() && event.getPointerCount() == 1) {
				matriz.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
				setImageMatrix(matriz);
			}
			// fall through: the next drag step starts from here
		case MotionEvent.ACTION_DOWN:
			ultimoX = event.getX();
			ultimoY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays down goes on dragging from where it is.
			int queda = event.getActionIndex() == 0 ? 1 : 0;
			ultimoX = event.getX(queda);
			ultimoY = event.getY(queda);
			break;
		}
		return true;
	}
}
