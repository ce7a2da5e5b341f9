package com.telvavan.client.base.ui.multipull2refresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as wide as it is given, whose height follows the picture's proportions: the
 * size set with setImageWidth/setImageHeight (known before the picture arrives), otherwise the
 * shown drawable's own size.
 */
public class ScaleImageView extends ImageView {

	private int mImageWidth;
	private int mImageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_XY fills the measured box, and the box takes the proportions of the set size or of
		// the drawable.
		setScaleType(ScaleType.FIT_XY);
	}

	public void setImageWidth(int width) {
		mImageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		mImageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int imageWidth = mImageWidth;
		int imageHeight = mImageHeight;
		Drawable drawable = getDrawable();
		// Both set sizes must be positive; otherwise the drawable's own size is used. That size is
		// -1 for drawables without one, which falls to super below.
		if ((imageWidth <= 0 || imageHeight <= 0) && drawable != null) {
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		}
		// An UNSPECIFIED width gives nothing to scale from.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || imageWidth <= 0
				|| imageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// For example, width 360 and an image of 600x400 give height 240; integer division rounds
		// down.
		setMeasuredDimension(width, width * imageHeight / imageWidth);
	}
}
