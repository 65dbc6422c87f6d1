/*
 * Holds two observable flags, both starting false, that tell observers whether the page and the
 * zoomed page are being rendered.
 */
package com.elrinix.musicstand.pageview.annotations;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class PageAnnotationsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> renderingPageLiveData;
    private final MutableLiveData<Boolean> renderingZoomPageLiveData;

    public PageAnnotationsViewModel() {
        renderingPageLiveData = new MutableLiveData<>(false);
        renderingZoomPageLiveData = new MutableLiveData<>(false);
    }

    public LiveData<Boolean> getRenderingPageLiveData() {
        return renderingPageLiveData;
    }

    public LiveData<Boolean> getRenderingZoomPageLiveData() {
        return renderingZoomPageLiveData;
    }

    /**
     * postValue can be called from a background thread; observers get the value later on the main
     * thread, and quick successive posts may deliver only the last one.
     */
    public void setRenderingPage(boolean isRendering) {
        renderingPageLiveData.postValue(isRendering);
    }

    public void setRenderingZoomPage(boolean isRendering) {
        renderingZoomPageLiveData.postValue(isRendering);
    }

}
