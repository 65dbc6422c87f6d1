/*
 * Shows PDF pages in a paged RecyclerView, either for a whole plan or for a single attachment
 * chosen through the arguments, and ties the pages to toolbar actions, shared sessions, audio,
 * zoom, annotations and transposing. PageViewViewModel live data feeds the process methods, which
 * refill the shared holder list and page maps, update the adapter by diff and move the pager. Page
 * changes arrive from the pager callback, bus events and taps, and all go through
 * setupCurrentPageInfo, which resolves the plan item and restarts loaders. Loaders report download
 * status and progress, the attachment's transpose or edit state, the audio playlist and
 * annotations, and each one updates fields that onPrepareOptionsMenu reads when the menu is
 * invalidated.
 */
package com.elrinix.musicstand.pageview;

import androidx.loader.content.Loader;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.events.ToolbarTitleClickedEvent;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.audioplayer.AudioPlayerUtils;
import com.elrinix.musicstand.audioplayer.ILocalBinder;
import com.elrinix.musicstand.audioplayer.events.EjectAudioEvent;
import com.elrinix.musicstand.audioplayer.events.MediaPlayingStateChangedEvent;
import com.elrinix.musicstand.audioplayer.events.PlayAudioEvent;
import com.elrinix.musicstand.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.events.PdfSelectedEvent;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.fragments.MusicStandAlertDialogFragment;
import com.elrinix.musicstand.metronome.MetronomeSettingsHelper;
import com.elrinix.musicstand.metronome.events.ShowFullMetronomeEvent;
import com.elrinix.musicstand.metronome.ui.MetronomeActivity;
import com.elrinix.musicstand.metronome.ui.SmallMetronomeFragment;
import com.elrinix.musicstand.pageview.annotations.AnnotationNotCurrentDialogFragment;
import com.elrinix.musicstand.pageview.annotations.AnnotationsActivity;
import com.elrinix.musicstand.pageview.annotations.events.PageAnnotationsInitiateEvent;
import com.elrinix.musicstand.pageview.events.CurrentPagePositionAvailableEvent;
import com.elrinix.musicstand.pageview.events.PageDoubleTappedEvent;
import com.elrinix.musicstand.pageview.events.PageSelectedEvent;
import com.elrinix.musicstand.pageview.events.PageTurnBackwardEvent;
import com.elrinix.musicstand.pageview.events.PageTurnForwardEvent;
import com.elrinix.musicstand.pageview.events.PageViewClosingEvent;
import com.elrinix.musicstand.pageview.events.PdfRenderingInformationAvailableEvent;
import com.elrinix.musicstand.pageview.events.ShowPdfOptionsEvent;
import com.elrinix.musicstand.pageview.events.UpdateCurrentPagePositionEvent;
import com.elrinix.musicstand.pageview.events.UpdatePdfRenderingInformationEvent;
import com.elrinix.musicstand.pageview.loaders.AttachmentLoader;
import com.elrinix.musicstand.pageview.loaders.AttachmentPdfDownloadingProgressLoader;
import com.elrinix.musicstand.pageview.loaders.AttachmentPdfDownloadingStatusLoader;
import com.elrinix.musicstand.pageview.loaders.PlanDetailPdfDownloadingProgressLoader;
import com.elrinix.musicstand.pageview.loaders.PlanDetailPdfDownloadingStatusLoader;
import com.elrinix.musicstand.pageview.models.PdfFilePageRenderingInformationContainer;
import com.elrinix.musicstand.pageview.pdfoptions.PdfOptionsDialogFragment;
import com.elrinix.musicstand.pageview.pdfoptions.events.PdfOptionsEventHelper;
import com.elrinix.musicstand.pageview.transposing.TransposeOptionsDialogFragment;
import com.elrinix.musicstand.pageview.zooming.events.PageZoomEndEvent;
import com.elrinix.musicstand.pageview.zooming.events.PageZoomInitiateEvent;
import com.elrinix.musicstand.pageview.zooming.events.PageZoomSaveEvent;
import com.elrinix.musicstand.pageview.zooming.events.PageZoomUpdatedEvent;
import com.elrinix.musicstand.pdf.PDFUtils;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.currentvalues.CurrentValuesDataHelper;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.sessions.P2PSessionManager;
import com.elrinix.musicstand.sessions.P2PSessionManagerFactory;
import com.elrinix.musicstand.sessions.events.ClosePdfViewEvent;
import com.elrinix.musicstand.sessions.events.GotoPageEvent;
import com.elrinix.musicstand.sessions.events.RefreshPlanEvent;
import com.elrinix.musicstand.sessions.events.StateChangedEvent;
import com.elrinix.musicstand.settings.SettingsUtils;
import com.elrinix.musicstand.songs.SongsUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;
import com.elrinix.pco.models.annotations.AttachmentAnnotationHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.permission.PermissionHelper;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.lifecycle.ViewModelProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

/**
 * Receives pager callbacks as the PageChangeListener, listens to default shared preference
 * changes, and is told by the PDF options dialog when it closes.
 */
