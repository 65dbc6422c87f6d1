/*
 * Animates four vertical bars from random levels, not from real audio. A background Runnable
 * starts whenever the view becomes visible and steps four byte levels every 100 ms. It hands them
 * back through onVisualizationDataUpdated, which copies them into mBytes and schedules a redraw.
 * The input-active flag is held by both the view and the runnable, and setInputActive writes both.
 * While input is active the bars wander between 25 and 127; when it goes inactive they drop to 0
 * once. Hiding or detaching the view stops the thread, and detaching also discards the runnable so
 * the next start builds a fresh one.
 */
package com.elrinix.musicstand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.musicstand.R;

import java.util.Random;

public class AudioVisualizerView extends View implements VisualizationDataListener {

    /**
     * Four latest bar levels, copied in from the producer; onDraw maps 0 to the bottom edge and
     * 127 to the top.
     */
    private byte[] mBytes;
    /**
     * Line endpoints for drawLines, four floats (x0, y0, x1, y1) per bar, reused from frame to
     * frame.
     */
    private float[] mBarPoints;
    private float[] mZeroedBarPoints;
    /**
     * Fixed baseline height in pixels, read from a dimension resource and drawn under every bar,
     * so a zero level still shows a stub.
     */
    private float zeroedBarHeight;
    private Rect mRect;
    private Paint mForePaint;
    private float barWidth;
    private Thread dataProducerThread;
    private VisualizerDataProducerRunnable visualizationDataProducer;

    private boolean isInputActive = false;

    private static class VisualizerDataProducerRunnable implements Runnable {

        private byte[] mBytes;

        /**
         * Loop-continue flag, cleared by stopVisualizerAnimation and checked before each 100 ms
         * step.
         */
        private boolean isAnimating = false;
        private boolean isInputActive = false;
        private Random random = new Random();

        private VisualizationDataListener visualizationDataListener;

        public VisualizerDataProducerRunnable(VisualizationDataListener visualizationDataListener) {
            this.visualizationDataListener = visualizationDataListener;
            mBytes = new byte[4];
        }

        private void notifyVisaulizationDataChanged(byte[] visualizationData) {
            VisualizationDataListener listener = this.visualizationDataListener;
            if (listener != null) {
                listener.onVisualizationDataUpdated(visualizationData);
            }
        }

        public boolean isAnimating() {
            return isAnimating;
        }

        public void run() {
            while (this.isAnimating && visualizationDataListener != null) {
                if (isInputActive) {
                    for (int i = 0; i < mBytes.length; i++) {
                        // nextFloat is in [0, 1), so the step is 0 to 31 after truncation.
                        int adjustment = (int) ((random.nextFloat() * 127f) / 4f);
                        if (random.nextBoolean()) {
                            // The sum is computed as an int, so values above 127 are caught before
                            // narrowing to byte; e.g. 120 plus 20 gives 140, which is clamped to
                            // 127.
                            if ((mBytes[i] + adjustment) > 127) {
                                mBytes[i] = 127;
                            } else {
                                mBytes[i] += adjustment;
                            }
                        } else {
                            // A first step down from the resting level of 0 lands straight on the
                            // floor of 25.
                            if ((mBytes[i] - adjustment) < 25) {
                                mBytes[i] = 25;
                            } else {
                                mBytes[i] -= adjustment;
                            }
                        }
                    }
                    notifyVisaulizationDataChanged(mBytes);
                } else {
                    // bring the bars to min level if they're not at min level
                    boolean areAllBarsZeroed = true;
                    for (int i = 0; i < mBytes.length; i++) {
                        if (mBytes[i] != 0) {
                            areAllBarsZeroed = false;
                            break;
                        }
                    }
                    // Notifying only on the change to all-zero avoids a redraw every 100 ms while
                    // input is idle.
                    if (!areAllBarsZeroed) {
                        for (int i = 0; i < mBytes.length; i++) {
                            mBytes[i] = 0;
                        }
                        notifyVisaulizationDataChanged(mBytes);
                    }
                }
                // An interrupt from stopVisualizerAnimation ends this thread here, even if a
                // restart has already set isAnimating again for a new thread.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public void setIsAnimating(boolean isAnimating) {
            this.isAnimating = isAnimating;
        }

        public void setIsInputActive(boolean isInputActive) {
            this.isInputActive = isInputActive;
        }

        public void setVisualizationDataListener(VisualizationDataListener visualizationDataListener) {
            this.visualizationDataListener = visualizationDataListener;
        }
    }

    public AudioVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRect = new Rect();

