/*
 * An ImageView that draws its bitmap through a matrix so the image can be fitted, zoomed and
 * panned. onMeasure fits the image inside the view, centres it and works out the content size and
 * pan limits. The scale and touch listeners are handed this view, keepInBounds clamps the matrix
 * translation to the limits, and canScrollHorizontally reads that translation back to report
 * whether horizontal scrolling is still possible.
 */
package com.mivorio.dev86290.app235165;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	/** Values of mode: no gesture, one-finger pan, two-finger zoom. */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	Context context;

	float leftOffset;
	float topOffset;
	float viewWidth;
	float viewHeight;
	/**
	 * The furthest pan allowed on each axis; zero or less means boundTranslation centres that
	 * axis.
	 */
	float maxTransX;
	float maxTransY;
	float contentWidth;
	float contentHeight;
	float[] matrixValues;

	Matrix matrix = new Matrix();
	ScaleGestureDetector scaleDetector;

	int mode = 0;
	PointF lastPoint = new PointF();
	PointF startPoint = new PointF();
	float minScale = 1.0f;
	float maxScale = 3.0f;
	float currentScale = 1.0f;
	float imageWidth;
	float imageHeight;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, (byte) 0));
		// This translation is replaced when onMeasure calls setScale.
		this.matrix.setTranslate(1f, 1f);
		this.matrixValues = new float[9];
		this.setImageMatrix(matrix);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		this.setScaleType(ScaleType.MATRIX);

		this.setOnTouchListener(new ImageTouchListener(this));
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		matrix.getValues(matrixValues);
		float transX = Math.abs(matrixValues[Matrix.MTRANS_X]);
		float widthScaled = Math.round(contentWidth * currentScale);
		// For example, with a scaled width of 800, a view of 400, transX 200 and direction 1: 199
		// > 0 and 599 < 800, so the result is true.
		return !((widthScaled < viewWidth)
				|| (transX - direction  <= 0)
				|| (transX + viewWidth - direction >= widthScaled));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Fit the image into the view and center it
		float origScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		matrix.setScale(origScale, origScale);
		setImageMatrix(matrix);
		// Every measure pass resets the zoom to the fitted size.
		currentScale = 1.0f;

		topOffset = (viewHeight - origScale * imageHeight);
		leftOffset = (viewWidth - origScale * imageWidth);

		topOffset /= 2;
		leftOffset /= 2;
		matrix.postTranslate(leftOffset, topOffset);
		contentWidth = viewWidth - leftOffset * (float)2.0;
		contentHeight = viewHeight - topOffset * (float)2.0;
		// Example: a view of 400x800 and an image of 200x100 give a scale of 2, leftOffset 0 and
		// topOffset 300, with content 400x200; maxTransX is 0 and maxTransY is -600, so
		// keepInBounds centres both axes.
		maxTransX = viewWidth  * currentScale - viewWidth - leftOffset * (float)2.0*currentScale;
		maxTransY = viewHeight  * currentScale - viewHeight - topOffset * (float)2.0*currentScale;
		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm) { 
		super.setImageBitmap(bm);
		// A null bitmap keeps the previous image size.
		if(bm != null){
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Drawables that are not BitmapDrawables leave the stored size unchanged.
		if(drawable instanceof BitmapDrawable){
			BitmapDrawable bDrawable = (BitmapDrawable)drawable;
			if(bDrawable.getBitmap() != null){
				imageWidth = bDrawable.getBitmap().getWidth();
				imageHeight = bDrawable.getBitmap().getHeight();
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		this.setMaxZoom(3.0f);
		super.setImageResource(resId);
		// Runs the drawable path again so the resource's bitmap size is recorded.
		this.setImageDrawable(this.getDrawable());
	}

	/**
	 * Keeps the image within the view: centred on an axis where it is smaller than the view,
	 * otherwise panned no further than its edges.
	 */
	void keepInBounds() {
		matrix.getValues(matrixValues);
		final float transX = matrixValues[Matrix.MTRANS_X];
		final float transY = matrixValues[Matrix.MTRANS_Y];
		// The image moves by the difference, so the final translation equals the bounded value.
		matrix.postTranslate(boundTranslation(transX, maxTransX) - transX, boundTranslation(transY, maxTransY) - transY);
	}

	private static float boundTranslation(float trans, float maxTrans) {
		// With maxTrans 600, trans 50 gives 0 and trans -700 gives -600; with maxTrans -600 the
		// result is 300, which centres the image.
		return maxTrans <= 0 ? -maxTrans / 2 : Math.max(-maxTrans, Math.min(0, trans));
	}

	public void setMaxZoom(float x) {
		// This only stores the limit and does not change the current scale.
		this.maxScale = x;
	}

}
