/*
 * Turns touches on a page into bus events and pinches into calls on an outside scale listener.
 * Each touch first goes to a GestureDetector; only events it reports as unhandled go on to the
 * ScaleGestureDetector. Scale callbacks post bus events and then delegate to the listener given by
 * setOnScaleGestureListener, which must be set before a pinch. The view is subscribed to the Otto
 * bus while attached to a window. It hides itself on HidePageGestureDetectorEvent, which its own
 * scale end posts. The tag must hold the page position as an Integer.
 */
package com.elrinix.musicstand.pageview.zooming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

import com.elrinix.musicstand.pageview.events.PageDoubleTappedEvent;
import com.elrinix.musicstand.pageview.events.PageSelectedEvent;
import com.elrinix.musicstand.pageview.zooming.events.HidePageGestureDetectorEvent;
import com.elrinix.musicstand.pageview.zooming.events.PageZoomInitiateEvent;
import com.elrinix.pco.bus.BusProvider;

import com.squareup.otto.Subscribe;

public class PageGestureDetectorView extends View {

    private ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener;
    private ScaleGestureDetector scaleGestureDetector;

    public PageGestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageGestureDetectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        final GestureDetector gestureDetector = new GestureDetector(context, new PlanPageGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so this view keeps getting the rest of each
                // gesture whether or not a detector used it.
                if(!gestureDetector.onTouchEvent(event)) {
                    scaleGestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    public void setOnScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener) {
        this.onScaleGestureListener = onScaleGestureListener;

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The zoom-initiate event is posted before delegating, so subscribers hear of the
            // pinch before the first scale step is applied.
            BusProvider.getInstance().post(new PageZoomInitiateEvent());
            return onScaleGestureListener.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // This view subscribes to this event itself, so it becomes GONE after each pinch ends,
            // and so does any other registered instance.
            BusProvider.getInstance().post(new HidePageGestureDetectorEvent());
            onScaleGestureListener.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return onScaleGestureListener.onScale(detector);
        }
    }

    private class PlanPageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @SuppressWarnings("unused")
        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Returning true on down lets the GestureDetector keep tracking the gesture so it can
            // report taps and double taps.
            return true;
        }

        @SuppressWarnings("unused")
        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            return true;
        }

        @SuppressWarnings("unused")
        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(@NonNull MotionEvent e) {
            // This callback fires for down, move and up within the double tap, so checking for
            // ACTION_UP posts only once per double tap.
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                pageDoubleTapped();
            }
            return true;
        }

        /**
         * A single tap is confirmed only after the double-tap timeout, so a double tap does not
         * also select the page. Raw screen coordinates are posted.
         */
        @SuppressWarnings("unused")
        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            pageTapped(e.getRawX(), e.getRawY());
            return true;
        }

        @SuppressWarnings("unused")
        @Override
        public void onLongPress(@NonNull MotionEvent e) {

        }
    }

    private int getMotionEventPosition() {
        return (Integer) getTag();
    }

    private void pageTapped(float x, float y) {
        BusProvider.getInstance().post(new PageSelectedEvent(getMotionEventPosition(), x, y));
    }

    private void pageDoubleTapped() {
        BusProvider.getInstance().post(new PageDoubleTappedEvent(getMotionEventPosition()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering and unregistering with attachment ties the subscription to the time the view
        // is on screen.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onHidePageGestureDetector(HidePageGestureDetectorEvent event) {
        setVisibility(GONE);
    }
}
