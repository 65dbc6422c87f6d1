/*
 * Hosts page-by-page annotation editing for the PDF pages passed in through the launching intent,
 * showing one PageAnnotationsFragment at a time for the page at currentPage. Leaving a page or
 * ending the session pulls that fragment's edits into annotationsToSave, keyed by attachment id,
 * and records the page's holder in updatedRenderingInformationHolders. Bus events drive the flow:
 * an update event marks the session dirty, and an end event runs the save loader when dirty and
 * then finishes with the updated holders as the result. Back press either warns about unsaved
 * edits or cancels. The page index, holders and pending edits are written to the saved instance
 * state so editing resumes after recreation.
 */
package com.elrinix.musicstand.pageview.annotations;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.StagingAwareActivity;
import com.elrinix.musicstand.animation.ViewAnimationHelper;
import com.elrinix.musicstand.application.ScopedBus;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.ui.MediaPlayerToolbarFragment;
import com.elrinix.musicstand.audioplayer.ui.MediaPlayerToolbarVisibilityController;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationSourceUpdatedEvent;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationsNotSavedContinueEvent;
import com.elrinix.musicstand.pageview.annotations.events.AnnotationsUpdatedEvent;
import com.elrinix.musicstand.pageview.annotations.events.PageAnnotationsEndEvent;
import com.elrinix.musicstand.pageview.annotations.loaders.SaveAnnotationsLoader;
import com.elrinix.musicstand.pdf.PDFUtils.PdfRenderingInformationHolder;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.attachmentpages.AttachmentPagesDataHelper;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements AnnotationsParent so per-page annotations can be stored and looked up here, and
 * MediaPlayerToolbarVisibilityController so the media player toolbar container can be shown or
 * hidden through that interface.
 */
public class AnnotationsActivity extends StagingAwareActivity implements AnnotationsParent, MediaPlayerToolbarVisibilityController {

    /**
     * Zero-based index into pdfRenderingInformationHolders; nextPage and previousPage clamp it to
     * the list bounds.
     */
    private int currentPage;
    /**
     * Read from the intent extra, or from saved state on recreation. It can be null if the extra
     * is absent, a case setupPageNavigation handles by hiding both buttons.
     */
    private ArrayList<PdfRenderingInformationHolder> pdfRenderingInformationHolders = new ArrayList<>();
    /**
     * Set by AnnotationsUpdatedEvent and restored from saved state. It decides whether back press
     * shows the not-saved warning and whether the end event runs the save loader.
     */
    private boolean annotationsUpdated;
    /**
     * A later edit for the same attachment replaces the earlier entry, so only the newest
     * annotation per attachment reaches the save loader.
     */
    private Map<String, AttachmentAnnotation> annotationsToSave = new HashMap<>();
    /**
     * Returned to the caller in processFinish and handed to the save loader;
     * updateRenderingInformationHolders appends a holder only when none with the same attachment
     * id and page is present.
     */
    private ArrayList<PdfRenderingInformationHolder> updatedRenderingInformationHolders = new ArrayList<>();

    /**
     * Registered once in onCreate; onResume and onPause report lifecycle changes to it.
     */
    private final ScopedBus scopedBus = new ScopedBus();

    private ViewGroup mediaPlayerToolbarContainer;
    private boolean mediaPlayerToolbarContainerShowing = false;

    /**
     * The four helpers created in the constructor are passed to SaveAnnotationsLoader;
     * peopleDataHelper also supplies the current person id when a pending annotation is validated.
     */
    private AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper;

    private AttachmentPagesDataHelper attachmentPagesDataHelper;

    private PeopleDataHelper peopleDataHelper;

    private ApiServiceHelper apiServiceHelper;

    /**
     * Visibility of both buttons is set by setupPageNavigation from currentPage.
     */
    private View previousPageButton;
    private View nextPageButton;

    /**
     * Helpers are fetched from the factory singletons at construction, before onCreate, so they
     * exist by the time the loader or page validation needs them.
     */
    public AnnotationsActivity () {
        attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
        attachmentPagesDataHelper = MusicStandDataHelperFactory.getInstance().createAttachmentPagesDataHelper();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
        apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    }


