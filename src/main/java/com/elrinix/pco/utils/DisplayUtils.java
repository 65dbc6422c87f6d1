/*
 * Reports the device's real display size and formats aspect ratios as three-decimal strings. The
 * size is measured lazily under a lock, from an Activity context, and cached in the singleton for
 * later calls.
 */
package com.elrinix.pco.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.Method;
import java.math.BigDecimal;

public class DisplayUtils {

    private int displayWidth;
    private int displayHeight;

    /**
     * Serializes the lazy measurement so that concurrent first calls measure only once.
     */
    private static final Object displayInfoInitializationLock = new Object();


    /*****************************************************
     * Singleton
     *****************************************************/

    private static class DisplayUtilsHolder {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        private static DisplayUtils uniqueInstance = new DisplayUtils();

        static DisplayUtils getUniqueInstance() {
            return uniqueInstance;
        }
    }

    private DisplayUtils() {
    }

    public final static DisplayUtils getInstance() {
        return DisplayUtilsHolder.getUniqueInstance();
    }

    // Determines the real display size, falling back to the hidden raw size getters on older platforms
    private void initializeDisplayInfo(Context context) {
        synchronized (displayInfoInitializationLock) {
            // Zero in either size means not yet measured, so a failed or skipped measurement is
            // retried on the next call.
            if (displayWidth == 0 || displayHeight == 0) {
                if (AndroidRuntimeUtils.hasJellyBeanMR1()) {
                    Point realSize = new Point();
                    // A non-Activity context leaves both sizes at zero, so the getters return 0
                    // until an Activity is passed.
                    if (context instanceof Activity) {
                        ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(realSize);
                        displayWidth = realSize.x;
                        displayHeight = realSize.y;
                    }
                } else if (context instanceof Activity) {
                    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                    try {
                        // Any failure in the reflective lookup or call falls back to getSize
                        // below.
                        Method mGetRawH = Display.class.getMethod("getRawHeight");
                        Method mGetRawW = Display.class.getMethod("getRawWidth");
                        displayWidth = (Integer) mGetRawW.invoke(display);
                        displayHeight = (Integer) mGetRawH.invoke(display);
                    } catch (Exception e) {
                        Point size = new Point();
                        display.getSize(size);

                        displayWidth = size.x;
                        displayHeight = size.y;
                    }
                }

            }
        }
    }

    public int getDisplayHeight(Context context) {
        initializeDisplayInfo(context);
        return displayHeight;
    }

    public int getDisplayWidth(Context context) {
        initializeDisplayInfo(context);
        return displayWidth;
    }

    /**
     * Uses the longer side over the shorter, so 1920x1080 and 1080x1920 both give 1920/1080 =
     * 1.7777…, returned as "1.778"; a zero side gives "0.000".
     */
    public String calculateNormalizedAspectRatio(float width, float height) {
        float aspectRatio = 0.0f;
        if (width != 0.0f && height != 0.0f) {
            aspectRatio = (width >= height) ?  width / height : height / width;
        }
        return roundAspectRatio(aspectRatio);
    }

    public String roundAspectRatio(float aspectRatio) {
        // new BigDecimal(float) keeps the float's exact binary value, and rounding half up to
        // three places is applied to that value; 1.5 gives "1.500".
        return new BigDecimal(aspectRatio).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString();
    }


}