        mForePaint = new Paint();
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(getResources().getColor(R.color.audio_player_visualizer_color));

        mBytes = new byte[4];
        zeroedBarHeight = getResources().getDimension(R.dimen.audio_player_now_playing_baseline_size);
    }

    /**
     * Starts a thread only when none is animating. Both onVisibilityChanged and setVisibility can
     * call this for one change, and the isAnimating check stops a second loop from launching. An
     * existing runnable is reused, with its input flag refreshed from the view.
     */
    private void startVisualizerAnimation() {
        if (this.visualizationDataProducer == null ||
            !this.visualizationDataProducer.isAnimating()) {
            if (this.visualizationDataProducer == null) {
                visualizationDataProducer = new VisualizerDataProducerRunnable(this);
            }
            this.visualizationDataProducer.setIsAnimating(true);
            this.visualizationDataProducer.setIsInputActive(isInputActive);
            this.dataProducerThread = new Thread(this.visualizationDataProducer);
            this.dataProducerThread.start();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startVisualizerAnimation();
        } else {
            stopVisualizerAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startVisualizerAnimation();
        } else {
            stopVisualizerAnimation();
        }
    }

    /**
     * Clearing isAnimating ends the loop at its next check, and the interrupt cuts a pending sleep
     * short so the thread need not wait out its 100 ms.
     */
    private void stopVisualizerAnimation() {
        if (this.visualizationDataProducer != null) {
            this.visualizationDataProducer.setIsAnimating(false);
        }
        if (this.dataProducerThread != null) {
            this.dataProducerThread.interrupt();
        }
    }

    private void updateVisualizerView() {
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisualizerAnimation();
        if (this.visualizationDataProducer != null) {
            // Dropping the listener also fails the loop condition, and nulling both references
            // makes the next start create a new runnable bound to this view.
            this.visualizationDataProducer.setVisualizationDataListener(null);
            this.visualizationDataProducer = null;
            this.dataProducerThread = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null || mForePaint == null) {
            return;
        }

        // Arrays are reallocated only when the bar count changes, so a normal frame allocates
        // nothing.
        if (mBarPoints == null || mBarPoints.length != mBytes.length * 4) {
            mBarPoints = new float[mBytes.length * 4];
        }

        if (mZeroedBarPoints == null || mZeroedBarPoints.length != mBarPoints.length) {
            mZeroedBarPoints = new float[mBarPoints.length];
        }

        mRect.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < mBytes.length; i++) {
            // Bar i is centred in the i-th quarter of the width; with a width of 400, barWidth is
            // 100 and bar 1 sits at x = 100 + 50 = 150.
            mBarPoints[i * 4] = mRect.width() * i / 4f + barWidth / 2f;
            mBarPoints[i * 4 + 1] = mRect.height();
            mBarPoints[i * 4 + 2] = mRect.width() * i / 4f + barWidth / 2f;
            // Height scales linearly with the level: with a height of 254, level 127 reaches y = 0
            // and level 25 reaches 254 - 50 = 204.
            mBarPoints[i * 4 + 3] = mRect.height() - (mRect.height() * mBytes[i]) / 127f;

            mZeroedBarPoints[i * 4] = mRect.width() * i / 4f + barWidth / 2f;
            mZeroedBarPoints[i * 4 + 1] = mRect.height();
            mZeroedBarPoints[i * 4 + 2] = mRect.width() * i / 4f + barWidth / 2f;
            mZeroedBarPoints[i * 4 + 3] = mRect.height() - zeroedBarHeight;
        }

        // The baseline is drawn first so the real bar paints over it wherever it is taller.
        canvas.drawLines(mZeroedBarPoints, mForePaint);
        canvas.drawLines(mBarPoints, mForePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        barWidth = w / 4f;
        // A stroke 2 px narrower than a quarter of the width leaves a gap between neighbouring
        // bars; mForePaint already exists because init runs in both constructors.
        mForePaint.setStrokeWidth(barWidth - 2);
    }

    public void onVisualizationDataUpdated(byte[] fft) {
        // Runs on the producer thread. fft must be no longer than mBytes (4 entries) or arraycopy
        // throws.
        System.arraycopy(fft, 0, mBytes, 0, fft.length);
        // postInvalidate may be called off the UI thread and queues the redraw there.
        updateVisualizerView();
    }

    public void setInputActive(boolean isInputActive) {
        // The value is kept on the view as well, so a runnable created later starts with it.
        this.isInputActive = isInputActive;
        if (visualizationDataProducer != null) {
            visualizationDataProducer.setIsInputActive(isInputActive);
        }
    }
}
