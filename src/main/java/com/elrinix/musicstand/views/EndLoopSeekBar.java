/*
 * A seek bar for a loop's end point that works with a StartLoopSeekBar and the main audio seek
 * bar, and both must be set before touches reach it. It takes a drag only if the drag begins near
 * its own thumb. While dragging, it pushes the start marker back to keep a gap of at least 2000
 * progress units, and pulls the audio position back to the end. On release it restores that gap
 * and keeps one unit below the maximum.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class EndLoopSeekBar extends AppCompatSeekBar {

    private Boolean hasFocus = false;

    private float touchAreaPx;

    private StartLoopSeekBar startLoopSeekBar;
    private SeekBar audioSeekBar;

    public EndLoopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndLoopSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float convertDpToPixels(int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Thumb centre is the bar's left edge plus the thumb offset, then a share of the track; e.g.
     * left 0, right 1000, offset 20, progress 5000 of 10000 gives 20 + 960 × 5000 / 10000 = 500.
     */
    private int getAdjustedSeekBarX() {
        return getLeft()+getThumbOffset()+(((getRight()-getThumbOffset())-(getLeft()+getThumbOffset()))*getProgress()/getMax());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        touchAreaPx = convertDpToPixels(48);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit zone is lopsided: from touchAreaPx / 2.5 left of the thumb (exclusive)
                // to touchAreaPx right of it; with 96 px and the thumb at 500, that is above 461.6
                // up to 596.
                if (event.getX() <= getAdjustedSeekBarX()+touchAreaPx && event.getX() > getAdjustedSeekBarX()-(touchAreaPx/2.5)) {
                    setHasFocus(true);
                    super.onTouchEvent(event);
                    return true;
                }
                // Touches right of the zone are claimed but get no focus, so their moves are
                // ignored; touches left of it return false and the gesture is left to other views.
                return event.getX() > getAdjustedSeekBarX()+touchAreaPx;
            case MotionEvent.ACTION_MOVE:
                if(hasFocus) {
                    startLoopSeekBar.setHasFocus(false);
                    // Compares against this bar's progress from before super handles the current
                    // move.
                    if(startLoopSeekBar.getProgress() >= getProgress() - 2000) {
                        startLoopSeekBar.setProgress(getProgress() - 2000);
                    }
                    if(audioSeekBar.getProgress() >= getProgress()) {
                        audioSeekBar.setProgress(getProgress());
                    }
                    return super.onTouchEvent(event);
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Runs on every release, with or without focus; e.g. a start at 5000 and an end at
                // 6000 moves the end to 7000.
                if(getProgress() < startLoopSeekBar.getProgress()+2000) {
                    setProgress(startLoopSeekBar.getProgress() + 2000);
                }
                if(getProgress() == getMax()) {
                    setProgress(getMax()-1);
                }
                if(hasFocus){
                    setHasFocus(false);
                    return super.onTouchEvent(event);
                }
                return false;
        }
        return super.onTouchEvent(event);
    }

    public void setHasFocus(Boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void setStartLoopSeekBar(StartLoopSeekBar startLoopSeekBar) {
        this.startLoopSeekBar = startLoopSeekBar;
    }

    public void setAudioSeekBar(SeekBar audioSeekBar) {
        this.audioSeekBar = audioSeekBar;
    }
}