    /**
     * Callbacks for the loader started with id 1 in onPageAnnotationsEnd; the loader gets
     * references to this activity's own pending map and updated holders list.
     */
    private LoaderManager.LoaderCallbacks<Boolean> saveAttachmentAnnotationsLoaderHandler = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new SaveAnnotationsLoader(AnnotationsActivity.this, annotationsToSave, updatedRenderingInformationHolders, attachmentAnnotationsDataHelper, attachmentPagesDataHelper, peopleDataHelper, apiServiceHelper);
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
            // show user message
            if (!result) {
                UserAlertUtils.showUserAlert(AnnotationsActivity.this, getString(R.string.annotations_save_error_text), null);
            }
            // Destroying the loader after delivery stops a later initLoader with id 1 from reusing
            // this finished loader and redelivering its old result.
            getSupportLoaderManager().destroyLoader(loader.getId());
            // The activity finishes even when the save failed, after the alert is shown, so the
            // caller still receives the updated holders.
            processFinish();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark-mode preference defaults to true when unset; the theme is chosen before
        // super.onCreate so the views inflated below use it.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
            setTheme(R.style.MusicStandPageViewStyleDark);
        } else {
            setTheme(R.style.MusicStandPageViewStyle);
        }
        setFullScreen(true);
        setToolbarAlwaysVisible(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annotations_parent);

        View annotationContainerOverlay = findViewById(R.id.annotation_container_overlay);
        // The overlay follows the same preference with the same default, shown only in dark mode.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
            annotationContainerOverlay.setVisibility(View.VISIBLE);
        } else {
            annotationContainerOverlay.setVisibility(View.GONE);
        }

        previousPageButton = findViewById(R.id.previous_page_button);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        nextPageButton = findViewById(R.id.next_page_button);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        // Intent extras give the starting list and page (default 0); on recreation the saved page
        // replaces the intent page, and the saved list replaces the intent list only when it is
        // non-null.
        pdfRenderingInformationHolders = getIntent().getParcelableArrayListExtra("pdf_rendering_information_holders");
        currentPage = getIntent().getIntExtra("current_page", 0);
        if (savedInstanceState != null) {
            // get page
            currentPage = savedInstanceState.getInt("saved_current_page");
            ArrayList<PdfRenderingInformationHolder> savedHolders = savedInstanceState.getParcelableArrayList("saved_pdf_rendering_information_holders");
            if (savedHolders != null) {
                pdfRenderingInformationHolders = savedHolders;
            }
            annotationsUpdated = savedInstanceState.getBoolean("saved_annotations_updated");
            // get updated rendering information holders
            updatedRenderingInformationHolders = savedInstanceState.getParcelableArrayList("saved_updated_rendering_information_holders");
            // get annotations to save
            ArrayList<AttachmentAnnotation> savedAnnotationsToSave = savedInstanceState.getParcelableArrayList("saved_annotations_to_save");
            // The saved list is absent when nothing was pending, because onSaveInstanceState
            // writes it only for a non-empty map.
            if (savedAnnotationsToSave != null) {
                for (AttachmentAnnotation aa : savedAnnotationsToSave) {
                    annotationsToSave.put(aa.getAttachmentId(), aa);
                }
            }
        }

        mediaPlayerToolbarContainer = (ViewGroup) findViewById(R.id.media_player_toolbar_container);

        // Fragments are added only on a fresh start, since after recreation the FragmentManager
        // restores them itself; the page fragment is skipped when the list is null or currentPage
        // lies past its end.
        if (savedInstanceState == null) {
            if (pdfRenderingInformationHolders != null && pdfRenderingInformationHolders.size() > currentPage) {
                showPageAnnotationsFragment();
            }
            setupMediaPlayerToolbar();
        }
        // Runs on every create, because the button visibility is computed from currentPage rather
        // than saved.
        setupPageNavigation();
        scopedBus.register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map is flattened into a list for the Bundle and written only when non-empty;
        // onCreate treats a missing list as no pending edits.
        outState.putInt("saved_current_page", currentPage);
        outState.putBoolean("saved_annotations_updated", annotationsUpdated);
        // save rendering information holders
        outState.putParcelableArrayList("saved_updated_rendering_information_holders", updatedRenderingInformationHolders);
        outState.putParcelableArrayList("saved_pdf_rendering_information_holders", pdfRenderingInformationHolders);
        // save annotations to save
        if (annotationsToSave.size() > 0) {
            ArrayList<AttachmentAnnotation> annotationsToSaveList = new ArrayList<>();
            for (AttachmentAnnotation aa : annotationsToSave.values()) {
                annotationsToSaveList.add(aa);
            }
            outState.putParcelableArrayList("saved_annotations_to_save", annotationsToSaveList);
        }
    }

    /**
     * A null annotation changes nothing. Because the map key is the attachment id, editing pages 2
     * and 3 of one attachment leaves a single map entry holding the page 3 annotation, while both
     * holders are tracked as updated.
     */
    @Override
    public void processCurrentPageAnnotations(AttachmentAnnotation attachmentAnnotation) {
        if (attachmentAnnotation != null) {
            // The annotation's updatedAt is copied onto the current page's holder before the
            // holder is recorded, so the tracked holder carries the new timestamp.
            PdfRenderingInformationHolder pdfRenderingInformationHolder = pdfRenderingInformationHolders.get(currentPage);
            // set updated at
            pdfRenderingInformationHolder.setAnnotationUpdatedAt(attachmentAnnotation.getUpdatedAt());
            // update version in rendering information holders
            updateRenderingInformationHolders(pdfRenderingInformationHolder);
            // update annotations to save for current attachment
            String key = pdfRenderingInformationHolders.get(currentPage).getAttachmentId();
            annotationsToSave.put(key, attachmentAnnotation);
        }
    }

    @Override
    public AttachmentAnnotation getAnnotations(String attachmentId) {
        // Null when no edit for that attachment is pending in this session.
        return annotationsToSave.get(attachmentId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        scopedBus.resumed();
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits a dialog is shown; its continue event reaches
        // onAnnotationsNotSavedContinue, which cancels and drops the edits.
        if (annotationsUpdated) {
            showAnnotationsNotSavedWarning();
        } else {
            processCancel();
        }
    }

    /**
     * Copies the user id, annotation attachment id and updated-at from the event's holder onto
     * every holder with the same attachment id, in both lists, so all pages of that attachment
     * agree.
     */
    @Subscribe
    public void onAnnotationSourceUpdated(AnnotationSourceUpdatedEvent event) {
        for (PdfRenderingInformationHolder holder : updatedRenderingInformationHolders) {
            if (TextUtils.equals(holder.getAttachmentId(), event.pdfRenderingInformationHolder.getAttachmentId())) {
                holder.setAnnotationUserId(event.pdfRenderingInformationHolder.getAnnotationUserId());
                holder.setAnnotationAttachmentId(event.pdfRenderingInformationHolder.getAnnotationAttachmentId());
                holder.setAnnotationUpdatedAt(event.pdfRenderingInformationHolder.getAnnotationUpdatedAt());
            }
        }
        for (PdfRenderingInformationHolder holder : pdfRenderingInformationHolders) {
            if (TextUtils.equals(holder.getAttachmentId(), event.pdfRenderingInformationHolder.getAttachmentId())) {
                holder.setAnnotationUserId(event.pdfRenderingInformationHolder.getAnnotationUserId());
                holder.setAnnotationAttachmentId(event.pdfRenderingInformationHolder.getAnnotationAttachmentId());
                holder.setAnnotationUpdatedAt(event.pdfRenderingInformationHolder.getAnnotationUpdatedAt());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scopedBus.paused();
    }

    @Override
    public void showMediaPlayerToolbar() {
        // Acts only once setupMediaPlayerToolbar has added the toolbar fragment; both show and
        // hide take their duration from the same integer resource.
        Fragment mediaPlayerToolbarFragment = getSupportFragmentManager().findFragmentByTag(MediaPlayerToolbarFragment.TAG);
        if (mediaPlayerToolbarFragment != null) {
            mediaPlayerToolbarContainerShowing = true;
            ViewAnimationHelper.showView(mediaPlayerToolbarContainer, true, getResources().getInteger(R.integer.current_playlist_item_section_animation_duration));
        }
    }

    @Override
    public void hideMediaPlayerToolbar() {
        Fragment mediaPlayerToolbarFragment = getSupportFragmentManager().findFragmentByTag(MediaPlayerToolbarFragment.TAG);
        if (mediaPlayerToolbarFragment != null) {
            mediaPlayerToolbarContainerShowing = false;
            ViewAnimationHelper.hideView(mediaPlayerToolbarContainer, true, getResources().getInteger(R.integer.current_playlist_item_section_animation_duration));
        }
    }

    @Override
    public void onMediaPlayerToolbarLayoutChanging() {
        // The android.transition API needs API level 19, so the delayed transition runs only on
        // KitKat or later.
        if (AndroidRuntimeUtils.hasKitKat()) {
            TransitionManager.beginDelayedTransition(mediaPlayerToolbarContainer);
        }
    }

    @Subscribe
    public void onPageAnnotationsEnd(PageAnnotationsEndEvent event) {
        // The visible page's edits are merged first, since merging otherwise happens only on page
        // changes; the loader callback then finishes. With no edits the activity finishes at once.
        if (annotationsUpdated) {
            processAnnotationUpdatesForCurrentPage();
            getSupportLoaderManager().initLoader(1, null, saveAttachmentAnnotationsLoaderHandler);
        } else {
            processFinish();
        }
    }

    @Subscribe
    public void onAnnotationsUpdated(AnnotationsUpdatedEvent event) {
        // Nothing in this class resets the flag, so one edit on any page marks the whole session
        // as unsaved.
        annotationsUpdated = true;
    }

    @Subscribe
    public void onAnnotationsNotSavedContinue(AnnotationsNotSavedContinueEvent event) {
        processCancel();
    }

    /**
     * Hides previous on the first page and next on the last: with 3 pages and currentPage 2, 2 >=
     * 3 - 1 hides next. An empty list also hides next, since 0 >= -1.
     */
    private void setupPageNavigation() {
        if (pdfRenderingInformationHolders == null) {
            previousPageButton.setVisibility(View.GONE);
            nextPageButton.setVisibility(View.GONE);
        } else {
            if (currentPage == 0) {
                previousPageButton.setVisibility(View.GONE);
            } else {
                previousPageButton.setVisibility(View.VISIBLE);
            }
            if (currentPage >= pdfRenderingInformationHolders.size() - 1) {
                nextPageButton.setVisibility(View.GONE);
            } else {
                nextPageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The container starts GONE and is revealed later by showMediaPlayerToolbar; the fragment is
     * found again by its TAG.
     */
    private void setupMediaPlayerToolbar() {
        mediaPlayerToolbarContainer.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.media_player_toolbar_container, MediaPlayerToolbarFragment.newInstance(), MediaPlayerToolbarFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showAnnotationsNotSavedWarning() {
        AnnotationsNotSavedDialogFragment annotationsNotSavedDialogFragment = AnnotationsNotSavedDialogFragment.newInstance();
        annotationsNotSavedDialogFragment.show(getSupportFragmentManager(), AnnotationsNotSavedDialogFragment.TAG);
    }

    private void nextPage() {
        // Edits are merged before the fragment is replaced. With 3 pages at index 2 the index
        // becomes 3 and is clamped to 2, so the same page is shown again.
        processAnnotationUpdatesForCurrentPage();
        currentPage++;
        if (currentPage > pdfRenderingInformationHolders.size() - 1) {
            currentPage = pdfRenderingInformationHolders.size() - 1;
        }
        setupPageNavigation();
        showPageAnnotationsFragment();
    }

    private void previousPage() {
        // Same order as nextPage; at index 0 the index drops to -1 and is clamped back to 0.
        processAnnotationUpdatesForCurrentPage();
        currentPage--;
        if (currentPage < 0) {
            currentPage = 0;
        }
        setupPageNavigation();
        showPageAnnotationsFragment();
    }

    /**
     * Asks the page fragment to keep its tool settings, then stores its current annotations only
     * if it reports changes. Does nothing when no page fragment is attached.
     */
    private void processAnnotationUpdatesForCurrentPage() {
        PageAnnotationsFragment annotationsFragment = (PageAnnotationsFragment) getSupportFragmentManager().findFragmentByTag(PageAnnotationsFragment.TAG);
        if (annotationsFragment != null) {

            annotationsFragment.saveToolModeValues();

            // if there are changes, process the current page annotations
            if (annotationsFragment.isAnnotationsUpdated()) {
                processCurrentPageAnnotations(annotationsFragment.getCurrentAnnotations());
            }
        }

    }

    private void processCancel() {
        Intent intent = new Intent();
        // The current page is returned so the caller can reopen at the page the user reached.
        intent.putExtra("current_page", currentPage);
        setResult(RESULT_CANCELED, intent);
        // Calls the superclass directly so the override above, which may show the warning dialog,
        // is bypassed.
        super.onBackPressed();
    }

    private void processFinish() {
        Intent intent = new Intent();
        intent.putExtra("current_page", currentPage);
        // RESULT_FIRST_USER tells the caller that updated holders are attached; with none the
        // result is RESULT_CANCELED.
        if (updatedRenderingInformationHolders.size() > 0) {
            intent.putParcelableArrayListExtra("updated_rendering_information_holders", updatedRenderingInformationHolders);
            setResult(RESULT_FIRST_USER, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }


    /**
     * A pending annotation is reused only if its attachment id and user id match the holder's
     * logical values for the current person; otherwise the new fragment gets null. For example, an
     * annotation stored for user 5 is dropped when the holder now resolves to user 7.
     */
    private void showPageAnnotationsFragment() {
        PdfRenderingInformationHolder currentHolder = pdfRenderingInformationHolders.get(currentPage);
        // get existing annotation and validate that it matches the current
        // annotation identifiers (attachment id and user id)
        AttachmentAnnotation attachmentAnnotation = getAnnotations(currentHolder.getAttachmentId());
        if (attachmentAnnotation != null && (!TextUtils.equals(attachmentAnnotation.getAttachmentId(), currentHolder.getLogicalAnnotationAttachmentId())
                || attachmentAnnotation.getUserId() != currentHolder.getLogicalAnnotationUserId(peopleDataHelper.getCurrentPersonId(this)))) {
            attachmentAnnotation = null;
        }
        PageAnnotationsFragment paf = PageAnnotationsFragment.newInstance(currentHolder);
        paf.setSavedAnnotation(attachmentAnnotation);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.annotation_fragment_container, paf, PageAnnotationsFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Stamps updatedAt on every tracked holder with the same attachment id, then appends the
     * incoming one unless a tracked holder also matches its page. With (A, page 1) tracked,
     * updating (A, page 2) stamps page 1 and appends page 2; updating (A, page 1) only stamps.
     */
    private void updateRenderingInformationHolders(PdfRenderingInformationHolder pdfRenderingInformationHolderIn) {
        boolean updated = false;
        for (PdfRenderingInformationHolder holder : updatedRenderingInformationHolders) {
            if (TextUtils.equals(holder.getAttachmentId(), pdfRenderingInformationHolderIn.getAttachmentId())) {
                holder.setAnnotationUpdatedAt(pdfRenderingInformationHolderIn.getAnnotationUpdatedAt());
                if (holder.getAttachmentPage() == pdfRenderingInformationHolderIn.getAttachmentPage()) {
                    updated = true;
                }
            }
        }
        if (!updated) {
            updatedRenderingInformationHolders.add(pdfRenderingInformationHolderIn);
        }
    }

}