public class PageViewFragment extends BusAwareFragment
        implements PageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener,
        PdfOptionsDialogFragment.PdfOptionsListener {

    public static final String TAG = PageViewFragment.class.getSimpleName();

    /**
     * Preference key recording that the one-time shortcut dialog has been shown, so it appears
     * only on the first page view ever opened.
     */
    private static final String SHORTCUT_DIALOG_HAS_BEEN_DISPLAYED_KEY = PageViewFragment.class.getSimpleName()
            + ".shortcut_dialog_has_been_displayed";

    /**
     * Plan items of the current plan, replaced whenever the plan item live data emits;
     * findPlanItem searches this list by id.
     */
    private final List<PlanItem> planItems = new ArrayList<>();

    /**
     * Rendering holders for every displayed page, indexed by 0-based pager position; the adapter,
     * the annotations screen and the bus producers all receive this list.
     */
    private final ArrayList<PDFUtils.PdfRenderingInformationHolder> pdfRenderingInformationHolders = new ArrayList<>();

    private RecyclerView mPager;
    private ProgressBar progressBar;
    private ProgressBar progressSpinner;
    private TextView planDetailDownloadingFiles;
    /**
     * 1-based page number of the current page, or -1 before any page is known; setPagerCurrentPage
     * and onPageSelected keep it in step with the pager.
     */
    private int currentPage = -1;
    /**
     * 0-based position of the page whose info was last set up, or -1 before then; it indexes
     * pdfRenderingInformationHolders for annotations.
     */
    private int currentSelectedPage = -1;
    /**
     * Mirrors whether the toolbar was last shown by this fragment; it is saved in the instance
     * state and decides whether the transpose and edit buttons may appear.
     */
    private boolean actionBarShowing = false;
    private String permissions;
    /**
     * True while zooming or while the current attachment is downloading, blocking tap page turns
     * and the double-tap close; set only through disablePagerInteraction and
     * enablePagerInteraction.
     */
    private boolean blockPageSelection = false;
    /**
     * Last download status reported by the status loader in use; while true, onPrepareOptionsMenu
     * hides every menu item and the attachment progress loader applies updates.
     */
    private boolean downloadingFiles = false;
    private boolean online = false;
    private MetronomeSettingsHelper metronomeSettingsHelper;
    private View metronomeContainer;
    /**
     * Four tap thresholds in screen coordinates, recomputed on every pager layout; touches at or
     * beyond them turn pages instead of toggling the toolbar.
     */
    private int leftPageTurnTapThreshold;
    private int rightPageTurnTapThreshold;
    private int topPageTurnTapThreshold;
    private int bottomPageTurnTapThreshold;
    private String planDetailFileDownloadProgressText;
    private String pdfDownloadingFilesProgressText;
    private View sessionsSendIndicator;
    private View sessionsReceiveIndicator;
    private PdfPageRecyclerViewAdapter pdfPageRecyclerViewAdapter;
    private View zoomActionsSection;
    private View zoomCancelButton;
    private View zoomSaveButton;
    private View zoomSaveProgress;
    private AttachmentAnnotation currentAttachmentAnnotation;
    /**
     * True from creating the annotation loader until it delivers, during which the annotations
     * menu item does nothing and returns false.
     */
    private boolean attachmentAnnotationLoading = false;
    /**
     * True while the audio player service is being bound; it disables the show-audio-player item
     * and makes onDestroy unbind.
     */
    private boolean initiatingAudioPlayer = false;
    private int planItemAudioFileCount;
    /**
     * True only when the playlist for the current plan item is non-empty and every entry is marked
     * skip; the audio menu item then opens the player instead of starting playback.
     */
    private boolean allPlanItemAudioFilesSkipped;
    private boolean mediaPlaying = false;

    private View editLyricsAndChordsButton;
    private View lyricsAndChordsRefreshingProgress;
    private View transposeButton;
    private TextView transposeButtonText;
    private View transposingProgress;

    private boolean scrollByHalfPagesVertically;
    private boolean scrollTwoPagesHorizontally;
    private int scrollDirection;
    private ImageWorker mImageWorker;

    /**
     * Plan item id to 1-based page number, used to open the plan at the plan item chosen at start
     * up.
     */
    private Map<Integer, Integer> itemPdfPageMap;
    /**
     * 1-based page number to plan item id, used by findPlanItem to resolve which plan item a page
     * belongs to.
     */
    private Map<Integer, Integer> pdfItemPageMap;
    /**
     * Page number to a page value from the assembled container; findPdfOptionsTargetPage subtracts
     * it from currentPage to get the page within the attachment.
     */
    private Map<Integer, Integer> pagePdfPageMap;

    private boolean shortcutDialogHasBeenDisplayed = false;

    private boolean pdfOptionsShowing = false;
    /**
     * Page handed to the PDF options dialog when it opened, or -1 when the dialog is closed;
     * getTargetCurrentPage may move the pager here.
     */
    private int pdfOptionsCurrentPage = -1;

    /**
     * Plan item of the current page, or null in attachment mode or when the page maps have no
     * entry; it is compared by reference to detect a change.
     */
    private PlanItem currentSelectedPlanItem;
    private Attachment attachment;
    /**
     * Attachment loaded for the current page when it can be transposed or edited, otherwise null;
     * the transpose and edit buttons act on it.
     */
    private Attachment attachmentToTranspose;

    /**
     * Session manager that receives page turns, refreshes and close requests from this view so
     * they can be sent to other devices.
     */
    private final P2PSessionManager sessionManager
            = P2PSessionManagerFactory.getInstance().getSessionManager();
    private final CurrentValuesDataHelper currentValuesDataHelper
            = MusicStandDataHelperFactory.getInstance().createCurrentValuesDataHelper();
    private final PlansDataHelper plansDataHelper
            = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final PlanItemsDataHelper planItemsDataHelper
            = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper
            = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper
            = MusicStandDataHelperFactory.getInstance().createTransposableAttachmentKeyOverridesDataHelper();
    private final KeysDataHelper keysDataHelper
            = SongsDataHelperFactory.getInstance().createKeysDataHelper();
    private final AudioPlayListItemsDataHelper audioPlayListItemsDataHelper
            = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper();
    private final ServiceTypesDataHelper serviceTypesDataHelper
            = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
    private final AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper
            = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private final OrganizationDataHelper organizationDataHelper
            = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final ApiServiceHelper apiServiceHelper
            = ApiFactory.getInstance().createApiServiceHelper();
    private final PeopleDataHelper peopleDataHelper
            = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final ArrangementsDataHelper arrangementsDataHelper
            = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();

    /**
     * Creates a plan-mode fragment; the absence of attachment_id in its arguments is what selects
     * plan mode everywhere else in this class.
     */
    public static PageViewFragment newInstance(boolean online, int serviceTypeId, int planId, int planItemId) {
        PageViewFragment pageViewFragment = new PageViewFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putBoolean("pdf_pages_changed_while_pdf_options_showing", false);
        pageViewFragment.setArguments(args);
        // online is kept in a field rather than the arguments and is passed on to
        // ServicesUtils.getPlanDetail when a refresh is requested.
        pageViewFragment.online = online;
        return pageViewFragment;
    }

    /**
     * Creates an attachment-mode fragment; song_id and arrangement_id stand in for the plan item's
     * ids when opening PDF options or editing.
     */
    public static PageViewFragment newInstance(String attachmentId, int songId, int arrangementId) {
        PageViewFragment pageViewFragment = new PageViewFragment();
        Bundle args = new Bundle();
        args.putString("attachment_id", attachmentId);
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        args.putBoolean("pdf_pages_changed_while_pdf_options_showing", false);
        pageViewFragment.setArguments(args);
        return pageViewFragment;
    }

    @Override
    protected void logContentView() {
        EventLogUtils.getInstance().logContentView(PageViewFragment.class, "Page View", null);
    }

    /**
     * Registers on the scoped bus before any observer can deliver, then starts observing the view
     * model with the fragment as lifecycle owner, so results arrive once the fragment is started,
     * after onViewCreated has created the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metronomeSettingsHelper = new MetronomeSettingsHelper(getActivity());
        // Read once here; onViewCreated writes it back as true when it shows the dialog.
        shortcutDialogHasBeenDisplayed
                = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(SHORTCUT_DIALOG_HAS_BEEN_DISPLAYED_KEY, false);
        setHasOptionsMenu(true);
        getScopedBus().register(this);

        PageViewViewModel pageViewViewModel
                = new ViewModelProvider(this).get(PageViewViewModel.class);
        // A null attachment_id means plan mode: both plan item details and assembled PDF pages for
        // plan_id are observed.
        if (requireArguments().getString("attachment_id") == null) {
            pageViewViewModel
                    .getPlanItemsWithDetaiLiveData(requireArguments().getInt("plan_id"),
                            false, false, false, planItemsDataHelper)
                    .observe(this, planItems -> {
                        processPlanItemsWithDetail(planItems);
                    });

            // The assembled pages carry the page maps and the rendering holders for all plan items
            // together.
            pageViewViewModel
                    .getAssemblePdfFilesLiveData(requireArguments().getInt("plan_id"), planItemsDataHelper)
                    .observe(this, pdfFileContainer -> {
                        processAssemblePdfFiles(pdfFileContainer);
                    });
        } else {
            // Attachment mode observes a single attachment's pages; there are no plan items, so
            // the page maps stay empty.
            pageViewViewModel
                    .getPdfAttachmentLiveData(requireArguments().getString("attachment_id"), attachmentsDataHelper)
                    .observe(this, pdfAttachmentContainer -> {
                        processPdfAttachment(pdfAttachmentContainer);
                    });

        }
    }

    /**
     * Replaces the plan items, treating a null result as an empty list, then reapplies the target
     * page so page info is resolved against the new items.
     */
    private void processPlanItemsWithDetail(List<PlanItem> planItemsWithDetail) {
        planItems.clear();
        if (planItemsWithDetail != null) {
            planItems.addAll(planItemsWithDetail);
        }
        // The target is -1 until a page is known, so the first emission before any page arrives
        // leaves the pager alone.
        int targetCurrentPage = getTargetCurrentPage();
        if (targetCurrentPage != -1) {
            setPagerCurrentPage(targetCurrentPage, false);
        }
    }

    /**
     * Installs a newly assembled set of plan pages: it stores the three page maps, swaps the
     * holders into the adapter by diff, tells subscribers, then positions the pager; a null
     * container changes nothing.
     */
    private void processAssemblePdfFiles(PdfFilePageRenderingInformationContainer pdfFileContainer) {
        if (pdfFileContainer != null) {
            itemPdfPageMap = pdfFileContainer.getItemPageMap();
            pdfItemPageMap = pdfFileContainer.getPageItemMap();
            pagePdfPageMap = pdfFileContainer.getPagePdfPageMap();
            List<PDFUtils.PdfRenderingInformationHolder> rih = pdfFileContainer.getRenderingInformationHolders();

            // The converter is cleaned up before the new holders are installed.
            PDFUtils.getInstance().cleanupConverter();

            //Update adapter with rendering information holders
            DiffUtil.DiffResult pdApapterfDiffResult = pdfPageRecyclerViewAdapter.calculateDiff(rih);
            pdfRenderingInformationHolders.clear();
            pdfRenderingInformationHolders.addAll(rih);
            // The diff is calculated against the adapter's contents before the list is refilled,
            // then dispatched so only changed pages are rebound instead of reloading the whole
            // pager.
            pdApapterfDiffResult.dispatchUpdatesTo(pdfPageRecyclerViewAdapter);

            // Subscribers that already hold the holders are told about the refreshed list; new
            // subscribers get it from producePdfRenderingInformation.
            getScopedBus().post(new UpdatePdfRenderingInformationEvent(pdfRenderingInformationHolders));

            // An existing page or a PDF options choice wins over the start-up plan item, so a
            // refresh keeps the reader where they were.
            int targetCurrentPage = getTargetCurrentPage();
            if (targetCurrentPage != -1) {
                setPagerCurrentPage(targetCurrentPage, false);
            } else {
                // Without a target page, go to the page of the plan item selected on start up
                int selectedPlanItemId = requireArguments().getInt("plan_item_id");
                showSelectedPlanItem(selectedPlanItemId);
            }
        }
    }

    /**
     * Installs a single attachment's pages; the page maps are reset to empty first so plan lookups
     * find nothing, and the update event is posted even when the container is null.
     */
    private void processPdfAttachment(PdfFilePageRenderingInformationContainer pdfFileContainer) {
        itemPdfPageMap = new HashMap<>();
        pdfItemPageMap = new HashMap<>();
        pagePdfPageMap = new HashMap<>();
        if (pdfFileContainer != null) {
            List<PDFUtils.PdfRenderingInformationHolder> rih = pdfFileContainer.getRenderingInformationHolders();
            PDFUtils.getInstance().cleanupConverter();
            //Update adapter with rendering information holders
            DiffUtil.DiffResult pdApapterfDiffResult = pdfPageRecyclerViewAdapter.calculateDiff(rih);
            pdfRenderingInformationHolders.clear();
            pdfRenderingInformationHolders.addAll(rih);
            pdApapterfDiffResult.dispatchUpdatesTo(pdfPageRecyclerViewAdapter);

            // The attachment supplies the toolbar title and the id used to load transpose
            // information in attachment mode.
            attachment = pdfFileContainer.getAttachment();
        }

        getScopedBus().post(new UpdatePdfRenderingInformationEvent(pdfRenderingInformationHolders));
        int targetCurrentPage = getTargetCurrentPage();
        if (targetCurrentPage != -1) {
            setPagerCurrentPage(targetCurrentPage, false);
        }
    }

    /**
     * Chooses where the pager should be: normally currentPage, but when the PDF options dialog
     * reported page changes, its page if that is set and differs. Example: currentPage 4 and
     * pdfOptionsCurrentPage 9 with the flag set gives 9; with the flag clear it gives 4.
     */
    private int getTargetCurrentPage() {
        int targetCurrentPage = currentPage;
        // The flag lives in the arguments bundle, so it survives recreation of the fragment along
        // with the other arguments.
        if (requireArguments().getBoolean("pdf_pages_changed_while_pdf_options_showing")) {
            // If the user changed the current attachment page via pdf options, use the position from
            // pdf options. Otherwise, use the current page
            if ((pdfOptionsCurrentPage != -1) && (pdfOptionsCurrentPage != currentPage)) {
                targetCurrentPage = pdfOptionsCurrentPage;
            }
        }
        return targetCurrentPage;
    }

    /**
     * Moves to the first page of the given plan item if the map knows it; otherwise currentPage is
     * left as it was, and a value of -1 moves nothing.
     */
    private void showSelectedPlanItem(int planItemId) {
        if (itemPdfPageMap != null && itemPdfPageMap.get(planItemId) != null) {
            currentPage = itemPdfPageMap.get(planItemId);
        }
        // Page numbers are 1-based here, so only a positive page is a real target.
        if (currentPage > 0) {
            setPagerCurrentPage(currentPage, false);
        }
    }

    /**
     * Takes a 1-based page number and converts it to the pager's 0-based position, optionally
     * scrolling smoothly.
     */
    private void setPagerCurrentPage(int pageNumber, boolean smoothScroll) {
        // When the pager already shows the target position, page info is set up directly so the
        // plan item, title and menu still refresh for that page.
        if (mPager instanceof PageStateHandler && ((PageStateHandler) mPager).getCurrentPage() == pageNumber - 1) {
            setupCurrentPageInfo(pageNumber);
        }
        if (mPager instanceof PageStateHandler) {
            ((PageStateHandler) mPager).setCurrentPage(pageNumber - 1, smoothScroll);
        }
        // Posted on every call, even when the pager was already on that page, so listeners always
        // get the 0-based position.
        getScopedBus().post(new UpdateCurrentPagePositionEvent(pageNumber - 1));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items from this menu are shown, enabled or removed later in onPrepareOptionsMenu based
        // on download, audio and selection state.
        inflater.inflate(R.menu.page_view_fragment_menu, menu);
    }

    /**
     * Inflates the pager layout, wires the buttons and restores the page and toolbar state; the
     * adapter and layout manager are set up later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        View attachment = inflater.inflate(R.layout.pdf_image_pager_recycler, null);
        metronomeContainer = attachment.findViewById(R.id.metronome_container);
        if (metronomeSettingsHelper.getShowSmallMetronomePreference()) {
            showSmallMetronome();
        } else {
            hideSmallMetronome();
        }
        // Registration is paired with the unregister in onDestroyView, so preference callbacks
        // only arrive while views exist.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        sessionsReceiveIndicator = attachment.findViewById(R.id.sessions_active_receive_indicator);
        sessionsSendIndicator = attachment.findViewById(R.id.sessions_active_send_indicator);
        planDetailDownloadingFiles = attachment.findViewById(R.id.planDetailDownloadingFiles);
        progressSpinner = attachment.findViewById(R.id.progressSpinner);
        progressBar = attachment.findViewById(R.id.planDetailDownloadingFilesProgressBar);
        // Permission string for the current person, compared in the attachment loader before the
        // edit lyrics and chords button may appear.
        permissions = peopleDataHelper.getCurrentPersonMaxPermissions(getActivity());

        updateSessionsIndicatorVisibility();

        mPager = attachment.findViewById(R.id.pager);
        if (mPager instanceof PageStateHandler) {
            ((PageStateHandler) mPager).setPageChangeListener(this);
            ((PageStateHandler) mPager).setPagingEnabled(true);
        }
        // Restores the 1-based page and toolbar state saved by onSaveInstanceState; -1 means no
        // page was saved.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("saved_current_page", -1);
            actionBarShowing = savedInstanceState.getBoolean("saved_action_bar_showing");
        }

        editLyricsAndChordsButton = attachment.findViewById(R.id.edit_lyrics_and_chords_button);
        // Editing needs an attachment loaded for the page plus positive song and arrangement ids,
        // which plan mode only has for items of type song.
        editLyricsAndChordsButton.setOnClickListener(
                v -> {
                    if (attachmentToTranspose != null
                            && getSongIdForPdfOptions() > 0
                            && getArrangementIdForPdfOptions() > 0) {
                        SongsUtils.initiateEditLyricsAndChords(getSongIdForPdfOptions(),
                                getArrangementIdForPdfOptions(),
                                getActivity());
                    }
                }
        );
        lyricsAndChordsRefreshingProgress = attachment.findViewById(R.id.lyrics_and_chords_refreshing_progress);
        // Both action buttons start hidden; the attachment loader shows them only when the toolbar
        // is up and the network is available.
        hideEditLyricsAndChordsButton();

        transposeButton = attachment.findViewById(R.id.transpose_button);
        // The linked object id of the attachment is passed as the song id argument of the
        // transpose dialog.
        transposeButton.setOnClickListener(
                v -> {
                    if (attachmentToTranspose != null) {
                        showTransposeOptionsDialog(attachmentToTranspose.getId(), attachmentToTranspose.getLinkedObjectId());
                    }
                }
        );
        transposeButtonText = attachment.findViewById(R.id.transpose_button_text);
        transposingProgress = attachment.findViewById(R.id.transposing_progress);
        transposingProgress.setVisibility(View.INVISIBLE);
        hideTransposeButton();

        zoomActionsSection = attachment.findViewById(R.id.zoom_mode_actions);
        zoomCancelButton = attachment.findViewById(R.id.cancel_zoom_button);
        zoomCancelButton.setOnClickListener(
                (vw) -> {
                    if (pdfPageRecyclerViewAdapter != null) {
                        pdfPageRecyclerViewAdapter.cancelZooming();
                    }
                }
        );
        zoomSaveButton = attachment.findViewById(R.id.save_zoom_button);
        zoomSaveProgress = attachment.findViewById(R.id.save_zoom_progress);
        zoomSaveProgress.setVisibility(View.INVISIBLE);
        // Saving and cancelling are handed to the adapter, which holds the zoom state; the bar
        // itself is shown only while zoom mode is on.
        zoomSaveButton.setOnClickListener(
                (vw) -> {
                    if (pdfPageRecyclerViewAdapter != null) {
                        pdfPageRecyclerViewAdapter.saveZooms();
                    }
                }
        );
        // Zoom actions start hidden; onViewCreated shows them again when zoom mode is restored.
        hideZoomActions();

        return attachment;
    }

    private void hideZoomActions() {
        zoomActionsSection.setVisibility(View.INVISIBLE);
    }


    private void showZoomActions() {
        zoomActionsSection.setVisibility(View.VISIBLE);
    }

    private void showTransposeButton() {
        transposeButton.setVisibility(View.VISIBLE);
    }

    private void hideTransposeButton() {
        transposeButton.setVisibility(View.INVISIBLE);
    }

    private void showEditLyricsAndChordsButton() {
        editLyricsAndChordsButton.setVisibility(View.VISIBLE);
    }

    private void hideEditLyricsAndChordsButton() {
        editLyricsAndChordsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Records the open state and the page to show before opening the dialog, so
     * getTargetCurrentPage can later compare the dialog's page against currentPage.
     */
    private void showPdfOptions(int planId, int planItemId, String attachmentId, int songId, int arrangementId) {
        pdfOptionsShowing = true;
        // Captured while currentPage still reflects the pager, before the dialog can change
        // anything.
        pdfOptionsCurrentPage = findPdfOptionsTargetPage();
        PdfOptionsDialogFragment dialog = PdfOptionsDialogFragment.newInstance(planId, planItemId, attachmentId, songId, arrangementId);
        dialog.show(getChildFragmentManager(), PdfOptionsDialogFragment.TAG);
    }

    /**
     * Converts the current plan page into a page counted within its attachment, falling back to
     * currentPage when the page has no map entry and to 1 when there are no maps.
     */
    private int findPdfOptionsTargetPage() {
        int targetPdfOptionsPage = 1;
        if (pagePdfPageMap != null && pagePdfPageMap.size() > 0) {
            Integer pdfPageForPage = pagePdfPageMap.get(currentPage);
            // Example: currentPage 7 with a map value of 5 gives 7 - 5 + 1 = 3; an empty or null
            // map in attachment mode gives 1.
            targetPdfOptionsPage = (pdfPageForPage != null) ? currentPage - pdfPageForPage + 1 : currentPage;
        }
        return targetPdfOptionsPage;
    }

    /**
     * The attachment id fills both of the dialog's first two parameters; the other ids come from
     * the current arguments or plan item.
     */
    private void showTransposeOptionsDialog(String attachmentId, int song_id) {
        TransposeOptionsDialogFragment dialog = TransposeOptionsDialogFragment.newInstance(
                attachmentId, attachmentId, getSongIdForPdfOptions(), getArrangementIdForPdfOptions(),
                song_id, getServiceTypeIdForPdfOptions(), getPlanIdForPdfOptions(), getPlanItemIdForPdfOptions());
        dialog.show(getChildFragmentManager(), TransposeOptionsDialogFragment.TAG);
    }

    /**
     * The small metronome is added to the parent fragment manager only if no fragment with its tag
     * exists yet, so repeated calls do not stack copies.
     */
    private void showSmallMetronome() {
        metronomeContainer.setVisibility(View.VISIBLE);
        FragmentManager fm = getParentFragmentManager();
        Fragment smallMetronomeFragment = fm.findFragmentByTag(SmallMetronomeFragment.TAG);
        // A retained fragment found by tag after recreation is reused instead of replaced.
        if (smallMetronomeFragment == null) {
            smallMetronomeFragment = SmallMetronomeFragment.newInstance();
            fm.beginTransaction().replace(R.id.metronome_container, smallMetronomeFragment, SmallMetronomeFragment.TAG)
                    .commit();
        }
    }

    /**
     * Hides the container and removes the small metronome fragment if present; calling it again
     * when already removed does nothing beyond hiding.
     */
    private void hideSmallMetronome() {
        metronomeContainer.setVisibility(View.INVISIBLE);
        FragmentManager fm = getParentFragmentManager();
        Fragment smallMetronomeFragment = fm.findFragmentByTag(SmallMetronomeFragment.TAG);
        if (smallMetronomeFragment != null) {
            fm.beginTransaction().remove(smallMetronomeFragment).commit();
        }
    }

    /**
     * Undoes what onCreateView and onViewCreated registered: the preference listener and the pager
     * layout listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        View attachment = mPager;
        if (attachment != null) {
            attachment.removeOnLayoutChangeListener(pagerOnLayoutChangeListener);
        }
    }

    /**
     * Recomputes the tap thresholds from the pager's on-screen position and size on every layout
     * pass, so rotations and resizes keep the zones correct.
     */
    private final View.OnLayoutChangeListener pagerOnLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        setupPageTurnThresholds(location[0], location[1], v.getWidth(), v.getHeight());
    };

    /**
     * Handles page requests from sessions: the 0-based page must be within the holders and paging
     * must be enabled, so requests during zoom or downloads are dropped.
     */
    @Subscribe
    public void onGotoPage(GotoPageEvent event) {
        // Example: with 10 holders, pages 0 to 9 are accepted and page 10 is ignored.
        if (event.page >= 0
                && event.page < pdfRenderingInformationHolders.size()
                && mPager instanceof PageStateHandler
                && ((PageStateHandler) mPager).isPagingEnabled()) {
            setPagerCurrentPage(event.page + 1, true);
        }
    }

    /**
     * Only a real change invalidates the menu, which swaps the show-audio-player and eject items.
     */
    @Subscribe
    public void onMediaPlayingStateChanged(MediaPlayingStateChangedEvent event) {
        if (mediaPlaying != event.mediaPlaying) {
            mediaPlaying = event.mediaPlaying;
            requireActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Each branch returns true once handled; the zoom and annotations branches return false when
     * their bus post or page lookup throws.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.eject_audio) {
            stopPlayingAudio();
            hideActionBar();
            // Destroying loader 4 resets the attachment-to-transpose callbacks once they have
            // delivered, which hides the transpose and edit buttons along with the toolbar.
            LoaderManager.getInstance(this).destroyLoader(4);
            return true;

        } else if (item.getItemId() == R.id.show_audio_player) {
            // With every playlist entry skipped there is nothing to start, so the player screen is
            // opened instead.
            if (allPlanItemAudioFilesSkipped) {
                showAudioPlayer();
            } else {
                startPlayingAudio();
            }
            hideActionBar();
            LoaderManager.getInstance(this).destroyLoader(4);
            return true;

        } else if (item.getItemId() == R.id.metronome) {
            // The metronome item toggles the toolbar; setting the preference to true lets
            // onSharedPreferenceChanged show the small metronome.
            if (getActivity() instanceof PageViewToolbarController && ((PageViewToolbarController) getActivity()).isToolbarShowing()) {
                hideActionBar();
                LoaderManager.getInstance(this).destroyLoader(4);
            } else {
                showActionBar();
            }
            metronomeSettingsHelper.setShowSmallMetronomePreference(true);
            return true;
        } else if (item.getItemId() == R.id.page_zoom) {
            // The zoom request goes through the bus so onPageZoomInitiate handles it the same way
            // as a restored zoom.
            try {
                getScopedBus().post(new PageZoomInitiateEvent());
                return true;
            } catch (Exception ex) {
                return false;
            }
        } else if (item.getItemId() == R.id.page_annotations) {
            // While the annotation for the page is still loading the request is ignored, so the
            // currency check below never runs against a stale annotation.
            if (!attachmentAnnotationLoading) {
                try {
                    // With currentSelectedPage at -1 or past the list, get throws and the catch
                    // returns false.
                    PDFUtils.PdfRenderingInformationHolder rih = pdfRenderingInformationHolders.get(currentSelectedPage);
                    // A missing annotation or a current one opens the annotations directly; an
                    // out-of-date one first shows a warning dialog.
                    if (currentAttachmentAnnotation == null
                            || AttachmentAnnotationHelper.attachmentAnnotationIsCurrent(currentAttachmentAnnotation)) {
                        getScopedBus().post(new PageAnnotationsInitiateEvent(rih));
                    } else {
                        showAnnotationNotCurrentWarning(rih);
                    }
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            }
            return false;
        } else if (item.getItemId() == R.id.pdf_options) {
            // PDF options need either attachment mode or a plan with a resolved plan item;
            // otherwise the item does nothing.
            if ((requireArguments().getInt("plan_id") == 0 || currentSelectedPlanItem == null)
                    && requireArguments().getString("attachment_id") == null) {
                return false;
            }
            // Posted on the bus and handled by onShowPdfOptions, the same path the toolbar title
            // click takes.
            getScopedBus().post(new ShowPdfOptionsEvent(
                    requireArguments().getInt("plan_id"),
                    getPlanItemIdForPdfOptions(),
                    requireArguments().getString("attachment_id"),
                    getSongIdForPdfOptions(),
                    getArrangementIdForPdfOptions()
            ));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts the playlist only in plan mode with a selected plan item that has audio; playback
     * begins later in mConnection once the service binds.
     */
    private void startPlayingAudio() {
        if (requireArguments().getInt("plan_id") != 0
                && currentSelectedPlanItem != null && planItemAudioFileCount > 0) {
            getScopedBus().post(new PlayAudioEvent());
            setInitiatingAudioPlayer(true);
            // The initiating flag is set before binding so the menu item is disabled until
            // onServiceConnected clears it.
            AudioPlayerUtils.bindToAudioPlayerService(getActivity(), mConnection);
        }
    }

    /**
     * Invalidates the menu only on a real change, and only while attached to an activity.
     */
    private void setInitiatingAudioPlayer(boolean initiating) {
        if (initiatingAudioPlayer != initiating) {
            initiatingAudioPlayer = initiating;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * If the service never connected, the pending binding is released here so the connection does
     * not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (initiatingAudioPlayer) {
            initiatingAudioPlayer = false;
            AudioPlayerUtils.unbindFromAudioPlayerService(getActivity(), mConnection);
        }
        super.onDestroy();
    }

    private void stopPlayingAudio() {
        getScopedBus().post(new EjectAudioEvent());
    }

    private int getPlanIdForPdfOptions() {
        return requireArguments().getInt("plan_id");
    }

    /**
     * Zero stands for no plan item and is what the PDF options and transpose dialogs receive in
     * attachment mode.
     */
    private int getPlanItemIdForPdfOptions() {
        return (currentSelectedPlanItem != null) ? currentSelectedPlanItem.getId() : 0;
    }

    private int getServiceTypeIdForPdfOptions() {
        return requireArguments().getInt("service_type_id");
    }

    /**
     * Attachment mode takes the id from the arguments; plan mode only returns the item's song id
     * for items of type song, otherwise 0.
     */
    private int getSongIdForPdfOptions() {
        if (requireArguments().getString("attachment_id") != null) {
            return requireArguments().getInt("song_id");
        }
        return (currentSelectedPlanItem != null && "song".equals(currentSelectedPlanItem.getItemType()))
                ? currentSelectedPlanItem.getSongId()
                : 0;
    }

    /**
     * Mirrors getSongIdForPdfOptions for the arrangement id, with the same 0 result for non-song
     * plan items.
     */
    private int getArrangementIdForPdfOptions() {
        if (requireArguments().getString("attachment_id") != null) {
            return requireArguments().getInt("arrangement_id");
        }
        return (currentSelectedPlanItem != null && "song".equals(currentSelectedPlanItem.getItemType()))
                ? currentSelectedPlanItem.getArrangementId()
                : 0;
    }

    /**
     * Notified when PDF pages change; it only marks the change while the options dialog is open,
     * and getTargetCurrentPage consumes the mark.
     */
    private final ContentObserver pdfFileSelectedContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Changes arriving while the dialog is closed are ignored, so ordinary page updates
            // never override the reader's position.
            if (pdfOptionsShowing) {
                requireArguments().putBoolean("pdf_pages_changed_while_pdf_options_showing", true);
            }
        }
    };

    /**
     * The observer is registered only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        PdfOptionsEventHelper.getInstance().registerPdfPagesChangedObserver(getActivity(), pdfFileSelectedContentObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        PdfOptionsEventHelper.getInstance().unregisterPdfPagesChangedObserver(getActivity(), pdfFileSelectedContentObserver);
    }

    /**
     * Opens the PDF options dialog for the ids carried by the event, posted by the menu item or
     * the toolbar title click.
     */
    @Subscribe
    public void onShowPdfOptions(ShowPdfOptionsEvent event) {
        showPdfOptions(
                event.planId,
                event.planItemId,
                event.attachmentId,
                event.songId,
                event.arrangementId
        );
    }

    /**
     * Same guard as the pdf_options menu item: nothing happens unless a plan item or an attachment
     * is available.
     */
    @Subscribe
    public void onToolbarTitleClicked(ToolbarTitleClickedEvent event) {
        if ((requireArguments().getInt("plan_id") == 0 || currentSelectedPlanItem == null)
                && requireArguments().getString("attachment_id") == null) {
            return;
        }
        getScopedBus().post(new ShowPdfOptionsEvent(
                requireArguments().getInt("plan_id"),
                getPlanItemIdForPdfOptions(),
                requireArguments().getString("attachment_id"),
                getSongIdForPdfOptions(),
                getArrangementIdForPdfOptions()
        ));
    }

    /**
     * Called by the dialog on close; clearing all three values lets later data emissions use
     * currentPage again.
     */
    @Override
    public void onClosePdfOptions() {
        pdfOptionsShowing = false;
        requireArguments().putBoolean("pdf_pages_changed_while_pdf_options_showing", false);
        pdfOptionsCurrentPage = -1;
    }

    private void showAudioPlayer() {
        startActivity(AudioPlayerActivity.createIntent(getActivity()));
    }

    @Subscribe
    public void onShowFullMetronome(ShowFullMetronomeEvent event) {
        Intent intent = new Intent(getActivity(), MetronomeActivity.class);
        startActivity(intent);
    }

    /**
     * The connectivity receiver is registered only while resumed, matching the unregister in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    private void registerReceivers() {
        requireActivity().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    /**
     * Builds the pager from preferences, restores zoom and PDF options state, starts the download
     * loaders for the current mode, and shows the first-run shortcut dialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        planDetailFileDownloadProgressText = getString(R.string.plan_detail_downloading_files_text);
        pdfDownloadingFilesProgressText = getString(R.string.pdf_downloading_files_text);

        // Restores the toolbar state read in onCreateView; hiding it also destroys loader 4 so
        // stale transpose buttons are not shown.
        if (actionBarShowing) {
            showActionBar();
        } else {
            hideActionBar();
            LoaderManager.getInstance(this).destroyLoader(4);
        }

        if (getActivity() instanceof ImageWorker.ImageWorkerProvider) {
            mImageWorker = ((ImageWorker.ImageWorkerProvider) getActivity()).getImageWorker();
        }
        // The scroll direction preference is stored as a string; 0 means horizontal paging and any
        // other value vertical.
        scrollDirection = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.settings_page_scroll_direction_key),
                        getString(R.string.page_scroll_direction_default_value)));
        scrollByHalfPagesVertically = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(getString(R.string.settings_toggle_half_page_vertical_scrolling_key),
                        getResources().getBoolean(R.bool.default_half_page_vertical_scrolling_value));
        scrollTwoPagesHorizontally = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(getString(R.string.settings_toggle_two_page_horizontal_scrolling_key),
                        getResources().getBoolean(R.bool.default_two_page_horizontal_scrolling_value));

        // The layout manager and snap helper take the same orientation, landscape flag and scroll
        // settings, so both must be rebuilt together when the settings change.
        mPager.setLayoutManager(new MusicStandPdfPageLinearLayoutManager(getActivity(),
                (scrollDirection == 0) ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false,
                requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                scrollDirection, scrollByHalfPagesVertically));

        if (mPager instanceof SnapHelperAware) {
            ((SnapHelperAware) mPager).setupSnapHelper(
                    requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                    scrollDirection, scrollByHalfPagesVertically, scrollTwoPagesHorizontally);
        }

        // Zoom mode and its per-page zoom data are restored from the saved state; with no saved
        // data an empty list is used.
        boolean zoomingModeEnabled = false;
        ArrayList zoomInfoHolders = null;
        if (savedInstanceState != null) {
            zoomingModeEnabled = savedInstanceState.getBoolean("saved_zooming_mode_enabled");
            zoomInfoHolders =
                    savedInstanceState.getParcelableArrayList("saved_zoom_info_holders");
            pdfOptionsShowing = savedInstanceState.getBoolean("saved_pdf_options_showing");
            pdfOptionsCurrentPage = savedInstanceState.getInt("saved_pdf_options_current_page", -1);
        }
        if (zoomInfoHolders == null) {
            zoomInfoHolders = new ArrayList<>();
        }

        // The adapter receives the holder list and the scroll and zoom settings; it must exist
        // before the view model delivers pages, since the process methods diff against it.
        pdfPageRecyclerViewAdapter = new PdfPageRecyclerViewAdapter(
                pdfRenderingInformationHolders,
                requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                scrollDirection,
                scrollByHalfPagesVertically,
                zoomingModeEnabled,
                zoomInfoHolders,
                getActivity()
        );

        mPager.setAdapter(pdfPageRecyclerViewAdapter);

        // Plan mode watches download status and progress for the plan with loaders 0 and 1;
        // attachment mode watches the single attachment with loaders 2 and 3.
        if (requireArguments().getString("attachment_id") == null) {
            LoaderManager.getInstance(this)
                    .initLoader(0, null, planDetailPdfDownloadingStatusLoaderHandler);
            LoaderManager.getInstance(this)
                    .initLoader(1, null, planDetailPdfDownloadingProgressLoaderHandler);
        } else {
            LoaderManager.getInstance(this)
                    .initLoader(2, null, pdfDownloadingStatusLoaderHandler);
            LoaderManager.getInstance(this)
                    .initLoader(3, null, pdfDownloadingProgressLoaderHandler);
        }

        // The listener is removed in onDestroyView; until the first layout the tap thresholds stay
        // at zero.
        mPager.addOnLayoutChangeListener(pagerOnLayoutChangeListener);

        // A restored zoom shows the save and cancel actions and reruns the zoom start so paging is
        // disabled again.
        if (zoomingModeEnabled) {
            showZoomActions();
            getScopedBus().post(new PageZoomInitiateEvent());
        }

        // The flag is saved before showing, so the dialog appears once even if the view is
        // recreated.
        if (!shortcutDialogHasBeenDisplayed) {
            shortcutDialogHasBeenDisplayed = true;
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putBoolean(SHORTCUT_DIALOG_HAS_BEEN_DISPLAYED_KEY, shortcutDialogHasBeenDisplayed)
                    .apply();
            MusicStandAlertDialogFragment dialog = MusicStandAlertDialogFragment.newInstance(
                    R.string.page_view_shortcut_alert_title,
                    R.string.page_view_shortcut_alert_message);
            dialog.show(getChildFragmentManager(), MusicStandAlertDialogFragment.TAG);
        }
    }

    /**
     * Reacts to preference changes only while attached and not being removed, updating the
     * metronome, adapter options or pager layout for the changed key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (isAdded() && !isRemoving()) {
            // Toggling this key is also how the metronome menu item brings the small metronome
            // back.
            if (key.equals(metronomeSettingsHelper.getShowSmallMetronomePreferenceKey())) {
                if (sharedPreferences.getBoolean(key, false)) {
                    showSmallMetronome();
                } else {
                    hideSmallMetronome();
                }
            } else if (key.equals(getString(R.string.settings_show_next_item_preview_key))) {
                if (pdfPageRecyclerViewAdapter != null) {
                    pdfPageRecyclerViewAdapter.updateShowNextItemPreview(
                            SettingsUtils.isShowNextItemPreviewEnabled(requireActivity()));
                }
            } else if (key.equals(getString(R.string.settings_show_key_for_current_item_key))) {
                if (pdfPageRecyclerViewAdapter != null) {
                    pdfPageRecyclerViewAdapter.updateShowCurrentItemKey(
                            SettingsUtils.isShowKeyForCurrentItemEnabled(requireActivity()));
                }
            } else if (key.equals(getString(R.string.settings_page_scroll_direction_key))
                    || key.equals(getString(R.string.settings_toggle_half_page_vertical_scrolling_key))
                    || key.equals(getString(R.string.settings_toggle_two_page_horizontal_scrolling_key))) {
                // All three scroll settings are reread together because the layout manager and
                // snap helper need the full combination even when one key changed.
                int newScrollDirection = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(getString(R.string.settings_page_scroll_direction_key),
                                getString(R.string.page_scroll_direction_default_value)));
                boolean newScrollByHalfPagesVertically = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean(getString(R.string.settings_toggle_half_page_vertical_scrolling_key),
                                getResources().getBoolean(R.bool.default_half_page_vertical_scrolling_value));
                boolean newScrollTwoPagesHorizontally = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean(getString(R.string.settings_toggle_two_page_horizontal_scrolling_key),
                                getResources().getBoolean(R.bool.default_two_page_horizontal_scrolling_value));
                // The pager is rebuilt only when a value actually differs, avoiding a layout reset
                // that would disturb the reader's position for no reason.
                if (scrollDirection != newScrollDirection
                        || scrollByHalfPagesVertically != newScrollByHalfPagesVertically
                        || scrollTwoPagesHorizontally != newScrollTwoPagesHorizontally) {
                    scrollDirection = newScrollDirection;
                    scrollByHalfPagesVertically = newScrollByHalfPagesVertically;
                    scrollTwoPagesHorizontally = newScrollTwoPagesHorizontally;
                    if (mPager != null) {
                        mPager.setLayoutManager(new MusicStandPdfPageLinearLayoutManager(getActivity(),
                                (newScrollDirection == 0) ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false,
                                requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                                newScrollDirection, newScrollByHalfPagesVertically));
                        if (mPager instanceof SnapHelperAware) {
                            ((SnapHelperAware) mPager).setupSnapHelper(
                                    requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
                                    newScrollDirection, newScrollByHalfPagesVertically, newScrollTwoPagesHorizontally);
                        }
                    }
                    if (pdfPageRecyclerViewAdapter != null) {
                        pdfPageRecyclerViewAdapter.updateScrollDirection(newScrollDirection);
                        pdfPageRecyclerViewAdapter.updateScrollByHalfPagesVertically(newScrollByHalfPagesVertically);
                    }
                }
            }
        }
    }

    /**
     * Each zone is 20 percent of the pager's size measured from its edge on screen. Example: x 0
     * and width 1000 give left 200 and right 800; y 100 and height 1500 give top 400 and bottom
     * 1300.
     */
    private void setupPageTurnThresholds(int containerX, int containerY, int containerWidth, int containerHeight) {
        // Make the left page turn zone for tapping 20% of the total width
        leftPageTurnTapThreshold = Math.round(containerWidth * .2f) + containerX;
        // Make the right page turn zone for tapping the last 20% of the total width
        rightPageTurnTapThreshold = (containerWidth + containerX) - Math.round(containerWidth * .2f);
        // Make the top page turn zone for tapping 20% of the total height
        topPageTurnTapThreshold = Math.round(containerHeight * .2f) + containerY;
        // Make the bottom page turn zone for tapping the last 20% of the total height
        bottomPageTurnTapThreshold = (containerHeight + containerY) - Math.round(containerHeight * .2f);
    }

    /**
     * A double tap closes the page view and posts PageViewClosingEvent, unless zoom or a download
     * has blocked page selection.
     */
    @Subscribe
    public void onPageDoubleTapped(PageDoubleTappedEvent event) {
        // The session close message is sent before the block check, so it goes out even when the
        // view stays open.
        sessionManager.serverSendClosePDFView();
        if (!blockPageSelection) {
            BusProvider.getInstance().post(new PageViewClosingEvent());
            requireActivity().finish();
        }
    }

    /**
     * Image loading is paused while the user drags or the pager settles and resumes when it goes
     * idle; dragging also hides the toolbar.
     */
    @Override
    public void onPageScrollStateChanged(int pageScrollState) {
        switch (pageScrollState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                mImageWorker.setPauseWork(true);
                hideActionBarForScrolling();
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                mImageWorker.setPauseWork(false);
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                mImageWorker.setPauseWork(true);
                break;
        }
    }

    /**
     * Pager callback with a 0-based position; it updates the 1-based currentPage, tells the
     * session and bus, then sets up the page info.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position + 1;
        sessionManager.serverSendGotoPage(position);
        getScopedBus().post(new UpdateCurrentPagePositionEvent(position));
        setupCurrentPageInfo(currentPage);
    }

    /**
     * A tap in the first or last 20 percent along the scroll axis turns pages; a tap in the middle
     * shows the toolbar on a new page or toggles it on the same page.
     */
    @Subscribe
    public void onPageSelected(PageSelectedEvent event) {

        // Horizontal paging uses the left and right zones, vertical paging the top and bottom
        // zones.
        if (isTouchInPageBackwardZone(event.touchX, event.touchY)) {
            if (!blockPageSelection) {
                pageBackward();
            }
        } else if (isTouchInPageForwardZone(event.touchX, event.touchY)) {
            if (!blockPageSelection) {
                pageForward();
            }
        } else if (!blockPageSelection) {
            // If a new page is selected, show the action bar
            boolean shouldLoadAttachment = true;
            // A tap on a page other than the one last set up selects it and always shows the
            // toolbar.
            if (currentSelectedPage != event.position) {
                // On a new page, set up the page info
                setupCurrentPageInfo(event.position + 1);
                showActionBar();
                requireActivity().invalidateOptionsMenu();
            } else if (getActivity() instanceof PageViewToolbarController && ((PageViewToolbarController) getActivity()).isToolbarShowing()) {
                // Hiding the toolbar destroys loader 4, so the attachment is not reloaded on this
                // tap.
                hideActionBar();
                LoaderManager.getInstance(this).destroyLoader(4);
                shouldLoadAttachment = false;
            } else {
                showActionBar();
            }
            // Showing the toolbar reloads the page's attachment so the transpose or edit button
            // can appear; plan mode uses the plan item's attachment, attachment mode the
            // attachment itself.
            if ((currentSelectedPlanItem != null || attachment != null) && shouldLoadAttachment) {
                Bundle args = new Bundle();
                args.putString("attachment_id",
                        (currentSelectedPlanItem != null)
                                ? currentSelectedPlanItem.getMusicStandAttachmentId()
                                : attachment.getId());
                LoaderManager.getInstance(this).restartLoader(4, args, attachmentToTransposeLoaderHandler);
            }

            // The annotation for the page is reloaded on every middle tap; a -1 or out-of-range
            // position throws and is ignored.
            try {
                PDFUtils.PdfRenderingInformationHolder rih = pdfRenderingInformationHolders.get(currentSelectedPage);
                updateCurrentAttachmentAnnotation(rih);
            } catch (Exception ex) {
                // Do nothing - we don't have an accessible rendering information holder to work with
            }

        }
    }

    /**
     * Touches exactly on a threshold count as inside the zone.
     */
    private boolean isTouchInPageBackwardZone(float touchX, float touchY) {
        return (scrollDirection == 0)
                ? (touchX <= leftPageTurnTapThreshold)
                : (touchY <= topPageTurnTapThreshold);
    }

    private boolean isTouchInPageForwardZone(float touchX, float touchY) {
        return (scrollDirection == 0)
                ? (touchX >= rightPageTurnTapThreshold)
                : (touchY >= bottomPageTurnTapThreshold);
    }

    /**
     * Keyboard or pedal style turn events go through only while paging is enabled, unlike taps,
     * which check blockPageSelection.
     */
    @Subscribe
    public void onPageTurnBackwardEvent(PageTurnBackwardEvent event) {
        if (mPager instanceof PageStateHandler && ((PageStateHandler) mPager).isPagingEnabled()) {
            pageBackward();
        }
    }

    /**
     * Navigation is left to the pager; the toolbar is hidden like during a manual scroll.
     */
    private void pageBackward() {
        if (mPager instanceof PageStateHandler) {
            ((PageStateHandler) mPager).navigateBackward();
            hideActionBarForScrolling();
        }
    }

    @Subscribe
    public void onPageTurnForwardEvent(PageTurnForwardEvent event) {
        if (mPager instanceof PageStateHandler && ((PageStateHandler) mPager).isPagingEnabled()) {
            pageForward();
        }
    }

    private void pageForward() {
        if (mPager instanceof PageStateHandler) {
            ((PageStateHandler) mPager).navigateForward();
            hideActionBarForScrolling();
        }
    }

    /**
     * Zoom mode and attachment downloads use this to stop both tap navigation and pager paging; it
     * does nothing while detached or being removed.
     */
    private void disablePagerInteraction() {
        if (isAdded() && !isRemoving()) {
            blockPageSelection = true;
            if (mPager != null && mPager instanceof PageStateHandler) {
                ((PageStateHandler) mPager).setPagingEnabled(false);
            }
        }
    }

    /**
     * Undoes disablePagerInteraction, again only while attached.
     */
    private void enablePagerInteraction() {
        if (isAdded() && !isRemoving()) {
            blockPageSelection = false;
            if (mPager != null && mPager instanceof PageStateHandler) {
                ((PageStateHandler) mPager).setPagingEnabled(true);
            }
        }
    }

    /**
     * actionBarShowing changes only when the activity can control the toolbar.
     */
    private void showActionBar() {
        if (getActivity() instanceof PageViewToolbarController) {
            ((PageViewToolbarController) getActivity()).showToolbar();
            actionBarShowing = true;
        }
    }

    /**
     * Loader 4 is destroyed only if the toolbar was actually showing, which resets the transpose
     * and edit buttons with it.
     */
    private void hideActionBarForScrolling() {
        if (getActivity() instanceof PageViewToolbarController && ((PageViewToolbarController) getActivity()).isToolbarShowing()) {
            LoaderManager.getInstance(this).destroyLoader(4);
        }
        hideActionBar();
    }

    private void hideActionBar() {
        if (getActivity() instanceof PageViewToolbarController) {
            ((PageViewToolbarController) getActivity()).hideToolbar();
            actionBarShowing = false;
        }
    }

    /**
     * Only refresh type 0 triggers a refresh here.
     */
    @Subscribe
    public void onRefreshPlan(RefreshPlanEvent event) {
        if (event.refreshType == 0) {
            refresh();
        }
    }

    /**
     * Clears the image cache so refreshed pages are redrawn, requests the plan detail with a
     * forced refresh, and forwards the refresh to the session.
     */
    private void refresh() {
        if (getActivity() instanceof ImageWorker.ImageWorkerProvider) {
            ((ImageWorker.ImageWorkerProvider) getActivity()).getImageWorker().clearCache();
        }
        startGetPlanDetail(true);
        sessionManager.serverSendRefreshPlan(0);
    }

    /**
     * Uses the online flag given to newInstance along with the current organization, service type
     * and plan.
     */
    private void startGetPlanDetail(boolean forceRefresh) {
        ServicesUtils.getPlanDetail(online, organizationDataHelper.getCurrentOrganizationId(getActivity()),
                requireArguments().getInt("service_type_id"), requireArguments().getInt("plan_id"),
                forceRefresh, getActivity());
    }

    /**
     * Saves the page, toolbar, zoom and PDF options state that onCreateView and onViewCreated
     * restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentSelectedPage wins if it disagrees. Example: currentSelectedPage 5 with
        // currentPage 4 saves page 6.
        if (currentSelectedPage != -1 &&
                currentSelectedPage + 1 != currentPage) {
            currentPage = currentSelectedPage + 1;
        }
        outState.putInt("saved_current_page", currentPage);
        outState.putBoolean("saved_action_bar_showing", actionBarShowing);

        if (pdfPageRecyclerViewAdapter != null) {
            outState.putBoolean("saved_zooming_mode_enabled", pdfPageRecyclerViewAdapter.isZoomModeEnabled());
            outState.putParcelableArrayList("saved_zoom_info_holders", pdfPageRecyclerViewAdapter.getZoomInfoHolders());
        }
        outState.putBoolean("saved_pdf_options_showing", pdfOptionsShowing);
        outState.putInt("saved_pdf_options_current_page", pdfOptionsCurrentPage);
    }

    /**
     * Rebuilds menu state from the fields the loaders and events maintain; each change to those
     * fields invalidates the menu to get here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While files download, every item is hidden and none of the rules below apply.
        if (downloadingFiles) {
            //Hide all menu items until download is complete
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            MenuItem showAudioPlayerItem = menu.findItem(R.id.show_audio_player);
            if (showAudioPlayerItem != null) {
                // Audio needs a plan item with at least one playlist file, and stays disabled
                // while the service is binding.
                if (currentSelectedPlanItem != null && planItemAudioFileCount > 0 && !initiatingAudioPlayer) {
                    showAudioPlayerItem.setEnabled(true);
                } else {
                    showAudioPlayerItem.setEnabled(false);
                }
            }

            // Exactly one of the show-audio-player and eject items remains, depending on whether
            // media is playing.
            if (mediaPlaying) {
                menu.removeItem(R.id.show_audio_player);
            } else {
                menu.removeItem(R.id.eject_audio);
            }

            MenuItem pageZoomItem = menu.findItem(R.id.page_zoom);
            if (pageZoomItem != null) {
                if (requireArguments().getString("attachment_id") != null
                        || currentSelectedPlanItem != null) {
                    pageZoomItem.setEnabled(true);
                } else {
                    pageZoomItem.setEnabled(false);
                }
            }

            MenuItem pageAnnotationsItem = menu.findItem(R.id.page_annotations);
            if (pageAnnotationsItem != null) {
                if (requireArguments().getString("attachment_id") != null
                        || currentSelectedPlanItem != null) {
                    pageAnnotationsItem.setEnabled(true);
                } else {
                    pageAnnotationsItem.setEnabled(false);
                }
            }

            // The PDF options item is only disabled when there is neither an attachment nor a plan
            // item, matching the guard in onOptionsItemSelected.
            if (requireArguments().getString("attachment_id") == null
                    && currentSelectedPlanItem == null) {
                MenuItem pdfOptionsItem = menu.findItem(R.id.pdf_options);
                if (pdfOptionsItem != null) {
                    pdfOptionsItem.setEnabled(false);
                }
            }
        }
    }

    /**
     * The plan item id serves as the playlist section id; loader 5 then reports its playlist items
     * to update the audio menu state.
     */
    private void updateAudioPlayListInfo(int planId, int playlistSectionId) {
        AudioPlayerUtils.setAudioPlayListInfo(planId, playlistSectionId, getActivity());
        Bundle idBundle = new Bundle();
        idBundle.putInt("playlist_section_id", playlistSectionId);
        LoaderManager.getInstance(this).restartLoader(5, idBundle, audioPlayListItemsLoaderHandler);
    }

    /**
     * A non-null holder restarts loader 6 for that page's annotation; a null one clears the
     * current annotation.
     */
    private void updateCurrentAttachmentAnnotation(PDFUtils.PdfRenderingInformationHolder rih) {
        if (rih != null) {
            Bundle args = new Bundle();
            args.putParcelable("pdf_rendering_information_holder", rih);
            LoaderManager.getInstance(this).restartLoader(6, args, attachmentAnnotationLoaderHandler);
        } else {
            currentAttachmentAnnotation = null;
        }
    }


    /**
     * Session state changes only affect the send and receive indicators.
     */
    @Subscribe
    public void onStateChanged(StateChangedEvent event) {
        updateSessionsIndicatorVisibility();
    }

    private void updateSessionsIndicatorVisibility() {
        P2PSessionManagerFactory.getInstance().getSessionManager().setSessionsIconVisibility(
                sessionsReceiveIndicator, sessionsSendIndicator
        );
    }

    /**
     * Starts zoom mode: the transpose loader is destroyed first, so its reset still sees zoom off
     * and re-enables paging, and disablePagerInteraction must therefore run after it.
     */
    @Subscribe
    public void onPageZoomInitiate(PageZoomInitiateEvent event) {
        EventLogUtils.getInstance().logCustomEvent("Page Zoomed");
        LoaderManager.getInstance(this).destroyLoader(4);
        if (pdfPageRecyclerViewAdapter != null) {
            pdfPageRecyclerViewAdapter.setZoomModeEnabled(true);
        }
        disablePagerInteraction();
        hideActionBar();
        showZoomActions();
    }

    /**
     * Ends zoom mode by restoring paging and hiding the save and cancel actions.
     */
    @Subscribe
    public void onPageZoomEnd(PageZoomEndEvent event) {
        mPager.setEnabled(true);
        enablePagerInteraction();
        hideZoomActions();
        if (pdfPageRecyclerViewAdapter != null) {
            pdfPageRecyclerViewAdapter.setZoomModeEnabled(false);
        }
    }

    /**
     * Passes the zoom, offsets and aspect ratio strings for the attachment straight to the API
     * helper.
     */
    @Subscribe
    public void onPageZoomSave(PageZoomSaveEvent event) {
        apiServiceHelper.updateAttachmentZoomAndOffsets(getActivity(),
                event.attachmentId, event.offsetXString, event.offsetYString, event.zoomString,
                event.aspectRatioString);
    }

    @Subscribe
    public void onPageZoomUpdated(PageZoomUpdatedEvent event) {
        if (mPager.getAdapter() instanceof RenderingInformationUpdateHandler) {
            RenderingInformationUpdateHandler rh = (RenderingInformationUpdateHandler) mPager.getAdapter();
            // This path is not supported and fails with a NullPointerException
            throw null;
        }
    }

    /**
     * Resolves the plan item for a 1-based page, records the 0-based selection, refreshes the
     * playlist, title and menu when the item changed, and reloads the attachment when the toolbar
     * is up.
     */
    private void setupCurrentPageInfo(int pageNumber) {
        PlanItem selectedPlanItem = findPlanItem(pageNumber);

        // The arrangement is saved as current only in plan mode, off the main thread.
        if (selectedPlanItem != null
                && requireArguments().getString("attachment_id") == null) {
            saveCurrentArrangementIdInBackground(selectedPlanItem.getArrangementId());
        }

        // Updated before the plan item comparison, so menu handlers invoked later see the new
        // page.
        currentSelectedPage = pageNumber - 1;

        // Reference comparison: turning between pages of the same plan item does not reload the
        // playlist or invalidate the menu.
        if (currentSelectedPlanItem != selectedPlanItem) {
            currentSelectedPlanItem = selectedPlanItem;
            requireActivity().invalidateOptionsMenu();
            if (currentSelectedPlanItem != null) {
                updateAudioPlayListInfo(
                        requireArguments().getInt("plan_id"),
                        currentSelectedPlanItem.getId()
                );
            }
        }

        // Pass the current selection down to the ActionBar to update the title
        setupActionBarTitle();

        // Only while the toolbar is showing, since the transpose and edit buttons are only visible
        // with it.
        if (currentSelectedPlanItem != null) {
            if (actionBarShowing) {
                Bundle args = new Bundle();
                args.putString("attachment_id", currentSelectedPlanItem.getMusicStandAttachmentId());
                LoaderManager.getInstance(this).restartLoader(4, args, attachmentToTransposeLoaderHandler);
            }
        }
    }

    /**
     * Runs the save on a new thread so the database write does not block page changes.
     */
    private void saveCurrentArrangementIdInBackground(final int currentArrangementId) {
        new Thread(() -> currentValuesDataHelper.saveCurrentArrangementId(currentArrangementId, getActivity())).start();
    }

    /**
     * Loader 4: loads the attachment behind the current page and decides whether the transpose or
     * edit lyrics and chords button shows, and whether paging is blocked while the attachment
     * downloads.
     */
    private final LoaderManager.LoaderCallbacks<Attachment> attachmentToTransposeLoaderHandler
            = new LoaderManager.LoaderCallbacks<Attachment>() {

        @NonNull
        @Override
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
            return new AttachmentLoader(getActivity(), args.getString("attachment_id"),
                    attachmentsDataHelper, transposableAttachmentKeyOverridesDataHelper,
                    keysDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Attachment> loader, Attachment data) {
            // Both buttons are hidden first, so at most the one matching the loaded attachment
            // reappears.
            hideTransposeButton();
            hideEditLyricsAndChordsButton();
            if (data != null) {
                if (data.isTransposable()) {
                    // While a transposed copy downloads, paging is blocked and the button shows
                    // progress instead of text.
                    if (data.isDownloading()) {
                        disablePagerInteraction();
                        transposeButton.setEnabled(false);
                        transposingProgress.setVisibility(View.VISIBLE);
                        transposeButtonText.setVisibility(View.INVISIBLE);
                    } else {
                        enablePagerInteraction();
                        transposeButton.setEnabled(true);
                        transposingProgress.setVisibility(View.INVISIBLE);
                        transposeButtonText.setVisibility(View.VISIBLE);
                        // A stored override key takes precedence; otherwise the original key, or
                        // the default text when that is missing.
                        if (data.getTransposeOverrideValue() != null && !data.getTransposeOverrideValue().equals("")) {
                            setTransposeOverrideValue(transposeButtonText, data.getTransposeOverrideValue());
                        } else {
                            transposeButtonText.setText((data.getOriginalKey() != null)
                                    ? data.getOriginalKey()
                                    : getActivity().getString(R.string.default_transpose_text));
                        }
                    }
                    attachmentToTranspose = data;
                    // The button appears only with a network connection and a visible toolbar; the
                    // connectivity receiver reloads this loader when the network changes.
                    if (ApiUtils.getInstance().isNetworkAvailable(requireActivity()) && actionBarShowing) {
                        showTransposeButton();
                    }
                } else if (data.isEditable()
                        && PermissionHelper.permissionIsAtLeastLevel(permissions, 6)
                        && getSongIdForPdfOptions() > 0
                        && getArrangementIdForPdfOptions() > 0) {
                    // Editable attachments need permission level 6 or higher and song and
                    // arrangement ids; while downloading, paging is blocked like for transposing.
                    if (data.isDownloading()) {
                        disablePagerInteraction();
                        editLyricsAndChordsButton.setEnabled(false);
                        lyricsAndChordsRefreshingProgress.setVisibility(View.VISIBLE);
                    } else {
                        enablePagerInteraction();
                        editLyricsAndChordsButton.setEnabled(true);
                        lyricsAndChordsRefreshingProgress.setVisibility(View.INVISIBLE);
                    }
                    if (ApiUtils.getInstance().isNetworkAvailable(requireActivity()) && actionBarShowing) {
                        showEditLyricsAndChordsButton();
                    }
                    attachmentToTranspose = data;
                } else {
                    // Attachments that are neither transposable nor editable leave no button and
                    // release any paging block.
                    enablePagerInteraction();
                    attachmentToTranspose = null;
                }
            } else {
                enablePagerInteraction();
                attachmentToTranspose = null;
            }
        }

        // Called when loader 4 is destroyed; paging is re-enabled unless zoom mode still needs it
        // blocked.
        @Override
        public void onLoaderReset(@NonNull Loader<Attachment> loader) {
            hideTransposeButton();
            hideEditLyricsAndChordsButton();
            attachmentToTranspose = null;
            if (pdfPageRecyclerViewAdapter == null || !pdfPageRecyclerViewAdapter.isZoomModeEnabled()) {
                enablePagerInteraction();
            }
        }

    };

    /**
     * Matches the override case-insensitively against two resource strings and shows their display
     * forms; any other value, such as a key name, is shown as is.
     */
    private void setTransposeOverrideValue(TextView transposeButtonTextView, String transposeOverrideValue) {
        String displayValue = transposeOverrideValue;
        if (transposeOverrideValue.toLowerCase().equals(getActivity().getString(R.string.number_text).toLowerCase())) {
            displayValue = getActivity().getString(R.string.number_display_text);
        } else if (transposeOverrideValue.toLowerCase().equals(getActivity().getString(R.string.numeral_text).toLowerCase())) {
            displayValue = getActivity().getString(R.string.numeral_display_text);
        }
        transposeButtonTextView.setText(displayValue);
    }

    /**
     * Looks up the plan item id for the 1-based page, then searches planItems linearly; returns
     * null without maps, without an entry, or when the item is not loaded yet.
     */
    private PlanItem findPlanItem(int pageNumber) {
        PlanItem foundItem = null;
        Integer foundPlanItemId = null;
        if (pdfItemPageMap != null) {
            foundPlanItemId = pdfItemPageMap.get(pageNumber);
        }
        if (foundPlanItemId != null) {
            for (PlanItem planItem : planItems) {
                if (planItem.getId() == foundPlanItemId) {
                    foundItem = planItem;
                    break;
                }
            }
        }
        return foundItem;
    }

    /**
     * Plan items give the title plus the key name. Example: title Opening Song with key G gives
     * Opening Song - G; attachment mode uses the attachment's PDF title, and an empty title is
     * used when neither is available.
     */
    private void setupActionBarTitle() {
        String actionBarTitle = "";
        if (currentSelectedPlanItem != null && currentSelectedPlanItem.getTitle() != null) {
            StringBuilder sb = new StringBuilder(currentSelectedPlanItem.getTitle());
            if (!TextUtils.isEmpty(currentSelectedPlanItem.getKeyName())) {
                sb.append(" - ").append(currentSelectedPlanItem.getKeyName());
            }
            actionBarTitle = sb.toString();
        } else if (attachment != null) {
            actionBarTitle = attachment.getPdfDisplayTitle();
        }
        if (getActivity() instanceof PageViewToolbarController) {
            ((PageViewToolbarController) getActivity()).setToolbarTitle(actionBarTitle);
        }
    }

    /**
     * A close from the session finishes the activity only while paging is enabled.
     */
    @Subscribe
    public void onClosePdfView(ClosePdfViewEvent event) {
        boolean pagingEnabled = (mPager instanceof PageStateHandler && ((PageStateHandler) mPager).isPagingEnabled());
        if (pagingEnabled) {
            requireActivity().finish();
        }
    }

    @Subscribe
    public void onPdfSelectedEvent(PdfSelectedEvent event) {
        if (currentSelectedPlanItem != null) {
            currentSelectedPlanItem.getId();
            // This path is not supported and fails with a NullPointerException
            throw null;
        }
    }

    /**
     * Loader 5: loads the playlist items of a plan item and updates the audio file count and the
     * all-skipped flag the menu depends on.
     */
    private final LoaderManager.LoaderCallbacks<List<AudioPlayListItem>> audioPlayListItemsLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<AudioPlayListItem>>() {

        @NonNull
        @Override
        public Loader<List<AudioPlayListItem>> onCreateLoader(int id, Bundle args) {
            int playlistSectionId = args.getInt("playlist_section_id");
            return audioPlayListItemsDataHelper.createAudioPlayListItemsDataLoader(
                    requireArguments().getInt("plan_id"),
                    playlistSectionId,
                    plansDataHelper,
                    serviceTypesDataHelper,
                    planItemsDataHelper,
                    arrangementsDataHelper,
                    getActivity());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<AudioPlayListItem>> arg0, List<AudioPlayListItem> data) {
            // A null or empty result counts as zero files and not all skipped.
            int fileCount = 0;
            if (data != null) {
                fileCount = data.size();
                allPlanItemAudioFilesSkipped = false;
                // Example: three items all marked skip give true; if any one is not skipped, the
                // loop stops at it and the flag is false.
                if (fileCount > 0) {
                    allPlanItemAudioFilesSkipped = true;
                    for (AudioPlayListItem playListItem : data) {
                        if (!playListItem.isSkip()) {
                            allPlanItemAudioFilesSkipped = false;
                            break;
                        }
                    }
                }
            } else {
                allPlanItemAudioFilesSkipped = false;
            }
            // The menu is invalidated only when the count changes, not when only the skip flag
            // changes.
            if (fileCount != planItemAudioFileCount) {
                planItemAudioFileCount = fileCount;
                requireActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<AudioPlayListItem>> arg0) {
        }

    };

    /**
     * On a connectivity change, refreshes the menu and reloads loader 4 so the transpose and edit
     * buttons follow network availability.
     */
    private final BroadcastReceiver mConnReceiver
            = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && !isRemoving()) {
                requireActivity().invalidateOptionsMenu();
                // Without a loaded attachment there are no buttons to update, so nothing is
                // reloaded.
                if (attachmentToTranspose != null) {
                    Bundle attachmentIdBundle = new Bundle();
                    attachmentIdBundle.putString("attachment_id", attachmentToTranspose.getId());
                    LoaderManager.getInstance(PageViewFragment.this).restartLoader(4, attachmentIdBundle, attachmentToTransposeLoaderHandler);
                }
            }
        }

    };

    /**
     * Loader 0: watches whether the plan's files are downloading and shows or hides the download
     * text, bar and spinner on each change.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> planDetailPdfDownloadingStatusLoaderHandler
            = new LoaderManager.LoaderCallbacks<Boolean>() {

        @NonNull
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new PlanDetailPdfDownloadingStatusLoader(getActivity(),
                    requireArguments().getInt("plan_id"), plansDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Boolean> arg0, Boolean newDownloadingFiles) {
            // A null result or an unchanged status leaves the views and menu as they are.
            if (newDownloadingFiles != null && downloadingFiles != newDownloadingFiles) {
                downloadingFiles = newDownloadingFiles;
                requireActivity().invalidateOptionsMenu();
                if (downloadingFiles) {
                    planDetailDownloadingFiles.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressSpinner.setVisibility(View.VISIBLE);
                } else {
                    planDetailDownloadingFiles.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressSpinner.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Boolean> arg0) {
        }

    };

    /**
     * Loader 2: the attachment-mode counterpart of the plan download status loader, which also
     * resets the text and bar when the download ends.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> pdfDownloadingStatusLoaderHandler
            = new LoaderManager.LoaderCallbacks<Boolean>() {

        @NonNull
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new AttachmentPdfDownloadingStatusLoader(getActivity(),
                    requireArguments().getString("attachment_id"), attachmentsDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Boolean> arg0, Boolean newDownloadingFiles) {
            if (newDownloadingFiles != null && downloadingFiles != newDownloadingFiles) {
                downloadingFiles = newDownloadingFiles;
                requireActivity().invalidateOptionsMenu();
                if (downloadingFiles) {
                    planDetailDownloadingFiles.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressSpinner.setVisibility(View.VISIBLE);
                } else {
                    planDetailDownloadingFiles.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressSpinner.setVisibility(View.GONE);
                    // Resetting here means the next download starts from an empty bar and the
                    // default text.
                    setPlanDetailDownloadProgressText(getString(R.string.plan_detail_downloading_text));
                    progressBar.setProgress(0);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Boolean> arg0) {
        }

    };

    /**
     * Loader 3: progress for the single attachment, applied only while a download is reported as
     * running.
     */
    private final LoaderManager.LoaderCallbacks<Integer> pdfDownloadingProgressLoaderHandler
            = new LoaderManager.LoaderCallbacks<Integer>() {

        @NonNull
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            return new AttachmentPdfDownloadingProgressLoader(getActivity(),
                    requireArguments().getString("attachment_id"), attachmentsDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Integer> arg0, Integer progress) {
            if (progress != null && downloadingFiles) {
                updateProgress(progress);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Integer> arg0) {
        }

    };

    /**
     * Loader 1: progress for the plan's files, applied without checking the download status.
     */
    private final LoaderManager.LoaderCallbacks<Integer> planDetailPdfDownloadingProgressLoaderHandler
            = new LoaderManager.LoaderCallbacks<Integer>() {

        @NonNull
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            return new PlanDetailPdfDownloadingProgressLoader(getActivity(),
                    requireArguments().getInt("plan_id"), plansDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Integer> arg0, Integer progress) {
            if (progress != null) {
                // Example: a progress value of 42 appends 42% to the plan detail download text and
                // sets the bar to 42 at once.
                setPlanDetailDownloadProgressText(planDetailFileDownloadProgressText + progress + "%");
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Integer> arg0) {
        }

    };

    /**
     * Does nothing when the text view has not been created.
     */
    private synchronized void setPlanDetailDownloadProgressText(String progressText) {
        if (planDetailDownloadingFiles != null) {
            planDetailDownloadingFiles.setText(progressText);
        }
    }

    /**
     * Animates the bar from its current value to the new one over 500 ms, slowing toward the end,
     * rather than jumping.
     */
    private void updateProgress(int progress) {
        setPlanDetailDownloadProgressText(pdfDownloadingFilesProgressText + progress + "%");
        ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", progress);
        animation.setDuration (500);
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();
    }


    /**
     * Loader 6: loads the annotation for a page so the annotations menu item can check whether it
     * is current.
     */
    private final LoaderManager.LoaderCallbacks<AttachmentAnnotation> attachmentAnnotationLoaderHandler
            = new LoaderManager.LoaderCallbacks<AttachmentAnnotation>() {

        @NonNull
        @Override
        public Loader<AttachmentAnnotation> onCreateLoader(int id, Bundle args) {
            PDFUtils.PdfRenderingInformationHolder rih = args.getParcelable("pdf_rendering_information_holder");
            // The loading flag is raised when the loader is created and lowered when it delivers.
            setAttachmentAnnotationLoading(true);
            // An annotation attachment id takes precedence over the page's own attachment id.
            return attachmentAnnotationsDataHelper.createAttachmentAnnotationDataLoader(
                    (rih.getAnnotationAttachmentId() != null)
                            ? rih.getAnnotationAttachmentId()
                            : rih.getAttachmentId(),
                    rih.getAnnotationUserId(),
                    false,
                    getActivity()
            );
        }

        @Override
        public void onLoaderReset(@NonNull Loader<AttachmentAnnotation> arg0) {
        }

        @Override
        public void onLoadFinished(@NonNull Loader<AttachmentAnnotation> loader, AttachmentAnnotation data) {
            // A null result means no annotation, which lets the annotations menu item open without
            // a warning.
            setAttachmentAnnotationLoading(false);
            currentAttachmentAnnotation = data;
        }

    };

    /**
     * Only stores the new value when it differs.
     */
    private void setAttachmentAnnotationLoading(boolean loading) {
        if (attachmentAnnotationLoading != loading) {
            attachmentAnnotationLoading = loading;
        }
    }

    /**
     * Used once per playback request: on connect it starts the plan item's playlist and then
     * unbinds.
     */
    private final ServiceConnection mConnection
            = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            setInitiatingAudioPlayer(false);
            // Playback starts only while the fragment is attached and not being removed; the
            // initiating flag is cleared either way.
            if (isAdded() && !isRemoving()) {
                ((ILocalBinder) service).getService().startPlayList(
                        requireArguments().getInt("plan_id"),
                        currentSelectedPlanItem.getId(),
                        true
                );
            }
            // Unbinding right after starting the playlist means onDestroy has nothing to unbind.
            if (isAdded()) {
                AudioPlayerUtils.unbindFromAudioPlayerService(getActivity(), mConnection);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }

    };

    /**
     * Warning dialog shown when the loaded annotation is not current; it receives the page's
     * holder.
     */
    private void showAnnotationNotCurrentWarning(PDFUtils.PdfRenderingInformationHolder rih) {
        AnnotationNotCurrentDialogFragment.newInstance(rih).
                show(getChildFragmentManager(), AnnotationNotCurrentDialogFragment.TAG);
    }

    /**
     * Destroys loader 4 so the transpose and edit buttons reset before the annotations screen
     * opens.
     */
    @Subscribe
    public void onPageAnnotationsInitiate(PageAnnotationsInitiateEvent event) {
        LoaderManager.getInstance(this).destroyLoader(4);
        startPageAnnotations();
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * the activity result API requires.
     */
    private final ActivityResultLauncher<Intent> annotationsLauncher
            = registerForActivityResult(
            new StartActivityForResult(),
            (ActivityResult result) -> {
                // Result code 1 carries updated holders, which the adapter applies page by page,
                // and an optional 0-based page to return to.
                if (result.getResultCode() == 1
                        && result.getData() != null) {
                    ArrayList<PDFUtils.PdfRenderingInformationHolder> returnedHolders
                            = result.getData().getParcelableArrayListExtra("updated_rendering_information_holders");
                    if (returnedHolders != null
                            && returnedHolders.size() > 0
                            && pdfPageRecyclerViewAdapter != null) {
                        for (PDFUtils.PdfRenderingInformationHolder rih : returnedHolders) {
                            pdfPageRecyclerViewAdapter.updatePageAnnotations(rih);
                        }
                    }
                    // The returned page is 0-based and -1 when absent; it is converted to a
                    // 1-based page for setPagerCurrentPage.
                    int updatedCurrentPage = result.getData().getIntExtra("current_page", -1);
                    if (updatedCurrentPage != -1) {
                        setPagerCurrentPage(updatedCurrentPage + 1, false);
                    }

                } else if (result.getResultCode() == 0) {
                    // Result code 0 may still carry a page to return to, but no annotation
                    // updates.
                    int updatedCurrentPage = -1;
                    if (result.getData() != null) {
                        updatedCurrentPage = result.getData().getIntExtra("current_page", -1);
                    }
                    if (updatedCurrentPage != -1) {
                        setPagerCurrentPage(updatedCurrentPage + 1, false);
                    }
                }
                // The toolbar is hidden after every result, whatever its code.
                hideActionBar();
            }
    );

    /**
     * Opens the annotations screen with all page holders and the 0-based current position, whose
     * result returns through annotationsLauncher.
     */
    private void startPageAnnotations() {
        Intent intent = new Intent(getActivity(), AnnotationsActivity.class);
        intent.putExtra("pdf_rendering_information_holders", pdfRenderingInformationHolders);
        intent.putExtra("current_page", currentSelectedPage);
        annotationsLauncher.launch(intent);
    }

    /**
     * Otto calls this producer for each new subscriber, so it gets the current position at once.
     * Example: currentPage 1 gives 0, and -1 also gives 0.
     */
    @Produce
    public CurrentPagePositionAvailableEvent produceCurrentPagePosition() {
        // currentPage is 1-based, the produced position is 0-based
        return new CurrentPagePositionAvailableEvent((currentPage > 0) ? currentPage - 1 : 0);
    }

    /**
     * New subscribers get the holder list right away, even before the first pages have loaded,
     * when it is still empty.
     */
    @Produce
    public PdfRenderingInformationAvailableEvent producePdfRenderingInformation() {
        return new PdfRenderingInformationAvailableEvent(pdfRenderingInformationHolders);
    }

}
