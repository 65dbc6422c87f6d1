/*
 * Shows or hides a loading container and starts or stops the Lottie animation inside it, if the
 * container holds one with the loading id.
 */
package com.elrinix.musicstand.animation;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.elrinix.musicstand.R;

public class PCOAnimationUtils {

    public PCOAnimationUtils() {
    }

    public static void hideLoadingView(View contentView) {

        // INVISIBLE rather than GONE keeps the container's layout space; contentView must be
        // non-null, since it is dereferenced first.
        contentView.setVisibility(View.INVISIBLE);

        LottieAnimationView lottieAnimationView = contentView.findViewById(R.id.lottie_loading_animation_view);
        if (lottieAnimationView != null) {

            lottieAnimationView.cancelAnimation();

        }
    }

    public static void showLoadingView(View contentView) {

        contentView.setVisibility(View.VISIBLE);

        LottieAnimationView lottieAnimationView = contentView.findViewById(R.id.lottie_loading_animation_view);
        if (lottieAnimationView != null) {

            lottieAnimationView.playAnimation();

        }

    }

}
