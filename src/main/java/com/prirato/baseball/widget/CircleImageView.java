/*
 * Clips an ImageView's drawing to a circle. onSizeChanged rebuilds the circle's path from the size
 * and padding, and onDraw clips to that path before the normal image drawing.
 */
package com.prirato.baseball.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its content area (team and player
 * pictures).
 */
public class CircleImageView extends ImageView {

    /**
     * Rebuilt on every size change and reused by every draw.
     */
    private final Path circlePath = new Path();

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // CENTER_CROP fills the content box so the circle holds no empty bands.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // 100x80 with 10 padding on each side gives an 80x60 content box, radius 30, centred at
        // (50, 40).
        float radius = Math.min(contentWidth, contentHeight) / 2f;

        circlePath.reset();
        circlePath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring confines the clip to this view's own drawing.
        int save = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
