/*
 * Draws a vertical strip of index letters and reports which letter a finger is over. The letters
 * and the dip scale come from static fields of ChooseBrandActivity. onDraw splits the height into
 * equal cells, centres each letter in its cell, and highlights the index held in choose.
 * onTouchEvent maps the touch y to a cell index, and changeLetter updates choose and calls the
 * listener only when that index changes and is in range. Lifting or cancelling the touch clears
 * choose and the background.
 */
package com.fenterex.chelintong.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenterex.chelintong.choose.ChooseBrandActivity;

/**
 * 品牌列表右侧的字母导航条（“热”、A~Z 竖排）
 */
public class MyLetterListView extends View {

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private String[] letters = ChooseBrandActivity.alphaLetters;
    private int choose = -1;        //当前触摸的字母
    private boolean showBkg = false; //触摸时显示背景
    private Paint paint = new Paint();

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBkg) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        int height = getHeight();
        int width = getWidth();
        // The cell height is a float, so rounding does not build up down the strip.
        float singleHeight = (float) height / letters.length;
        paint.setAntiAlias(true);
        paint.setTextSize(12 * ChooseBrandActivity.dip);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
            // 每个字母在自己那一格里垂直居中
            float yPos = singleHeight * i + singleHeight / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // 按 y 坐标算出触摸的是第几个字母
        int c = (int) (event.getY() / getHeight() * letters.length);
        switch (action) {
            // Down turns the background on and redraws even when the letter stays the same.
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                changeLetter(c);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                changeLetter(c);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showBkg = false;
                choose = -1;
                invalidate();
                break;
        }
        // Returning true for every event keeps the move and up events coming to this view.
        return true;
    }

    /**
     * 字母改变时才通知监听
     */
    private void changeLetter(int c) {
        // Skipping a repeat of the same index avoids firing callbacks while the finger moves
        // within one cell.
        if (c != choose && c >= 0 && c < letters.length) {
            choose = c;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
