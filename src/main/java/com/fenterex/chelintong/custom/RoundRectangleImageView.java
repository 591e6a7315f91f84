package com.fenterex.chelintong.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形图片（列表缩略图），圆角半径 4dp
 * 用 Path 裁剪画布后再画原图，所以 Glide 设置的任何 Drawable 都能显示圆角
 */
public class RoundRectangleImageView extends ImageView {
    private Path clipPath = new Path();
    private float radius;

    public RoundRectangleImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
