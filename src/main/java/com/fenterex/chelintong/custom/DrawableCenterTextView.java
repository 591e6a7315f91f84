/*
 * Draws a TextView's text and its left drawable as one block centred horizontally. init forces
 * left gravity but keeps the vertical gravity. onDraw measures the text plus the drawable and its
 * padding, then shifts the canvas right by half the leftover width before TextView draws.
 */
package com.fenterex.chelintong.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图片（drawableLeft）和文字一起居中的 TextView
 * 水平方向固定靠左排版，再在 onDraw 里把“图片 + 间距 + 文字”整体平移到中间
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
        init();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 保留 XML 的垂直对齐，水平方向改为靠左，平移量才对
        setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bodyWidth = getPaint().measureText(getText().toString());
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            bodyWidth += drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        // Example: width 300 with padding 10 on each side, text 80 and a 24 drawable with padding
        // 6 gives body 110, space 170, and a shift of 85.
        float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        canvas.save();
        // Math.max stops a body wider than the view from shifting left, and save with restore
        // confines the shift to this draw.
        canvas.translate(Math.max(space, 0) / 2, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
