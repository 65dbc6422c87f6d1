package com.elrinix.musicstand.pageview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.PlanningCenterMusicStandActivity;
import com.elrinix.musicstand.pageview.events.PdfRenderingInformationAvailableEvent;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.pco.api.StandInServerTest;
import com.elrinix.pco.bus.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the page view tests share: the app started from its launcher by the signed-in person, plan
 * 4002 fetched and its PDFs downloaded as the plan screen starts it, the page view opened with the
 * intent the plan screen builds, what it shows, and a finger on the screen. The system's part of
 * binding services is done here too.
 */
public abstract class PageViewTestBase extends StandInServerTest {

    protected static final int SONG_ITEM = 5002, SECOND_SONG_ITEM = 5004;
    private static final String PLAN_WORK = "com.elrinix.musicstand.services.PLAN_WORK";

    protected ActivityController<PageViewActivity> pageView;
    protected RecyclerView pager;
    private ActivityController<PlanningCenterMusicStandActivity> app;
    private final List<PDFUtils.PdfRenderingInformationHolder> pages = new ArrayList<>();
    private final Object pagesListener = new Object() {
        @Subscribe
        public void on(PdfRenderingInformationAvailableEvent event) {
            pages.clear();
            pages.addAll(event.pdfRenderingInformationHolders);
        }
    };

    @After
    public void closeApp() {
        for (ActivityController<?> activity : new ActivityController<?>[]{pageView, app}) {
            if (activity != null) {
                activity.pause().stop().destroy();
            }
        }
        awaitMainLooper(() -> finished("com.elrinix.musicstand.services.ATTACHMENT_CACHE_WORK") && finished(PLAN_WORK));
    }

    /**
     * Starts the app from its launcher (signed in, it initializes itself and makes its shared parts
     * on the main thread), then fetches the plan and its PDFs as PlanDetailFragment.startGetPlanDetail does
     */
    protected void loadPlan() throws Exception {
        app = launch();
        awaitBackgroundWork();
        ServicesUtils.getPlanDetail(true, ORGANIZATION, SERVICE_TYPE, PLAN, false, context);
        awaitMainLooper(() -> finished(PLAN_WORK));
    }

    /** The PDF chosen for an item in the plan screen, as PlanDetailFragment.updateMusicStandAttachmentId sends it */
    protected void choosePdf(int planItemId, String attachmentId) {
        ServicesUtils.updateSelectedPdfAttachment(PLAN, planItemId, attachmentId, context);
        awaitMainLooper(() -> finished(PLAN_WORK));
    }

    /** Opens the page view as PlanDetailFragment.showSelectedPlanItem does; returns once its first page is drawn */
    protected void openPlanItem(int planItemId, int pageCount) {
        pageView = Robolectric.buildActivity(PageViewActivity.class,
                PageViewActivity.createViewFromPlanIntent(true, SERVICE_TYPE, PLAN, planItemId, context)).setup();
        pager = pageView.get().findViewById(R.id.pager);
        awaitMainLooper(() -> pager.getAdapter().getItemCount() == pageCount && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.zoomImageView)).getDrawable() != null);
        settle();
    }

    /** The pages shown whole on the screen, left to right or top to bottom, as "attachment id/page number" */
    protected String shownPages() {
        BusProvider.getInstance().register(pagesListener);
        BusProvider.getInstance().unregister(pagesListener);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            int position = pager.getChildAdapterPosition(page);
            if (page.getLeft() >= 0 && page.getTop() >= 0 && page.getRight() <= pager.getWidth()
                    && page.getBottom() <= pager.getHeight() && position < pages.size()) {
                shown.append(shown.length() > 0 ? " " : "").append(pages.get(position).getAttachmentId()).append('/')
                        .append(pages.get(position).getAttachmentPage());
            }
        }
        return shown.toString();
    }

    protected String toolbarTitle() {
        return ((TextView) pageView.get().findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** A finger moving across the screen in 100 ms */
    protected void swipe(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        View screen = pageView.get().getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    /** A tap, taken as a single tap once the double-tap time has passed */
    protected void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        View screen = pageView.get().getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Lets a second of main-thread time pass, so scrolls, animations and delayed taps finish */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** waitUntil for the helpers that declare no InterruptedException */
    protected static void awaitMainLooper(BooleanSupplier condition) {
        try {
            waitUntil(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
