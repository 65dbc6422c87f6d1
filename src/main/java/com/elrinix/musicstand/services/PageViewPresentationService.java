/*
 * Mirrors the page viewer onto a Cast remote display. Otto bus events deliver the image cache, the
 * PDF rendering information and the current page; each handler stores the latest value in a field
 * and, if a presentation is showing, forwards it there too. When the Cast service supplies a
 * display, a new FirstScreenPresentation replaces any existing one. Its onCreate reads the stored
 * fields back, so a presentation created after events arrived still opens on the latest pages,
 * cache and position. Dismissal drops the presentation reference, after which events are only
 * stored.
 */
package com.elrinix.musicstand.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.elrinix.musicstand.R;
import com.elrinix.musicstand.bitmaputil.ImageCache;
import com.elrinix.musicstand.bitmaputil.ImagePdfPageRenderer;
import com.elrinix.musicstand.events.ImageCacheAvailableEvent;
import com.elrinix.musicstand.events.UpdatePresentationNotificationSettingsEvent;
import com.elrinix.musicstand.pageview.PresentationImagePagerAdapter;
import com.elrinix.musicstand.pageview.events.PageViewClosingEvent;
import com.elrinix.musicstand.pageview.events.PdfRenderingInformationAvailableEvent;
import com.elrinix.musicstand.pageview.events.UpdateCurrentPagePositionEvent;
import com.elrinix.musicstand.pageview.events.UpdatePdfRenderingInformationEvent;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.pco.bus.BusProvider;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PageViewPresentationService extends CastRemoteDisplayLocalService {
    private final static String TAG = PageViewPresentationService.class.getSimpleName();
    private final boolean DEBUG_LOGGING = false;
    private Bus bus = BusProvider.getInstance();
    /**
     * Starts empty so a presentation created before any rendering event shows the splash view. It
     * is later replaced by whatever list an event carries. onCreate checks it for null, but the
     * inner updatePdfRenderingInformation does not.
     */
    private List<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformationHolders = new ArrayList<>();
    private ImageCache imageCache;
    /**
     * Defaults to 0, so a presentation created before any position event opens on the first page.
     */
    private int currentPage;
    /**
     * Non-null only from createPresentation until dismissPresentation. Each update method checks
     * it, so events that arrive with no display are only stored.
     */
    private FirstScreenPresentation mPresentation;

    @Override
    public void onCreate() {
        // Registering here lets the @Subscribe handlers below receive events for the whole service
        // lifetime.
        super.onCreate();
        // Paired with bus.unregister(this) in onDestroy.
        bus.register(this);
    }

    @Override
    public void onCreatePresentation(Display display) {
        // The Cast service calls this with the remote display once it is ready; each call builds a
        // fresh presentation for that display.
        createPresentation(display);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onDismissPresentation() {
        // The Cast service calls this when the remote display goes away; only the reference is
        // cleared, and the stored page data is kept for the next display.
        dismissPresentation();
    }


    /* EVENT BUS */
    @Subscribe
    public void onImageCacheProduced(ImageCacheAvailableEvent imageCacheAvailableEvent) {
        updateImageCache(imageCacheAvailableEvent.imageCache);
    }

    @Subscribe
    public void onPageViewClosing(PageViewClosingEvent pageViewClosingEvent) {
    }

    @Subscribe
    public void onPdfRenderingInformationProduced(PdfRenderingInformationAvailableEvent pdfRenderingInformationAvailableEvent) {
        updatePdfRenderingInformation(pdfRenderingInformationAvailableEvent.pdfRenderingInformationHolders);
    }

    @Subscribe
    public void onUpdateCurrentPagePosition(UpdateCurrentPagePositionEvent updateCurrentPagePositionEvent) {
        updateCurrentPage(updateCurrentPagePositionEvent.currentPage);
    }

    @Subscribe
    public void onUpdatePdfRenderingInformation(UpdatePdfRenderingInformationEvent updatePdfRenderingInformationEvent) {
        updatePdfRenderingInformation(updatePdfRenderingInformationEvent.pdfRenderingInformationHolders);
    }

    @Subscribe
    public void onUpdatePresentationNotificationSettings(UpdatePresentationNotificationSettingsEvent updatePresentationNotificationSettingsEvent) {
        throw null;
    }

    /* END EVENT BUS */

    /* HANDLE PRESENTATION*/
    @TargetApi(17)
    private void createPresentation(Display display) {
        // Get a new presentation, get rid of the old one, this is a new display
        dismissPresentation();
        // The service itself is passed as the context, so the presentation can read the outer
        // fields in its onCreate.
        mPresentation = new FirstScreenPresentation(this, display);
        // show() throws InvalidDisplayException if the display was removed in the meantime.
        // Dismissing then clears the reference, so later updates are not sent to a presentation
        // that never appeared.
        try {
            mPresentation.show();
        } catch (WindowManager.InvalidDisplayException ex) {
            Log.e(TAG, "Unable to show presentation, display was removed.", ex);
            dismissPresentation();
        }
    }

    private void dismissPresentation() {
        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
    }
    /* END HANDLE PRESENTATION*/

    /* HANDLE NEW PAGE VIEW DATA */
    private void updateCurrentPage(int currentPage) {
        // Stored even with no presentation, so the next onCreate can restore this position through
        // getCurrentPage.
        this.currentPage = currentPage;
        if (mPresentation != null) {
            mPresentation.updateCurentPagePosition(currentPage);
        }

    }

    private void updateImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
        if (mPresentation != null) {
            mPresentation.updateImageCache(imageCache);
        }

    }

    private void updatePdfRenderingInformation(List<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformationHolders) {
        // The list reference is kept as received; a later event replaces it rather than merging
        // into it.
        this.pdfRenderingInformationHolders = pdfRenderingInformationHolders;
        if (mPresentation != null) {
            mPresentation.updatePdfRenderingInformation(pdfRenderingInformationHolders);
        }

    }
    /* END NEW PAGE VIEW DATA */

    /* FIRST SCREEN PRESENTATION */
    private class FirstScreenPresentation extends CastPresentation {
        /**
         * Builds the pager UI on the remote display. Until onCreate runs, viewPager, mImageWorker
         * and the adapter are null, and the update methods skip them.
         */
        private final String TAG = FirstScreenPresentation.class.getSimpleName();
        private final boolean DEBUG_LOGGING = false;
        private ViewPager viewPager;
        private ImagePdfPageRenderer mImageWorker;
        private PresentationImagePagerAdapter presentationImagePagerAdapter;
        private View splashImage;

        public FirstScreenPresentation(Context context, Display display) {
            super(context, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The render size is half the larger side. For example, a 1920x1080 display gives a
            // biggestDimension of 1920 and pages rendered at size 960.
            final DisplayMetrics metrics = new DisplayMetrics();
            getDisplay().getMetrics(metrics);
            // Pages are rendered at half of the larger display dimension
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            int biggestDimension = height;
            if (width > height) {
                biggestDimension = width;
            }
            int size = biggestDimension / 2;
            mImageWorker = new ImagePdfPageRenderer(getContext(), size);
            mImageWorker.setImageFadeIn(false);
            mImageWorker.setImageCache(imageCache);
            setContentView(R.layout.page_view_presentation);
            splashImage = findViewById(R.id.splash_section);
            // The splash view covers the pager until there is at least one page to show.
            if (pdfRenderingInformationHolders != null && pdfRenderingInformationHolders.size() > 0) {
                splashImage.setVisibility(View.INVISIBLE);
            } else {
                splashImage.setVisibility(View.VISIBLE);
            }
            viewPager = (ViewPager) findViewById(R.id.pager);
            // Both orientations keep one offscreen page on each side. Portrait also adds a margin
            // between pages, and the adapter gets true in landscape and false in portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewPager.setOffscreenPageLimit(1);
                presentationImagePagerAdapter = new PresentationImagePagerAdapter(getContext(), true,
                        mImageWorker, 1.0f);
            } else {
                viewPager.setOffscreenPageLimit(1);
                viewPager.setPageMargin((int) getResources()
                        .getDimension(R.dimen.image_detail_pager_margin));
                presentationImagePagerAdapter = new PresentationImagePagerAdapter(getContext(), false,
                        mImageWorker, 1.0f);
            }
            viewPager.setAdapter(presentationImagePagerAdapter);
            // This runs after setAdapter, because with no adapter the update would only show the
            // splash. The page position is applied after the data so the pager already has its
            // pages.
            updatePdfRenderingInformation(getPdfRenderingInformationHolders());
            updateCurentPagePosition(getCurrentPage());
        }

        /**
         * Does nothing before onCreate; the outer currentPage field carries the position until
         * then.
         */
        public void updateCurentPagePosition(int curentPagePosition) {
            if (viewPager != null) {
                viewPager.setCurrentItem(curentPagePosition);
            }
        }

        public void updateImageCache(ImageCache imageCache) {
            if (mImageWorker != null) {
                mImageWorker.setImageCache(imageCache);
            }
        }

        /**
         * The list must be non-null, since its size is read. With no adapter yet, only the splash
         * view is shown.
         */
        public void updatePdfRenderingInformation(List<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformationHolders) {
            if (presentationImagePagerAdapter != null) {
                presentationImagePagerAdapter.updatePdfRenderingInformationHolderData(pdfRenderingInformationHolders);
                if (pdfRenderingInformationHolders.size() > 0) {
                    splashImage.setVisibility(View.INVISIBLE);
                } else {
                    splashImage.setVisibility(View.VISIBLE);
                }
            } else {
                splashImage.setVisibility(View.VISIBLE);
            }
        }
    }
    /* END FIRST SCREEN PRESENTATION */
    /* GETTERS */

    private int getCurrentPage() {
        // Lets the presentation's onCreate read the last position the service stored.
        return currentPage;
    }

    /**
     * Lets the presentation's onCreate read the last rendering list the service stored.
     */
    private List<PDFUtils.PdfRenderingInformationHolder> getPdfRenderingInformationHolders() {
        return pdfRenderingInformationHolders;
    }

    /* END GETTERS */


}
