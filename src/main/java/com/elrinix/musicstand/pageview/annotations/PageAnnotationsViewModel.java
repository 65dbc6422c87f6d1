package com.elrinix.musicstand.pageview.annotations;

import w0.m0_2;
import w0.s_2;
import w0.v_2;

public class PageAnnotationsViewModel extends m0_2 {

    private final v_2<Boolean> renderingPageLiveData;
    private final v_2<Boolean> renderingZoomPageLiveData;

    /**
     * Both rendering flags start false. Each setter only passes its value to postValue, so a flag
     * holds the last value given.
     */
    public PageAnnotationsViewModel() {
        renderingPageLiveData = new v_2<>(false);
        renderingZoomPageLiveData = new v_2<>(false);
    }

    public s_2<Boolean> getRenderingPageLiveData() {
        return renderingPageLiveData;
    }

    public s_2<Boolean> getRenderingZoomPageLiveData() {
        return renderingZoomPageLiveData;
    }

    public void setRenderingPage(boolean isRendering) {
        renderingPageLiveData.postValue(isRendering);
    }

    public void setRenderingZoomPage(boolean isRendering) {
        renderingZoomPageLiveData.postValue(isRendering);
    }

}
