/*
 * Fades views out to GONE and in to VISIBLE with ValueAnimators driving alpha, or switches
 * visibility at once when animation is off or unsupported. Running fade-outs are kept in a static
 * weak map so showView can cancel one before it completes; fade-ins are not tracked.
 */
package com.elrinix.musicstand.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.util.WeakHashMap;

public class ViewAnimationHelper {

    // Fade-out animators still running, keyed by the view they hide.
    private static final WeakHashMap<View, Animator> sHideAnimators = new WeakHashMap<>();

    public static void hideView(final View view, boolean animate, int duration) {

        // Views already GONE are left untouched, alpha included.
        if (view != null && view.getVisibility() != View.GONE) {

            // Honeycomb and up
            if (animate && AndroidRuntimeUtils.hasHoneycomb()) {
                // Starts from full opacity so the fade always runs from 1 to 0, whatever the
                // current alpha.
                view.setAlpha(1.0f);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                valueAnimator.setDuration(duration);
                valueAnimator.addUpdateListener(
                    animation -> view.setAlpha((Float)animation.getAnimatedValue())
                );
                valueAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // On end, or on cancel, which also calls onAnimationEnd, the entry is
                        // dropped and the view made GONE.
                        sHideAnimators.remove(view);
                        view.setVisibility(View.GONE);
                    }
                });
                sHideAnimators.put(view, valueAnimator);
                valueAnimator.start();
            } else {
                if (AndroidRuntimeUtils.hasHoneycomb()) {
                    // Resets alpha so a partly transparent view is not stuck that way when shown
                    // again.
                    view.setAlpha(1.0f);
                }
                view.setVisibility(View.GONE);
            }

        }

    }

    public static void showView(final View view, boolean animate, int duration) {

        // A running fade-out is cancelled first; its end listener leaves the view GONE.
        Animator hideAnimator = view != null ? sHideAnimators.remove(view) : null;
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }

        // Since a cancelled fade-out has already set GONE, this check passes and the view is shown
        // again.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            // Honeycomb and up
            if (animate && AndroidRuntimeUtils.hasHoneycomb()) {
                // Alpha is zeroed before VISIBLE so the view does not flash at full opacity before
                // the first frame.
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.setDuration(duration);
                valueAnimator.addUpdateListener(
                    animation -> view.setAlpha((Float)animation.getAnimatedValue())
                );
                valueAnimator.start();
            } else {
                if (AndroidRuntimeUtils.hasHoneycomb()) {
                    view.setAlpha(1.0f);
                }
                view.setVisibility(View.VISIBLE);
            }
        }

    }

}
