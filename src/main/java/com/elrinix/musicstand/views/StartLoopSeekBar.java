/*
 * Start-of-loop slider that keeps itself ahead of its paired end slider and the audio slider. A
 * press counts only near its own thumb. While it is dragged, it pushes the end slider to at least
 * 2000 progress units past it and the audio slider to at least its position. On release it pulls
 * itself back to 2000 below the end slider. Both partner sliders must be set through their setters
 * before touches arrive.
 */
package com.elrinix.musicstand.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar for the loop start thumb, used together with an EndLoopSeekBar
 * and the audio seek bar.
 */
public class StartLoopSeekBar extends AppCompatSeekBar {

    private float touchAreaPx;
    private SeekBar audioSeekBar;
    private EndLoopSeekBar endLoopSeekBar;
    private Boolean hasFocus = false;

    public StartLoopSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StartLoopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float convertDpToPixels(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int getAdjustedSeekBarX() {
        // Maps progress linearly onto the span between the thumb offsets. With left 0, right 1000,
        // offset 20 and progress 50 of 100, this gives 960*50/100 + 20 = 500.
        return ((((getRight() - getThumbOffset()) - (getLeft() + getThumbOffset())) * getProgress()) / getMax()) + (getLeft() + getThumbOffset());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 48dp touch target
        touchAreaPx = convertDpToPixels(48);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // With 48 dp as 96 px and the thumb at 500, only presses strictly between 404 and
                // 524 are taken. Presses further left are swallowed, and those at or right of 524
                // are refused.
                if ((event.getX() >= getAdjustedSeekBarX() + (touchAreaPx / 4)) ||
                        (event.getX() <= getAdjustedSeekBarX() - touchAreaPx)) {
                    if (event.getX() < getAdjustedSeekBarX() - touchAreaPx) return true;
                    return false;
                }

                setHasFocus(true);
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:

                if (hasFocus) {
                    endLoopSeekBar.setHasFocus(false);
                    if (endLoopSeekBar.getProgress() <= (this.getProgress() + 2000))
                        endLoopSeekBar.setProgress(this.getProgress() + 2000);
                    if (audioSeekBar.getProgress() <= this.getProgress())
                        audioSeekBar.setProgress(this.getProgress());

                    return super.onTouchEvent(event);
                }

                return false;

            case MotionEvent.ACTION_UP:

                // This clamp runs on every release, whether or not this slider had focus.
                if (this.getProgress() > (endLoopSeekBar.getProgress() - 2000))
                    this.setProgress(endLoopSeekBar.getProgress() - 2000);

                if (hasFocus) {
                    setHasFocus(false);
                    return super.onTouchEvent(event);
                }

                return false;
        }

        return super.onTouchEvent(event);
    }

    public void setAudioSeekBar(SeekBar audioSeekBar) {
        this.audioSeekBar = audioSeekBar;
    }

    public void setEndLoopSeekBar(EndLoopSeekBar endLoopSeekBar) {
        this.endLoopSeekBar = endLoopSeekBar;
    }

    public void setHasFocus(Boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
}
