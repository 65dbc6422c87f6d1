/*
 * Turns an image view into a rotary knob that follows the finger. A press inside the circle
 * inscribed in the view starts a turn. Each move turns the touch point into an angle about the
 * centre, rotates the drawn image toward the finger and reports the change to a
 * RotaryKnobListener. Width and height from onSizeChanged feed the hit test, getTheta and onDraw,
 * and theta_old carries the last angle between events.
 */
package com.elrinix.musicstand.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RotaryKnobView extends AppCompatImageView {

    private float angle = 0;
    private float theta_old = 0;
    private int height;
    private RotaryKnobListener listener;
    // HACK
    private float DELTA_THETA_CROSSOVER_THRESHOLD = 180;
    private int width;

    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public void initialize() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float theta, delta_theta;
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    float r = width / 2.0f;
                    float distSq = (x - r) * (x - r) + ((y - r) * (y - r));
                    float rSq = r * r;
                    if(distSq > rSq) {
                        // Returning false lets the press fall through to the view's own
                        // onTouchEvent instead of starting a turn.
                        return false;
                    }
                    theta_old = getTheta(x, y);
                    // Theta runs clockwise from 3 o'clock. A touch at 12 o'clock gives 270 and an
                    // angle of 0, so the image is upright, while 3 o'clock gives -270, a quarter
                    // turn clockwise.
                    angle = theta_old - 270;
                    if(listener != null) {
                        listener.onKnobTouched();
                    }
                    invalidate();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    float x = event.getX(0);
                    float y = event.getY(0);
                    theta = getTheta(x, y);
                    // Crossing 0/360 makes the raw difference jump: going from 350 to 10 gives
                    // -340, which the correction below turns into +20.
                    delta_theta = theta - theta_old;

                    // HACK: fix discontinuity at 0/360 degrees
                    if (Math.abs(delta_theta) > DELTA_THETA_CROSSOVER_THRESHOLD) {
                        if (delta_theta < 0) {
                            delta_theta += 360;
                        } else {
                            delta_theta -= 360;
                        }
                    }
                    theta_old = theta;
                    angle = theta - 270;
                    // For example, a finger at 12 o'clock reports 0 and one at 3 o'clock reports
                    // 90.
                    if(listener != null) {
                        // Adding 90 to angle normalizes knob right being 90 degrees
                        listener.onKnobChanged(delta_theta, (theta + 90) % 360);
                    }
                    invalidate();
                } else if (action == MotionEvent.ACTION_UP) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (listener != null) {
                        listener.onKnobReleased();
                    }
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float getTheta(float x, float y) {
        // using x and y offset from center of knob to get angle, theta (referenced from 3:00)
        // 6:00 -> 90
        float x_offset = x - (this.width / 2.0f);
        // 3:00 -> 0
        float y_offset = y - (this.height / 2.0f);
        // distance from the center of the knob
        float r = (float)Math.sqrt(x_offset*x_offset + y_offset*y_offset);
        // Dividing both offsets by r leaves the atan2 angle unchanged; the radians are turned into
        // degrees between -180 and 180.
        float theta = (float)Math.atan2(y_offset/r, x_offset/r) * (180.0f / (float)Math.PI);
        // always positive
        if(theta < 0) {
            // Adding 360 to negatives gives a range from 0 up to below 360.
            theta += 360;
        }
        return theta;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(angle, this.width/2, this.height/2);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        // Re-installs the touch listener, replacing the earlier one, so views made with the
        // three-argument constructor, which skips initialize, get one after their first layout.
        initialize();
    }

    public interface RotaryKnobListener {
        // arc is the change in degrees since the last event, theta the current knob angle
        void onKnobChanged(float arc, float theta);

        void onKnobTouched();

        void onKnobReleased();

    }

    public void setKnobListener(RotaryKnobListener l) {
        listener = l;
    }

    public void resetPosition() {
        angle = 0;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view does not pass touches to its OnTouchListener, so the dimmed knob also
        // stops turning.
        setAlpha(enabled ? 1.0f : 0.5f);
    }
}
