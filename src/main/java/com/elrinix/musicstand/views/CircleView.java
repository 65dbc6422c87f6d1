/*
 * Draws two concentric filled circles: a background disc spanning the view's height and a
 * foreground disc whose radius setCircleSize sets as a percentage of that. Colours come from two
 * styled attributes, and white counts as unset, so resource colours are used instead.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elrinix.musicstand.R;

public class CircleView extends View {

    private Paint circlePaint;
    private Paint circleBackgroundPaint;
    private float circleCenterX;
    private float circleCenterY;
    private float circleRadius;
    private int mHeight;
    private int mWidth;

    /**
     * Color.WHITE doubles as the "not given" marker: an attribute left out and one set to white
     * both fall back to the resource colour in sharedConstructing.
     */
    private int color = Color.WHITE;
    private int backgroundColor = Color.WHITE;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        color = a.getColor(1, Color.WHITE);
        backgroundColor = a.getColor(0, Color.WHITE);
        a.recycle();
        sharedConstructing();
    }

    private void sharedConstructing() {

        circleBackgroundPaint = new Paint();
        circleBackgroundPaint.setAntiAlias(true);
        circleBackgroundPaint.setDither(true);
        if (backgroundColor != Color.WHITE) {
            circleBackgroundPaint.setColor(backgroundColor);
        } else {
            circleBackgroundPaint.setColor(ContextCompat.getColor(getContext(),R.color.annotation_brush_size_circle_background_color));
        }
        circleBackgroundPaint.setStyle(Paint.Style.FILL);
        circleBackgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        circleBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        if (color != Color.WHITE) {
            circlePaint.setColor(color);
        } else {
            circlePaint.setColor(ContextCompat.getColor(getContext(),R.color.annotation_brush_size_circle_color));
        }
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background radius is half the measured height, so this disc touches the top and
        // bottom edges.
        canvas.drawCircle(circleCenterX, circleCenterY, mHeight / 2f, circleBackgroundPaint);
        canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as they are, whatever the spec mode, and centres both circles in
        // them.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        circleCenterX = mWidth / 2f;
        circleCenterY = mHeight / 2f;
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    public void setCircleSize(int circleSize) {
        // Sizes below 100 get half a percent extra, so 0 still draws a tiny dot; e.g. with mHeight
        // 200, a size of 50 becomes 50.5 and the radius is 50.5 / 100 × 100 = 50.5 px.
        float size = circleSize < 100 ? circleSize + 0.5f : circleSize;
        // Depends on mHeight from onMeasure: if called before measuring, the radius is 0, and it
        // is not recomputed when the height later changes.
        circleRadius = ((size / 100f) * mHeight/2);
        invalidate();
    }
}
