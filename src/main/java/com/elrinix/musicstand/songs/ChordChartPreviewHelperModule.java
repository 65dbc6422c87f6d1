/*
 * Exposes to React Native JavaScript, under the name ChordChartPreviewHelper, two methods that
 * pass a base64 PDF to the current activity when it implements ChordChartPreviewParent. Previewing
 * returns nothing and quietly does nothing without such an activity. Caching resolves a promise
 * with a map holding "filename", or rejects it with "Caching Error".
 */
package com.elrinix.musicstand.songs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class ChordChartPreviewHelperModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "ChordChartPreviewHelper";

    public ChordChartPreviewHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }


    /**
     * No promise here, so JavaScript gets no signal when no suitable activity is present.
     */
    @ReactMethod
    public void previewChordChart(String base64PDF) {
        if (getCurrentActivity() instanceof ChordChartPreviewParent) {
            ((ChordChartPreviewParent) getCurrentActivity()).previewChordChart(base64PDF);
        }
    }

    @ReactMethod
    public  void cacheChordChart(String base64PDF, Promise promise) {
        if (getCurrentActivity() instanceof ChordChartPreviewParent) {
            String fileName = ((ChordChartPreviewParent) getCurrentActivity()).cacheChordChart(base64PDF);
            // A null file name from the activity is treated as a failed cache.
            if (fileName != null) {
                WritableMap resultMap = Arguments.createMap();
                resultMap.putString("filename", fileName);
                promise.resolve(resultMap);
            } else {
                promise.reject("Caching Error", "An error was encountered while caching the PDF");
            }
        } else {
            promise.reject("Caching Error", "No activity available to cache the PDF");
        }
    }

}
