package com.prirato.baseball.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills its bounds with the image, keeping its aspect ratio, and crops what is
 * left over at a percentage offset on each axis: 0 keeps the top (or left) edge, 0.5 the centre,
 * 1 the bottom (or right) edge.
 */
public class PercentageCropImageView extends ImageView {

    // The how-to-play art keeps its top edge and is centred across.
    private static final float CROP_X_PERCENT = 0.5f;
    private static final float CROP_Y_PERCENT = 0f;

    public PercentageCropImageView(Context context) {
        super(context);
        init();
    }

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PercentageCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // Scale so that the image covers the view, then shift the overflow by the percentages.
        float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        float dx = (viewWidth - drawableWidth * scale) * CROP_X_PERCENT;
        float dy = (viewHeight - drawableHeight * scale) * CROP_Y_PERCENT;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }
}
