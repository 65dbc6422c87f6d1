/*
 * Shows one plan's ordered item list and keeps it in step with locally stored data through a set
 * of Android loaders, each keyed by an int id on one LoaderManager. Long-lived loaders are
 * attached on every resume and feed the list, header, permissions, refresh spinner and audio menu.
 * One-shot loaders for adding, deleting and looking up songs show a processing overlay, save their
 * id so recreation can re-attach them, and destroy themselves when they finish. Row taps open the
 * page viewer and are relayed to the session manager, and the fragment also reacts to bus events
 * for picking items, refreshing, media state and moving to another plan. Results from external
 * edit and view activities are staged as a dialog transaction that the next onResume commits.
 */
package com.elrinix.musicstand.plans.plandetail;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.MusicStandAuthorizationActivity;
import com.elrinix.musicstand.activities.interfaces.LogoutInterface;
import com.elrinix.musicstand.activities.interfaces.PlanDetailDisplayInterface;
import com.elrinix.musicstand.analytics.EventLogUtils;
import com.elrinix.musicstand.animation.PCOAnimationUtils;
import com.elrinix.musicstand.application.UserAlertUtils;
import com.elrinix.musicstand.audioplayer.AudioPlayerUtils;
import com.elrinix.musicstand.audioplayer.ILocalBinder;
import com.elrinix.musicstand.audioplayer.events.EjectAudioEvent;
import com.elrinix.musicstand.audioplayer.events.MediaPlayingStateChangedEvent;
import com.elrinix.musicstand.audioplayer.events.PlayAudioEvent;
import com.elrinix.musicstand.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.musicstand.bitmaputil.ImageWorker;
import com.elrinix.musicstand.events.AddPlanItemErrorEvent;
import com.elrinix.musicstand.events.DeletePlanItemConfirmationEvent;
import com.elrinix.musicstand.events.NavigationDrawerOpenedEvent;
import com.elrinix.musicstand.events.ServicesNotInstalledEvent;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.help.HelpActivity;
import com.elrinix.musicstand.loaders.DeletePlanItemLocallyLoader;
import com.elrinix.musicstand.loaders.OrganizationLoader;
import com.elrinix.musicstand.loaders.PlanRefreshingStatusLoader;
import com.elrinix.musicstand.pageview.PageViewActivity;
import com.elrinix.musicstand.pageview.loaders.PlanDetailPdfDownloadingStatusLoader;
import com.elrinix.musicstand.pageview.pdfoptions.PageReorderActivity;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.sessions.P2PSessionManager;
import com.elrinix.musicstand.sessions.P2PSessionManagerFactory;
import com.elrinix.musicstand.sessions.events.LoadPlanEvent;
import com.elrinix.musicstand.sessions.events.PickPlanItemEvent;
import com.elrinix.musicstand.sessions.events.RefreshPlanEvent;
import com.elrinix.musicstand.sessions.events.ShowPageEvent;
import com.elrinix.musicstand.sessions.events.StateChangedEvent;
import com.elrinix.musicstand.settings.SettingsActivity;
import com.elrinix.musicstand.settings.SettingsUtils;
import com.elrinix.musicstand.songs.AddSongActivity;
import com.elrinix.musicstand.songs.SongsDisplayInterface;
import com.elrinix.musicstand.songs.SongsInstructionsDisplayInterface;
import com.elrinix.musicstand.songs.loaders.SongDummySongLoader;
import com.elrinix.musicstand.songs.loaders.SongIncludeArrangementsLoader;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.api.plans.PlansApiConstants;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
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
import com.elrinix.pco.content.plans.loaders.AddAndSavePlanItemLoader;
import com.elrinix.pco.content.plans.loaders.DeletePlanItemLoader;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemRemoveResponse;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.util.ArrayList;
import java.util.List;
import com.squareup.otto.Subscribe;

/**
 * Implements PlanDetailItemAddListener so that drops on the list container reach onNewItemDrop;
 * the same instance is also passed to the recycler adapter and to the touch-helper callback.
 */
public class PlanDetailFragment extends BusAwareFragment implements PlanDetailItemAddListener {

    public static final String TAG = "PlanDetailFragment";

    /**
     * All loader ids share one LoaderManager, so each must stay distinct. Ids 5 to 9 are the
     * one-shot operations whose id is written to saved state and re-attached in onViewCreated; the
     * rest are attached in onResume or when the attachment popup opens.
     */
    private static final int PLAN_ORGANIZATION_LOADER = 0;
    private static final int PLAN_LOADER = 1;
    private static final int PLAN_ITEMS_LOADER = 2;
    private static final int PLAN_REFRESHING_STATUS_LOADER = 3;
    private static final int PLAN_DETAIL_PDF_DOWNLOADING_STATUS_LOADER = 4;
    private static final int SONG_DETAIL_ATTACHMENTS_LOADER = 5;
    private static final int SONG_FROM_ALL_ATTACHMENTS_LOADER = 6;
    private static final int DELETE_PLAN_ITEM_LOADER = 7;
    private static final int DELETE_LOCAL_PLAN_ITEM_LOADER = 8;
    private static final int ADD_PLAN_ITEM_LOADER = 9;
    private static final int PLAN_AUDIO_FILES_LIST_LOADER = 10;
    private static final int PLAN_ITEM_DETAIL_LOADER = 11;

    /**
     * Keys for the Bundle written in onSaveInstanceState and read back in onCreate and
     * onCreateView and onViewCreated.
     */
    private static final String SAVED_PDF_OPTIONS_BUTTONS_VISIBLE = "saved_pdf_options_buttons_visible";
    private static final String SAVED_LOADING_IN_PROGRESS = "saved_loading_in_progress";
    private static final String SAVED_CURRENT_LOADER_ID = "saved_current_loader_id";
    private static final String SAVED_MEDIA_PLAYING = "saved_media_playing";

    /**
     * Set to true by every activity-result callback and cleared on every onResume; a staged dialog
     * transaction is committed only when this is true at that point.
     */
    private boolean mReturningWithResult = false;

    /**
     * Taken from the factory once, at construction; used to send pick-item and refresh messages to
     * the session.
     */
    private final P2PSessionManager sessionManager = P2PSessionManagerFactory.getInstance().getSessionManager();

    private TextView headerDate;
    private View previousPlanButton;
    private View nextPlanButton;
    private View planDetailListContainer;
    private RecyclerView planDetailList;

    private PlanDetailRecyclerAdapter planDetailListAdapter;
    private PlanDetailItemTouchHelperCallback planDetailItemTouchHelperCallback;

    /**
     * The very list handed to PlanDetailRecyclerAdapter, so it is final and its contents are
     * replaced in place with clear and addAll rather than by assigning a new list. Row click
     * listeners carry indexes into this list, so those indexes are only valid for its current
     * order.
     */
    private final List<PlanItem> planItems = new ArrayList<>();
    private View empty;
    private View processingIndicator;
    private View addPlanItemButton;

    private SharedPreferences prefs;
    /**
     * True while the per-row page-reorder buttons are shown; saved across recreation and reset by
     * refresh.
     */
    private boolean pdfOptionsButtonsVisible = false;
    /**
     * Mirror the two status loaders; either one being true shows the spinner and disables refresh,
     * the PDF-options toggle and the mode toggle in the menu.
     */
    private boolean refreshing = false;
    private boolean downloadingFiles = false;
    /**
     * Neighbouring plan ids from the plan loader; a value of 0 or less hides the matching
     * navigation button.
     */
    private int previousPlanId;
    private int nextPlanId;
    /**
     * Set by the organization loader; until it arrives, restartForModeChange does nothing and the
     * song-lookup loader cannot read its id.
     */
    private Organization organization;
    /**
     * Permission string from the loaded plan; while null, all three check methods return false,
     * which hides adding, disables the row menu and disables dragging.
     */
    private String permissions;
    /**
     * Set only by newInstance and never written to saved state, so a fragment rebuilt through the
     * no-argument constructor starts with false.
     */
    private boolean online = false;
    /**
     * Id of the one-shot loader currently behind the processing overlay, or -1 when none; saved so
     * recreation can restore the overlay.
     */
    private int currentLoaderId = -1;
    private boolean loadingInProgress;
    /**
     * Built by the error-dialog helpers but not committed there; onResume commits it after an
     * activity result and then clears it.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * True from the bind request in startPlayingAudio until mConnection connects; disables the
     * audio menu item meanwhile, and onDestroy unbinds if it is still true.
     */
    private boolean initiatingAudioPlayer = false;

    /**
     * Chooses between the audio and eject menu items; updated from MediaPlayingStateChangedEvent
     * and restored from saved state in onCreate.
     */
    private boolean mediaPlaying = false;

    /**
     * Recomputed on every onResume from the installed apps; together they decide whether the
     * open-in submenu is shown and which entries it keeps.
     */
    private boolean openInServicesAvailable = false;
    private boolean openHeadcountsAvailable = false;

    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().createSongsDataHelper();
    private final AudioPlayListItemsDataHelper audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().createAudioPlayListItemsDataHelper();
    private final ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
    private final ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().createArrangementsDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();
    private final SongsApi songsApi = ApiFactory.getInstance().createSongsApi();
    private final PlansApi plansApi = ApiFactory.getInstance().createPlansApi();

    /**
     * Re-evaluates everything that depends on connectivity when the system broadcasts a change:
     * the options menu, swipe-to-refresh, the enabled state of an open row menu, long-press
     * dragging and the attachment popup. It is registered only between onResume and onPause.
     */
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The guard keeps requireActivity from throwing if a broadcast arrives while the
            // fragment is detached or being removed.
            if (isAdded() && !isRemoving()) {
                requireActivity().invalidateOptionsMenu();
                setSwipeRefreshEnabled(ApiUtils.getInstance().isNetworkAvailable(requireActivity()));
                updatePopupMenuItems(popupMenu);
                // The adapter and the touch-helper callback are both created in onViewCreated, so
                // a non-null adapter also means the callback exists.
                if (planDetailListAdapter != null) {
                    planDetailItemTouchHelperCallback.setLongPressDragEnabled(checkAllowPlanItemReordering());
                }
                // Non-null only while the attachment popup is open; the second argument differs
                // from the false used when the popup is first built.
                if (planItemAttachmentsListAdapter != null) {
                    planItemAttachmentsListAdapter.setHasNetworkConnectivity(ApiUtils.getInstance().isNetworkAvailable(requireActivity()), true);
                }
            }
        }
    };

    // buttons & in-list action views
    private PopupMenu popupMenu;
    /**
     * TextView that displayPlanItemAttachments moves over the tapped row and uses as the anchor of
     * the attachment ListPopupWindow.
     */
    private TextView shadowAnchorView;
    /**
     * Exists only while the attachment popup is open: it is set when the popup is built and nulled
     * by the popup's dismiss listener, which is why every use checks for null.
     */
    private PdfAttachmentAdapter planItemAttachmentsListAdapter;
    private ListPopupWindow planItemAttachmentsListPopup;

    /**
     * The row's tag is read as its index into planItems and passed to performItemClick.
     */
    private final View.OnClickListener itemOnClickListener = view -> {
        Integer tag = (Integer) (view.getTag());
        performItemClick(tag);
    };

    /**
     * Same index-tag convention, used to open the page-reorder screen for that row's selected
     * attachment.
     */
    private final View.OnClickListener pdfPageReorderOnClickListener = view -> {
        Integer tag = (Integer) (view.getTag());
        startPdfReorder(tag);
    };

    /**
     * Climbs two parents from the tapped view to reach the row, which must contain
     * R.id.planDetailPdfFile because displayPlanItemAttachments reads that view from it.
     */
    private final View.OnClickListener planItemMusicStandAttachmentOnClickListener = view -> {
        int positionToShow = (Integer)view.getTag();
        displayPlanItemAttachments((View)(view.getParent().getParent()), positionToShow);
    };

    /**
     * Loads the current organization and only stores it; later consumers read the organization
     * field.
     */
    private final LoaderManager.LoaderCallbacks<Organization> organizationLoaderHandler
            = new LoaderManager.LoaderCallbacks<Organization>() {
        @Override
        public Loader<Organization> onCreateLoader(int id, Bundle args) {
            return new OrganizationLoader(getActivity(), organizationDataHelper);
        }

        @Override
        public void onLoaderReset(Loader<Organization> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Organization> loader, Organization data) {
            setOrganization(data);
        }
    };

    /**
     * Loads the plan named by the plan-id argument for the header, the navigation buttons and the
     * permissions.
     */
    private final LoaderManager.LoaderCallbacks<Plan> planLoaderHandler
            = new LoaderManager.LoaderCallbacks<Plan>() {
        @Override
        public Loader<Plan> onCreateLoader(int id, Bundle args) {
            return plansDataHelper.createPlanDataLoader(requireArguments().getInt("plan-id"), getActivity());
        }

        @Override
        public void onLoaderReset(Loader<Plan> loader) {

        }

        // Permission gates are reapplied and every row redrawn only when the permission string
        // changes, so ordinary plan updates do not rebind the whole list. On the first delivery
        // permissions is still null, so any non-null value from the plan triggers
        // applyPermissions.
        @Override
        public void onLoadFinished(Loader<Plan> loader, Plan data) {
            if (data != null) {
                updateServiceTypeName(data.getServiceTypeName());
                updateDates(data.getDates());
                updatePlanNavigation(data.getPrevPlanId(), data.getNextPlanId());
                if (!TextUtils.equals(getPermissions(), data.getPermissions())) {
                    setPermissions(data.getPermissions());
                    applyPermissions();
                    planDetailListAdapter.notifyDataSetChanged();
                    requireActivity().invalidateOptionsMenu();
                }
            }
        }
    };

    /**
     * Loads all items of this plan with detail; the boolean arguments are passed through as they
     * stand.
     */
    private final LoaderManager.LoaderCallbacks<List<PlanItem>> planItemsLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<PlanItem>>() {
        @Override
        public Loader<List<PlanItem>> onCreateLoader(int id, Bundle args) {
            return planItemsDataHelper.createPlanItemsWithDetailDataLoader(
                    requireArguments().getInt("plan-id"), false, false, true, getActivity()
            );
        }

        @Override
        public void onLoaderReset(Loader<List<PlanItem>> loader) {

        }

        // Refreshes the description setting first so the rebind triggered below uses it. A null
        // result leaves the current items in place, and the empty view is then decided from those.
        @Override
        public void onLoadFinished(Loader<List<PlanItem>> loader, List<PlanItem> data) {
            planDetailListAdapter.setShowDescription(
                    SettingsUtils.isShowItemDescriptionsEnabled(requireActivity())
            );
            if (data != null) {
                // Marks incoming items as page-reorder enabled before they reach the adapter, so
                // rows do not first draw without the buttons and then with them.
                if (isPdfOptionsButtonsVisible()) {
                    // apply now to prevent flashing
                    for (PlanItem planItem : data) {
                        planItem.setPageReorderEnabled(true);
                    }
                }
                // The diff must be computed while planItems still holds the old contents, since
                // the adapter compares against that shared list; the list is replaced next and the
                // updates are dispatched only afterwards.
                DiffUtil.DiffResult diffUtilResult = planDetailListAdapter.calculateDiff(data);
                planItems.clear();
                planItems.addAll(data);
                diffUtilResult.dispatchUpdatesTo(planDetailListAdapter);
            }
            if (planItems.size() > 0) {
                empty.setVisibility(View.GONE);
            } else {
                empty.setVisibility(View.VISIBLE);
            }
            requireActivity().invalidateOptionsMenu();
        }
    };

    /**
     * Feeds the attachment popup for one item; the plan_item_id argument comes from the bundle
     * built in displayPlanItemAttachments.
     */
    private final LoaderManager.LoaderCallbacks<PlanItem> planItemLoaderHandler
            = new LoaderManager.LoaderCallbacks<PlanItem>() {
        @Override
        public Loader<PlanItem> onCreateLoader(int id, Bundle args) {
            int planItemId = args.getInt("plan_item_id");
            return planItemsDataHelper.createPlanItemWithDetailDataLoader(
                    requireArguments().getInt("plan-id"), planItemId, false, true, false, getActivity()
            );
        }

        @Override
        public void onLoaderReset(Loader<PlanItem> loader) {

        }

        @Override
        public void onLoadFinished(Loader<PlanItem> loader, PlanItem data) {
            // The popup may have been dismissed before loading finished, in which case the adapter
            // is null and the result is dropped. clear removes the Loading placeholder that the
            // popup starts with.
            if (planItemAttachmentsListAdapter != null) {
                planItemAttachmentsListAdapter.clear();
                if (data != null && data.getPdfSongAttachments() != null) {
                    planItemAttachmentsListAdapter.addAll(data.getPdfSongAttachments());
                }
            }
        }
    };


    /**
     * Reports whether this plan's resources are being refreshed; the result drives the spinner,
     * the menu and drag enabling.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> planRefreshingStatusLoaderHandler
            = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new PlanRefreshingStatusLoader(getActivity(), requireArguments().getInt("plan-id"), resourcesDataHelper);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            // Dragging is allowed only when not refreshing and the permission and network checks
            // pass, for example a permission of level 6 or above with the network up and no
            // refresh running.
            if (data != null) {
                setRefreshingFlag(data);
                applyRefreshingState();
                requireActivity().invalidateOptionsMenu();
                // disable/enable plan item reordering touch helper
                // (should affect both touch and long press)
                planDetailItemTouchHelperCallback.setLongPressDragEnabled(
                        !isRefreshing() && checkAllowPlanItemReordering()
                );
            }
        }
    };

    /**
     * Reports whether this plan's PDFs are still downloading; combined with the refreshing flag in
     * applyRefreshingState.
     */
    private final LoaderManager.LoaderCallbacks<Boolean> planDetailPdfDownloadingStatusLoaderHandler
            = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new PlanDetailPdfDownloadingStatusLoader(getActivity(), requireArguments().getInt("plan-id"), plansDataHelper);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            if (data != null) {
                setDownloadingFiles(data);
                applyRefreshingState();
                requireActivity().invalidateOptionsMenu();
            }
        }
    };

    /**
     * Serves both delete loader ids: DELETE_PLAN_ITEM_LOADER deletes through the plans API and the
     * local helper, while DELETE_LOCAL_PLAN_ITEM_LOADER only deletes locally. Any other id yields
     * a null loader.
     */
    private final LoaderManager.LoaderCallbacks<PlanItemRemoveResponse> deletePlanItemLoaderHandler
            = new LoaderManager.LoaderCallbacks<PlanItemRemoveResponse>() {

        @Override
        public Loader<PlanItemRemoveResponse> onCreateLoader(int id, Bundle args) {
            // The overlay is started here because onCreateLoader runs once per new loader; when
            // onViewCreated re-attaches an existing loader it is not called, so that path shows
            // the overlay itself.
            startLoadingUI(id);
            Loader<PlanItemRemoveResponse> loader = null;
            // args is read only when a new loader is created; the re-attach path in onViewCreated
            // passes null args but only for a loader that already exists, so this line is not
            // reached then.
            int planItemId = args.getInt("plan_item_id");
            switch (id) {
                case DELETE_PLAN_ITEM_LOADER:
                    Context context = getActivity();
                    loader = new DeletePlanItemLoader(
                            context, requireArguments().getInt("service-type-id"),
                            requireArguments().getInt("plan-id"),
                            planItemId, plansApi, planItemsDataHelper
                    );
                    break;
                case DELETE_LOCAL_PLAN_ITEM_LOADER:
                    loader = new DeletePlanItemLocallyLoader(
                            getActivity(), requireArguments().getInt("plan-id"), planItemId, planItemsDataHelper
                    );
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<PlanItemRemoveResponse> loader) {

        }

        // A non-null response forces a fresh plan-detail fetch so the list reloads; a null
        // response shows an error toast and leaves the list as it was.
        @Override
        public void onLoadFinished(Loader<PlanItemRemoveResponse> loader, PlanItemRemoveResponse data) {
            if (data != null) {
                ServicesUtils.getPlanDetail(
                        true,
                        organizationDataHelper.getCurrentOrganizationId(getActivity()),
                        requireArguments().getInt("service-type-id"),
                        requireArguments().getInt("plan-id"),
                        true,
                        getActivity()
                );
            } else {
                Toast.makeText(getActivity(), R.string.plan_item_delete_error_toast_text, Toast.LENGTH_LONG).show();
            }
            // Destroying by the finished loader's own id clears whichever delete id ran; without
            // it, a later initLoader with that id would reuse the finished loader and never run
            // the new delete.
            LoaderManager.getInstance(PlanDetailFragment.this).destroyLoader(loader.getId());
            setDoneLoadingUIState();
        }
    };

    /**
     * Adds a new item to the plan: it takes the parcelled PlanItem and the current item ids in
     * list order from the bundle built in addSong.
     */
    private final LoaderManager.LoaderCallbacks<Integer> addPlanItemLoaderHandler
            = new LoaderManager.LoaderCallbacks<Integer>() {

        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            startLoadingUI(id);
            PlanItem planItem = args.getParcelable("plan_item");
            ArrayList<Integer> orderedPlanItemIds = args.getIntegerArrayList("ordered_plan_item_ids");
            Context context = getActivity();
            return new AddAndSavePlanItemLoader(context,
                    organizationDataHelper.getCurrentOrganizationId(getActivity()),
                    requireArguments().getInt("service-type-id"),
                    requireArguments().getInt("plan-id"), planItem,
                    orderedPlanItemIds, plansApi, planItemsDataHelper);
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }

        // As with delete, success forces a plan-detail fetch, and failure shows a toast.
        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer data) {
            if (data != null) {
                ServicesUtils.getPlanDetail(
                        true,
                        organizationDataHelper.getCurrentOrganizationId(getActivity()),
                        requireArguments().getInt("service-type-id"),
                        requireArguments().getInt("plan-id"),
                        true,
                        getActivity()
                );
            } else {
                Toast.makeText(getActivity(), R.string.plan_item_add_error_toast_text, Toast.LENGTH_LONG).show();
            }
            // Destroyed so that the next addSong, which uses initLoader, creates a new loader
            // instead of getting this finished one back.
            LoaderManager.getInstance(PlanDetailFragment.this).destroyLoader(ADD_PLAN_ITEM_LOADER);
            setDoneLoadingUIState();
        }
    };

    /**
     * Result code 1 with an attachment extra carries a new page order, which is then copied onto
     * every in-memory copy of that attachment. Other codes, or a missing attachment extra, only
     * set the returning flag.
     */
    private final ActivityResultLauncher<Intent> pageReorderLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                mReturningWithResult = true;
                if (result.getResultCode() == 1) {
                    if (result.getData() != null) {
                        if (result.getData().getExtras() != null) {
                            Attachment attachment = result.getData().getExtras().getParcelable("attachment");
                            synchronizePlanAttachmentPageOrder(attachment);
                        }
                    }
                }
            });

    /**
     * Result codes 1, 2, 3, 5, 7 and 9 each stage the edit error dialog with that same number, 6
     * forces a plan-detail fetch, and 8 deletes the returned item locally. Any other code,
     * including 4, only sets the returning flag.
     */
    private final ActivityResultLauncher<Intent> editPlanItemLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                int planItemId;
                mReturningWithResult = true;
                switch(result.getResultCode()) {
                    case 1:
                        showEditErrorDialog(1);
                        break;
                    case 2:
                        showEditErrorDialog(2);
                        break;
                    case 3:
                        showEditErrorDialog(3);
                        break;
                    case 5:
                        showEditErrorDialog(5);
                        break;
                    case 6:
                        ServicesUtils.getPlanDetail(
                                true,
                                organizationDataHelper.getCurrentOrganizationId(getActivity()),
                                requireArguments().getInt("service-type-id"),
                                requireArguments().getInt("plan-id"),
                                true,
                                getActivity()
                        );
                        break;
                    case 7:
                        showEditErrorDialog(7);
                        break;
                    case 8:
                        // Without data, -1 is used as the id, which the loop below matches only if
                        // an item has that id.
                        if (result.getData() != null) {
                            planItemId = result.getData().getIntExtra("plan_item_id", -1);
                        } else {
                            planItemId = -1;
                        }
                        // Every index whose item id matches is passed to planItemDelete with the
                        // local-only loader id.
                        for (int i = 0 ; i < planItems.size() ; i++) {
                            if (planItems.get(i).getId() == planItemId) {
                                planItemDelete(i, DELETE_LOCAL_PLAN_ITEM_LOADER);
                            }
                        }
                        break;
                    case 9:
                        showEditErrorDialog(9);
                        break;
                }
            });

    /**
     * Rebuilds the song choice from extras named as in startAddSongActivity; missing ids default
     * to -1 and missing length and sequence to 0.
     */
    private final ActivityResultLauncher<Intent> addSongItemLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                mReturningWithResult = true;
                if (result.getResultCode() == 1 && result.getData() != null) {
                    addSong(
                            result.getData().getStringExtra("title"),
                            result.getData().getIntExtra("song_id", -1),
                            result.getData().getIntExtra("arrangement_id", -1),
                            result.getData().getIntExtra("key_id", -1),
                            result.getData().getIntExtra("length", 0),
                            result.getData().getIntExtra("sequence", 0),
                            result.getData().getStringExtra("selected_attachment_id")
                    );
                }
            });

    /**
     * Codes 1 and 2 each stage the view-plan error dialog with the same number; any other code
     * only sets the returning flag.
     */
    private final ActivityResultLauncher<Intent> viewPlanInServicesLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                mReturningWithResult = true;
                switch (result.getResultCode()) {
                    case 1:
                        showViewPlanErrorDialog(1);
                        break;
                    case 2:
                        showViewPlanErrorDialog(2);
                        break;
                }
            });

    /**
     * Persists a drag reorder. planItems is the list the adapter was given, so the finished order
     * is read from it, and the whole id list is sent to the server in that order. Nothing is sent
     * when the list is empty.
     */
    private final PlanDetailItemOrderChangeListener planDetailItemOrderChangeListener = new PlanDetailItemOrderChangeListener() {

        @Override
        public void onItemOrderChangeFinished() {
            if (planItems != null && planItems.size() > 0) {
                // Rebinds every row after the move, before the order is sent.
                planDetailListAdapter.notifyDataSetChanged();
                ArrayList<Integer> orderedPlanItemIds = new ArrayList<>();
                for (PlanItem planItem : planItems) {
                    orderedPlanItemIds.add(planItem.getId());
                }
                apiServiceHelper.updatePlanItemOrder(getActivity(), requireArguments().getInt("service-type-id"), requireArguments().getInt("plan-id"), orderedPlanItemIds);
            }
        }

        @Override
        public void onItemOrderChangeStarted() {
            EventLogUtils.getInstance().logCustomEvent("Plan Item Reorder Initiated");
        }

    };

    /**
     * Builds a new row menu on each tap and keeps it in the popupMenu field, so connectivity
     * changes can re-enable items and onPause can dismiss it. The row index is read from the tag
     * when the menu opens and captured for both actions.
     */
    private final View.OnClickListener popupMenuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.popup_menu, popupMenu.getMenu());
            updatePopupMenuItems(popupMenu);
            final int tag = (Integer)v.getTag();
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.edit) {
                    // Edit needs the network and an installed activity that handles the edit
                    // action; otherwise it shows a toast or the not-installed dialog. The intent
                    // carries both the legacy and the account-center ids for organization and
                    // person, and the result returns through editPlanItemLauncher.
                    if (ApiUtils.getInstance().isNetworkAvailable(requireActivity())) {
                        if (AndroidRuntimeUtils.isIntentAvailable(requireActivity(), "com.elrinix.services.EDIT_PLAN_ITEM")) {
                            PlanItem planItem = planItems.get(tag);
                            Intent editPlanItemIntent = new Intent("com.elrinix.services.EDIT_PLAN_ITEM");
                            editPlanItemIntent.putExtra("organization_id",
                                    organizationDataHelper.getCurrentOrganizationLegacyId(getActivity())
                            );
                            editPlanItemIntent.putExtra("organization_account_center_id",
                                    organizationDataHelper.getCurrentOrganizationId(getActivity())
                            );
                            editPlanItemIntent.putExtra("service_type_id",
                                    requireArguments().getInt("service-type-id")
                            );
                            editPlanItemIntent.putExtra("person_id",
                                    peopleDataHelper.getCurrentPersonLegacyId(getActivity())
                            );
                            editPlanItemIntent.putExtra("person_account_center_id",
                                    peopleDataHelper.getCurrentPersonId(getActivity())
                            );
                            editPlanItemIntent.putExtra("plan_id",
                                    requireArguments().getInt("plan-id")
                            );
                            editPlanItemIntent.putExtra("plan_item_id", planItem.getId());
                            editPlanItemIntent.putExtra("plan_item_song_id", planItem.getSongId());
                            editPlanItemIntent.putExtra("permissions", permissions);
                            editPlanItemIntent.putExtra("source_application_name", getResources().getString(R.string.app_name));
                            editPlanItemLauncher.launch(editPlanItemIntent);
                        } else {
                            showServicesNotInstalledDialog();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.edit_toast_text, Toast.LENGTH_LONG).show();
                    }
                }
                // Delete also needs the network and only opens a confirmation dialog keyed by the
                // row index; onDeletePlanItemConfirmationEvent deletes the item at an event's
                // position.
                if (item.getItemId() == R.id.delete) {
                    if (ApiUtils.getInstance().isNetworkAvailable(requireActivity())) {
                        showDeleteConfirmationDialog(tag);
                    } else {
                        Toast.makeText(getActivity(), R.string.delete_toast_text, Toast.LENGTH_LONG).show();
                    }
                }
                // Returns true for every item, so the click counts as handled even for entries
                // that did nothing.
                return true;
            });
            popupMenu.show();
            PlanDetailFragment.this.popupMenu = popupMenu;
        }
    };

    /**
     * Only ACTION_DROP does work: the dropped item gets a sequence past the current highest.
     * Returning true for the other drag actions keeps the container registered for the drag,
     * because a false result for ACTION_DRAG_STARTED stops further drag events to the view.
     */
    private final View.OnDragListener songOnDragEventListener = (view, event) -> {
        boolean handled = true;
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                onNewItemDrop(getNewPlanItemSequence(), event);
                break;
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    };

    /**
     * Looks up a dropped song together with its arrangements; it reads organization.getId(), so
     * the organization loader must already have delivered.
     */
    private final LoaderManager.LoaderCallbacks<Song> songIncludeAttachmentsLoaderHandler
            = new LoaderManager.LoaderCallbacks<Song>() {
        @Override
        public Loader<Song> onCreateLoader(int id, Bundle args) {
            startLoadingUI(id);
            return new SongIncludeArrangementsLoader(
                    getActivity(),
                    args.getInt("song-id"),
                    organization.getId(),
                    args.getInt("sequence"),
                    true, true, true,
                    songsApi, songsDataHelper
            );
        }

        @Override
        public void onLoaderReset(Loader<Song> loader) {

        }

        // The loaded song goes through the same decision as every drop, and the loader is then
        // destroyed so the saved-loader check in onViewCreated finds nothing after it has
        // finished.
        @Override
        public void onLoadFinished(Loader<Song> loader, Song data) {
            processLoadedSong(data);
            LoaderManager.getInstance(PlanDetailFragment.this).destroyLoader(loader.getId());
            setDoneLoadingUIState();

        }
    };

    /**
     * Builds a song from the fields already carried by the drag bundle, for drops of a single song
     * or arrangement.
     */
    private final LoaderManager.LoaderCallbacks<Song> songFromAllAttachmentsLoaderHandler
            = new LoaderManager.LoaderCallbacks<Song>() {
        @Override
        public Loader<Song> onCreateLoader(int id, Bundle args) {
            startLoadingUI(id);
            return new SongDummySongLoader(
                    getActivity(),
                    args.getString("title"),
                    args.getInt("song-id"),
                    args.getInt("arrangement-id"),
                    args.getInt("key-id"),
                    args.getInt("length"),
                    args.getInt("sequence"),
                    args.getString("music-stand-attachment-id"),
                    songsApi
            );
        }

        @Override
        public void onLoaderReset(Loader<Song> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Song> loader, Song data) {
            processLoadedSong(data);
            LoaderManager.getInstance(PlanDetailFragment.this).destroyLoader(loader.getId());
            setDoneLoadingUIState();
        }
    };

    /**
     * Used for one start only: once connected it re-enables the audio menu, starts this plan's
     * playlist when the fragment is still active, and then unbinds right away.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            setInitiatingAudioPlayer(false);
            if (isAdded() && !isRemoving()) {
                ((ILocalBinder) service).getService().startPlayList(requireArguments().getInt("plan-id"), -1, true);
            }
            // Unbinding needs an attached activity; if the fragment is gone by now, onDestroy has
            // already unbound because initiatingAudioPlayer was still true then.
            if (isAdded()) {
                AudioPlayerUtils.unbindFromAudioPlayerService(getActivity(), mConnection);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    /**
     * Loads this plan's audio playlist; only its size and skip flags are kept.
     */
    private final LoaderManager.LoaderCallbacks<List<AudioPlayListItem>> audioPlayListItemsLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<AudioPlayListItem>>() {
        @Override
        public Loader<List<AudioPlayListItem>> onCreateLoader(int id, Bundle args) {
            return audioPlayListItemsDataHelper.createAudioPlayListItemsDataLoader(
                    requireArguments().getInt("plan-id"), -1, plansDataHelper,
                    serviceTypesDataHelper,
                    planItemsDataHelper, arrangementsDataHelper,
                    getActivity()
            );
        }

        @Override
        public void onLoaderReset(Loader<List<AudioPlayListItem>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<List<AudioPlayListItem>> loader, List<AudioPlayListItem> data) {
            // Counts the files and marks them all skipped only when there is at least one and none
            // is unskipped. For example, three items all with isSkip true give count 3 and skipped
            // true, so the audio menu opens the player screen instead of starting playback. A null
            // or empty result gives count 0, which disables the audio item.
            if (data != null) {
                planAudioFileCount = data.size();
                allPlanAudioFilesSkipped = false;
                if (planAudioFileCount > 0) {
                    allPlanAudioFilesSkipped = true;
                    for (AudioPlayListItem audioPlayListItem : data) {
                        if (!audioPlayListItem.isSkip()) {
                            allPlanAudioFilesSkipped = false;
                            break;
                        }
                    }
                }
            } else {
                planAudioFileCount = 0;
                allPlanAudioFilesSkipped = false;
            }
            requireActivity().invalidateOptionsMenu();
        }
    };

    private boolean allPlanAudioFilesSkipped;
    private int planAudioFileCount;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them; use
     * newInstance to supply arguments.
     */
    public PlanDetailFragment() {
        super();
    }

    /**
     * Puts ids and header strings into arguments, which survive recreation, while online is stored
     * only on the instance.
     */
    public static PlanDetailFragment newInstance(
            boolean online,
            int serviceTypeId,
            int planId,
            String headerDate,
            String serviceTypeName) {
        PlanDetailFragment fragment = new PlanDetailFragment();
        Bundle args = new Bundle();
        args.putInt("service-type-id", serviceTypeId);
        args.putInt("plan-id", planId);
        args.putString("header-date", headerDate);
        args.putString("service-type-name", serviceTypeName);
        fragment.setArguments(args);
        fragment.online = online;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (savedInstanceState != null) {
            mediaPlaying = savedInstanceState.getBoolean(SAVED_MEDIA_PLAYING);
        }
        setHasOptionsMenu(true);
        startGetPlanDetail(false);
        getScopedBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.plan_detail, menu);
    }

    /**
     * Wires the header and buttons and hides the add button until applyPermissions allows adding.
     * The navigation buttons post LoadPlanEvent, which this fragment's own onLoadPlan receives and
     * turns into a plan switch when the id differs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.plan_detail, container, false);
        planDetailList = (RecyclerView) v.findViewById(R.id.planDetailList);
        empty = v.findViewById(R.id.planDetailEmpty);
        previousPlanButton = v.findViewById(R.id.previousPlanButton);
        previousPlanButton.setOnClickListener((View clickedView) -> {
            getScopedBus().post(new LoadPlanEvent(
                    previousPlanId,
                    requireArguments().getInt("service-type-id"),
                    organizationDataHelper.getCurrentOrganizationId(getActivity()),
                    organizationDataHelper.getCurrentOrganizationName(getActivity())
            ));
        });
        headerDate = (TextView) v.findViewById(R.id.planDetailHeaderDate);
        nextPlanButton = v.findViewById(R.id.nextPlanButton);
        nextPlanButton.setOnClickListener(view -> {
            getScopedBus().post(new LoadPlanEvent(
                    nextPlanId,
                    requireArguments().getInt("service-type-id"),
                    organizationDataHelper.getCurrentOrganizationId(getActivity()),
                    organizationDataHelper.getCurrentOrganizationName(getActivity())
            ));
        });

        planDetailListContainer = v.findViewById(R.id.planDetailListContainer);

        // Only the flag is restored here; rows get their page-reorder state when the items loader
        // delivers, through isPdfOptionsButtonsVisible.
        if (savedInstanceState != null) {
            pdfOptionsButtonsVisible = savedInstanceState.getBoolean(SAVED_PDF_OPTIONS_BUTTONS_VISIBLE);
        }

        shadowAnchorView = (TextView) v.findViewById(R.id.shadowAnchorView);

        updateSessionsIndicator();
        addPlanItemButton = v.findViewById(R.id.add_plan_item_button);
        addPlanItemButton.setVisibility(View.GONE);
        addPlanItemButton.setOnClickListener(view -> openSongsDrawer());

        // getSupportActionBar is dereferenced without a null check, so the activity's theme must
        // supply an action bar.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        processingIndicator = v.findViewById(R.id.processing_indicator);

        // The list is wrapped in the base class's swipe-refresh layout so a pull on planDetailList
        // triggers refresh.
        return wrapContentInSwipeRefreshLayout(v, false, R.id.planDetailList);
    }

    /**
     * Builds the list, adapter and drag support, and on recreation restores any one-shot operation
     * that was running when state was saved.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setOnRefreshListener(() -> {
            refresh();
        });

        // The API request for the plan is sent only on first creation; a recreated fragment relies
        // on the loaders for data.
        if (savedInstanceState == null) {
            apiServiceHelper.getPlan(
                    getActivity(),
                    requireArguments().getInt("plan-id"),
                    requireArguments().getInt("service-type-id"),
                    organizationDataHelper.getCurrentOrganizationId(getActivity()),
                    true
            );
        }

        updateServiceTypeName(requireArguments().getString("service-type-name"));
        updateDates(requireArguments().getString("header-date"));
        planDetailListContainer.setOnDragListener(songOnDragEventListener);
        planDetailList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        planDetailList.setItemAnimator(new PlanDetailItemAnimator());
        // The adapter receives planItems itself rather than a copy, plus every row listener and
        // this fragment for drops.
        planDetailListAdapter = new PlanDetailRecyclerAdapter(
                getActivity(),
                planItems,
                itemOnClickListener,
                pdfPageReorderOnClickListener,
                popupMenuOnClickListener,
                planItemMusicStandAttachmentOnClickListener,
                planDetailItemOrderChangeListener,
                this
        );
        planDetailList.setAdapter(planDetailListAdapter);
        // Long-press dragging stays in whatever state the callback starts with until
        // applyPermissions or a status loader sets it.
        planDetailItemTouchHelperCallback = new PlanDetailItemTouchHelperCallback(requireActivity(), planDetailListAdapter, this);
        new ItemTouchHelper(planDetailItemTouchHelperCallback).attachToRecyclerView(planDetailList);
        planDetailList.setHasFixedSize(true);
        // If the saved one-shot loader still exists, the overlay is shown again and initLoader
        // re-attaches the callbacks to that loader instead of creating one. For example, rotating
        // during a delete saves id 7, and here initLoader(7) reconnects so its onLoadFinished
        // later hides the overlay. A loader that is gone is treated as -1, which means no overlay
        // and no re-attach.
        if (savedInstanceState != null) {
            boolean isLoadingInProgress = savedInstanceState.getBoolean(SAVED_LOADING_IN_PROGRESS);
            int previousLoaderId = savedInstanceState.getInt(SAVED_CURRENT_LOADER_ID);
            if (LoaderManager.getInstance(PlanDetailFragment.this).getLoader(previousLoaderId) == null) {
                previousLoaderId = -1;
            }

            if (isLoadingInProgress && previousLoaderId != -1) {
                setLoadingUIState(previousLoaderId);
            }

            switch (previousLoaderId) {
                case SONG_DETAIL_ATTACHMENTS_LOADER:
                    LoaderManager.getInstance(PlanDetailFragment.this).initLoader(SONG_DETAIL_ATTACHMENTS_LOADER, null, songIncludeAttachmentsLoaderHandler);
                    break;
                case SONG_FROM_ALL_ATTACHMENTS_LOADER:
                    LoaderManager.getInstance(PlanDetailFragment.this).initLoader(SONG_FROM_ALL_ATTACHMENTS_LOADER, null, songFromAllAttachmentsLoaderHandler);
                    break;
                case DELETE_PLAN_ITEM_LOADER:
                    LoaderManager.getInstance(PlanDetailFragment.this).initLoader(DELETE_PLAN_ITEM_LOADER, null, deletePlanItemLoaderHandler);
                    break;
                case DELETE_LOCAL_PLAN_ITEM_LOADER:
                    LoaderManager.getInstance(PlanDetailFragment.this).initLoader(DELETE_LOCAL_PLAN_ITEM_LOADER, null, deletePlanItemLoaderHandler);
                    break;
                case ADD_PLAN_ITEM_LOADER:
                    LoaderManager.getInstance(PlanDetailFragment.this).initLoader(ADD_PLAN_ITEM_LOADER, null, addPlanItemLoaderHandler);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both fetch paths pass the plan and service type from arguments and the current organization;
     * forceRefresh is true only for user or session refreshes.
     */
    private void startGetPlanDetail(boolean forceRefresh) {
        ServicesUtils.getPlanDetail(
                online,
                organizationDataHelper.getCurrentOrganizationId(getActivity()),
                requireArguments().getInt("service-type-id"),
                requireArguments().getInt("plan-id"),
                forceRefresh,
                getActivity()
        );
    }

    /**
     * When not already refreshing it clears the activity's image cache, forces a fetch and drops
     * the PDF-options flag. The refresh message to the session is sent on every call, including
     * while a refresh is running.
     */
    private void refresh() {
        if (!refreshing) {
            if (getActivity() instanceof ImageWorker.ImageWorkerProvider) {
                ((ImageWorker.ImageWorkerProvider) getActivity()).getImageWorker().clearCache();
            }
            startRefresh();
            pdfOptionsButtonsVisible = false;
        }
        sessionManager.serverSendRefreshPlan(0);
    }

    private void startRefresh() {
        startGetPlanDetail(true);
    }

    /**
     * Registered in onResume and unregistered in onPause; the calls must stay paired, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private void registerReceivers() {
        requireActivity().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    /**
     * Does nothing on an empty list, in which case the flag also stays unchanged.
     */
    private void enablePdfOptionsButtons() {
        if (planItems != null && planItems.size() != 0) {
            for (PlanItem planItem : planItems) {
                planItem.setPageReorderEnabled(true);
            }
            planDetailListAdapter.notifyDataSetChanged();
            pdfOptionsButtonsVisible = true;
        }
    }

    /**
     * Mirror of enablePdfOptionsButtons, with the same no-op on an empty list.
     */
    private void disablePdfOptionsButtons() {
        if (planItems != null && planItems.size() != 0) {
            for (PlanItem planItem : planItems) {
                planItem.setPageReorderEnabled(false);
            }
            planDetailListAdapter.notifyDataSetChanged();
            pdfOptionsButtonsVisible = false;
        }
    }

    private void startAuthorizationActivity() {
        Intent startAuthorizationActivityIntent = new Intent(getActivity(), MusicStandAuthorizationActivity.class);
        startActivity(startAuthorizationActivityIntent);
    }

    /**
     * The activity must implement SongsDisplayInterface, otherwise this cast throws
     * ClassCastException.
     */
    private void openSongsDrawer() {
        ((SongsDisplayInterface) (requireActivity())).openSongsDrawer();
    }

    /**
     * The next sequence is derived from the current items, so a drop lands after the highest
     * existing sequence.
     */
    public int getNewPlanItemSequence() {
        return PlanItem.getNewHighestPlanItemSequence(planItems);
    }

    /**
     * Opens page reordering only when the row's selected attachment passes
     * selectedAttachmentConsistentAndAvailable; otherwise the tap does nothing.
     */
    private void startPdfReorder(int tag) {
        if (planItems != null) {
            PlanItem item = planItems.get(tag);
            Attachment attachment = null;
            if (item.selectedAttachmentConsistentAndAvailable()) {
                attachment = item.getSelectedAttachment();
            }
            if (attachment != null) {
                Intent pageReorderIntent = new Intent(getActivity(), PageReorderActivity.class);
                pageReorderIntent.putExtra("attachment", attachment);
                pageReorderLauncher.launch(pageReorderIntent);
            }
        }
    }

    /**
     * Applies the permission string to dragging, the row menu button, the add button and the songs
     * instructions; it is called only when the plan loader sees the permissions change.
     */
    private void applyPermissions() {
        planDetailItemTouchHelperCallback.setLongPressDragEnabled(checkAllowPlanItemReordering());
        planDetailListAdapter.setPopupMenuButtonEnabled(checkAllowPlanItemOptions());
        addPlanItemButton.setVisibility(checkAllowAddingItems() ? View.VISIBLE : View.GONE);
        if (getActivity() instanceof SongsInstructionsDisplayInterface && checkAllowAddingItems()) {
            ((SongsInstructionsDisplayInterface)getActivity()).showSongsInstructionsContainer();
        }
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Row options and adding use the same test: a non-null permission string at level 6 or above
     * according to PermissionHelper.
     */
    private boolean checkAllowPlanItemOptions() {
        return permissions != null && PermissionHelper.permissionIsAtLeastLevel(permissions, 6);
    }

    private boolean checkAllowAddingItems() {
        return permissions != null && PermissionHelper.permissionIsAtLeastLevel(permissions, 6);
    }

    /**
     * Reordering also needs the network, because a finished drag is sent to the server straight
     * away.
     */
    private boolean checkAllowPlanItemReordering() {
        return permissions != null
                && PermissionHelper.permissionIsAtLeastLevel(permissions, 6)
                && ApiUtils.getInstance().isNetworkAvailable(requireActivity());
    }

    /**
     * Edit and delete are enabled together when the network is up and disabled together when it is
     * down; a null menu is ignored.
     */
    private void updatePopupMenuItems(PopupMenu popupMenu) {
        if (popupMenu != null) {
            if (ApiUtils.getInstance().isNetworkAvailable(requireActivity())) {
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.edit);
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                }
                MenuItem menuItem2 = popupMenu.getMenu().findItem(R.id.delete);
                if (menuItem2 != null) {
                    menuItem2.setEnabled(true);
                }
            } else {
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.edit);
                if (menuItem != null) {
                    menuItem.setEnabled(false);
                }
                MenuItem menuItem2 = popupMenu.getMenu().findItem(R.id.delete);
                if (menuItem2 != null) {
                    menuItem2.setEnabled(false);
                }
            }
        }
    }

    /**
     * Acts only when the item's selected attachment is consistent and available. The index is sent
     * to the session after the viewer has been started, so the local display goes first.
     */
    private void performItemClick(int planItemIndex) {
        PlanItem planItem = planItems.get(planItemIndex);
        if (planItem.selectedAttachmentConsistentAndAvailable()) {
            showSelectedPlanItem(planItem);
            // do server send after showing only
            sessionManager.serverSendPickPlanItem(planItemIndex);
        }
    }

    /**
     * Chooses between adding directly and asking the user. No arrangements adds with ids -1 and
     * length 0. One arrangement adds with its id and length, plus its key when it has exactly one
     * key; with several keys, AddSongActivity opens with the arrangement preset. Several
     * arrangements open AddSongActivity with nothing preset and no attachment id. A null song
     * shows a toast.
     */
    private void processSongData(Song song) {
        if (song != null) {
            int sequence = song.getSequence();
            String attachmentId = song.getAttachmentId();
            if (song.getArrangements().isEmpty() || song.getArrangements().size() == 0) {
                addSong(song.getTitle(), song.getId(), -1, -1, 0, sequence, attachmentId);
            } else if (song.getArrangements().size() == 1) {
                // With exactly one arrangement, size minus one is index 0; the same holds for the
                // single key below.
                Arrangement arrangement = song.getArrangements().get(song.getArrangements().size() - 1);
                String title = song.getTitle();
                int songId = song.getId();
                int arrangementId = arrangement.getId();
                int length = arrangement.getLength();
                if (arrangement.getKeys().isEmpty() || arrangement.getKeys().size() == 0) {
                    addSong(title, songId, arrangementId, -1, length, sequence, attachmentId);
                } else if (arrangement.getKeys().size() == 1) {
                    Key key = arrangement.getKeys().get(arrangement.getKeys().size() - 1);
                    addSong(title, songId, arrangementId, key.getId(), length, sequence, attachmentId);
                } else {
                    startAddSongActivity(song.getTitle(), song.getId(), arrangementId, -1, length, sequence, attachmentId);
                }
            } else {
                startAddSongActivity(song.getTitle(), song.getId(), -1, -1, 0, sequence, null);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.add_song_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the in-memory item, redraws only its row, and then persists the choice through
     * ServicesUtils.
     */
    private void onNewPlanItemPdfSelected(PlanItem planItem, Attachment attachment) {
        planItem.setMusicStandAttachmentId(attachment.getId());
        planItem.setSelectedAttachment(attachment);
        notifyPlanItemUpdate(planItem.getId());
        updateMusicStandAttachmentId(planItem.getId(), attachment.getId());
    }

    /**
     * Finds the row by id with a linear scan; if no item has the id, nothing is redrawn.
     */
    private void notifyPlanItemUpdate(int planItemId) {
        int position = 0;
        for (PlanItem planItem : planItems) {
            if (planItem.getId() == planItemId) {
                planDetailListAdapter.notifyItemChanged(position);
                break;
            }
            position++;
        }
    }

    /**
     * Moves shadowAnchorView over the tapped row, converting screen coordinates into the
     * container's coordinates. For example, a row at screen y 420 inside a container at screen y
     * 120 puts the anchor at y 300. The popup opens with a Loading placeholder that
     * planItemLoaderHandler replaces.
     */
    private void displayPlanItemAttachments(View planItemView, int position) {
        TextView selectedPdfView = (TextView)(planItemView.findViewById(R.id.planDetailPdfFile));
        int[] locOfListItem = new int[2];
        selectedPdfView.getLocationOnScreen(locOfListItem);
        int[] locOfContainer = new int[2];
        ((View)(shadowAnchorView.getParent())).getLocationOnScreen(locOfContainer);
        shadowAnchorView.setText(selectedPdfView.getText());
        // copy the width and height from the row
        shadowAnchorView.setWidth(planItemView.getMeasuredWidth());
        shadowAnchorView.setHeight(planItemView.getMeasuredHeight());
        shadowAnchorView.setX(locOfListItem[0] - locOfContainer[0]);
        shadowAnchorView.setY(locOfListItem[1] - locOfContainer[1]);
        final PlanItem planItem = planItems.get(position);
        List<Attachment> attachments = new ArrayList<>();
        // create dummy attachment to show loading
        Attachment loadingAttachment = new Attachment();
        loadingAttachment.setFilename("Loading...");
        attachments.add(loadingAttachment);
        // The current selection is captured once, so the click handler compares against the value
        // the item had when the popup opened.
        final String currentSelection = planItem.getMusicStandAttachmentId();
        planItemAttachmentsListPopup = new ListPopupWindow(requireActivity());
        planItemAttachmentsListPopup.setModal(true);
        planItemAttachmentsListAdapter = new PdfAttachmentAdapter(
                getActivity(),
                R.layout.pdf_selection_list_item_detail,
                attachments,
                planItem.getId(),
                currentSelection,
                prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)
        );
        planItemAttachmentsListAdapter.setHasNetworkConnectivity(ApiUtils.getInstance().isNetworkAvailable(requireActivity()), false);
        planItemAttachmentsListPopup.setAdapter(planItemAttachmentsListAdapter);
        planItemAttachmentsListPopup.setAnchorView(shadowAnchorView);
        planItemAttachmentsListPopup.setOnItemClickListener((parent, view, index, id) -> {
            if (planItemAttachmentsListAdapter != null) {
                Attachment attachment = (Attachment)(planItemAttachmentsListAdapter.getItem(index));
                if (attachment != null) {
                    // Tapping the already selected attachment does nothing only when it is
                    // downloaded and has not failed; otherwise, even for the same id,
                    // onNewPlanItemPdfSelected runs again.
                    if (attachment.isDownloaded() && TextUtils.equals(currentSelection, attachment.getId()) && !attachment.isDownloadFailed()) {
                        // nothing; already selected
                    } else {
                        onNewPlanItemPdfSelected(planItem, attachment);
                    }
                }
                planItemAttachmentsListPopup.dismiss();
            }
        });
        // Nulling the adapter lets late loader results and connectivity broadcasts skip the closed
        // popup, and destroying the loader makes the next popup load afresh instead of getting
        // back a cached result from initLoader.
        planItemAttachmentsListPopup.setOnDismissListener(() -> {
            planItemAttachmentsListAdapter = null;
            LoaderManager.getInstance(PlanDetailFragment.this).destroyLoader(PLAN_ITEM_DETAIL_LOADER);
        });
        Bundle bundle = new Bundle();
        bundle.putInt("plan_item_id", planItem.getId());
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(PLAN_ITEM_DETAIL_LOADER, bundle, planItemLoaderHandler);

        // Showing is posted to the anchor's queue so the popup opens after the moved anchor has
        // been laid out.
        shadowAnchorView.post(() -> {
            planItemAttachmentsListPopup.show();
            // set color of background
            if (planItemAttachmentsListPopup.getListView() != null) {
                if (prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
                    planItemAttachmentsListPopup.getListView().setBackgroundResource(R.color.plan_detail_pdf_file_dropdown_background_color_dark);
                } else {
                    planItemAttachmentsListPopup.getListView().setBackgroundResource(R.color.plan_detail_pdf_file_dropdown_background_color);
                }
            }
        });
    }

    /**
     * Saves the chosen attachment id for one item of this plan.
     */
    public void updateMusicStandAttachmentId(int planItemId, String attachmentId) {
        ServicesUtils.updateSelectedPdfAttachment(requireArguments().getInt("plan-id"), planItemId, attachmentId, getActivity());
    }

    /**
     * Switches the PDF-options buttons off before leaving for the viewer.
     */
    private void showSelectedPlanItem(PlanItem planItem) {
        disablePdfOptionsButtons();
        startActivity(
                PageViewActivity.createViewFromPlanIntent(
                        online,
                        requireArguments().getInt("service-type-id"),
                        requireArguments().getInt("plan-id"),
                        planItem.getId(),
                        getActivity()
                )
        );
    }

    /**
     * mode is used as the loader id, either DELETE_PLAN_ITEM_LOADER or
     * DELETE_LOCAL_PLAN_ITEM_LOADER. Positions out of range are ignored. If a loader with that id
     * is still running, initLoader returns it and the new bundle is ignored.
     */
    private void planItemDelete(int position, int mode) {
        PlanItem planItem = safeGetPlanItem(position);
        if (planItem != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("plan_item_id", planItem.getId());
            LoaderManager.getInstance(PlanDetailFragment.this).initLoader(mode, bundle, deletePlanItemLoaderHandler);
        }
    }

    private void showDeleteConfirmationDialog(int position) {
        DeletePlanItemConfirmationDialogFragment.newInstance(position)
                .show(getChildFragmentManager(), DeletePlanItemConfirmationDialogFragment.TAG);
    }

    private void showServicesNotInstalledDialog() {
        ServicesNotInstalledDialogFragment.newInstance()
                .show(getChildFragmentManager(), ServicesNotInstalledDialogFragment.TAG);
    }

    /**
     * The audio item plays the plan unless all its files are skipped, in which case it opens the
     * player screen. The mode item flips the dark-mode preference, which defaults to true, and
     * restarts the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.plan_detail_refresh) {
            refresh();
            return true;
        }
        if (item.getItemId() == R.id.plan_logout) {
            if (getActivity() instanceof LogoutInterface) {
                ((LogoutInterface) getActivity()).logout();
            }
            return true;
        }
        if (item.getItemId() == R.id.plan_login) {
            startAuthorizationActivity();
            return true;
        }
        if (item.getItemId() == R.id.plan_detail_eject) {
            stopPlayingAudio();
            return true;
        }
        if (item.getItemId() == R.id.plan_detail_audio) {
            if (allPlanAudioFilesSkipped) {
                showAudioPlayer();
            } else {
                startPlayingAudio();
            }
            return true;
        }
        if (item.getItemId() == R.id.plan_settings) {
            Intent settingsIntent = new Intent().setClass(requireActivity(), SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        }
        if (item.getItemId() == R.id.help) {
            Intent helpIntent = new Intent().setClass(requireActivity(), HelpActivity.class);
            startActivity(helpIntent);
            return true;
        }
        if (item.getItemId() == R.id.plan_detail_toggle_pdf_options) {
            if (pdfOptionsButtonsVisible) {
                disablePdfOptionsButtons();
            } else {
                enablePdfOptionsButtons();
            }
            return true;
        }
        if (item.getItemId() == R.id.plan_detail_mode) {
            if (!prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
                restartForModeChange(true);
            } else {
                restartForModeChange(false);
            }
            return true;
        }
        if (item.getItemId() == R.id.open_in_browser) {
            showPlanInBrowser();
            return true;
        }
        if (item.getItemId() == R.id.open_in_services) {
            showPlanInServices();
            return true;
        }
        if (item.getItemId() == R.id.open_headcounts) {
            openHeadcounts();
            return true;
        }
        if (item.getItemId() == R.id.copy_plan_link) {
            copyPlanLink();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Later blocks override the enabled states set by earlier ones, so order matters. For example,
     * the PDF-options toggle is first enabled and retitled, then disabled again while refreshing
     * or downloading, and refresh is disabled without network even when not refreshing.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // When logged out, refresh, logout and audio are removed; when logged in, login is
        // removed.
        if (!ApiUtils.getInstance().loggedIn(getActivity())) {
            MenuItem menuItem = menu.findItem(R.id.plan_detail_refresh);
            if (menuItem != null) {
                menu.removeItem(menuItem.getItemId());
            }
            MenuItem menuItem2 = menu.findItem(R.id.plan_logout);
            if (menuItem2 != null) {
                menu.removeItem(menuItem2.getItemId());
            }
            MenuItem menuItem3 = menu.findItem(R.id.plan_detail_audio);
            if (menuItem3 != null) {
                menu.removeItem(menuItem3.getItemId());
            }
        }

        if (ApiUtils.getInstance().loggedIn(getActivity())) {
            MenuItem menuItem = menu.findItem(R.id.plan_login);
            if (menuItem != null) {
                menu.removeItem(menuItem.getItemId());
            }
        }

        MenuItem menuItem2 = menu.findItem(R.id.plan_detail_refresh);
        if (menuItem2 != null) {
            menuItem2.setEnabled(!refreshing && !downloadingFiles);
        }

        if (pdfOptionsButtonsVisible) {
            MenuItem menuItem3 = menu.findItem(R.id.plan_detail_toggle_pdf_options);
            if (menuItem3 != null) {
                menuItem3.setEnabled(true);
                menuItem3.setTitle(R.string.disable_pdf_options_menu_item);
            }
        } else {
            MenuItem menuItem3 = menu.findItem(R.id.plan_detail_toggle_pdf_options);
            if (menuItem3 != null) {
                menuItem3.setEnabled(true);
                menuItem3.setTitle(R.string.enable_pdf_options_menu_item);
            }
        }

        MenuItem menuItem3 = menu.findItem(R.id.plan_detail_toggle_pdf_options);
        if (menuItem3 != null) {
            menuItem3.setEnabled(!refreshing && !downloadingFiles);
        }

        MenuItem menuItem4 = menu.findItem(R.id.plan_detail_audio);
        if (menuItem4 != null) {
            menuItem4.setEnabled(planAudioFileCount > 0 && !initiatingAudioPlayer);
        }

        // Exactly one of audio and eject stays in the menu, chosen by mediaPlaying.
        if (mediaPlaying)  {
            menu.removeItem(R.id.plan_detail_audio);
        } else {
            menu.removeItem(R.id.plan_detail_eject);
        }

        if (!ApiUtils.getInstance().isNetworkAvailable(requireActivity())) {
            MenuItem menuItem5 = menu.findItem(R.id.plan_login);
            if (menuItem5 != null) {
                menuItem5.setEnabled(false);
            }
            MenuItem menuItem6 = menu.findItem(R.id.plan_detail_refresh);
            if (menuItem6 != null) {
                menuItem6.setEnabled(false);
            }
        } else {
            MenuItem menuItem5 = menu.findItem(R.id.plan_login);
            if (menuItem5 != null) {
                menuItem5.setEnabled(true);
            }
            MenuItem menuItem6 = menu.findItem(R.id.plan_detail_refresh);
            if (menuItem6 != null) {
                menuItem6.setEnabled(!refreshing && !downloadingFiles);
            }
        }

        MenuItem menuItem7 = menu.findItem(R.id.plan_detail_mode);
        if (menuItem7 != null) {
            if (prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)) {
                menuItem7.setIcon(R.drawable.brightness_icon_selector);
            } else {
                menuItem7.setIcon(R.drawable.darkness_icon_selector);
            }
            menuItem7.setEnabled(!refreshing && !downloadingFiles);
        }

        // The open-in submenu is removed when neither target is available; otherwise the browser
        // and copy-link entries are always removed, and each app entry is kept only when its app
        // is available.
        if (!openInServicesAvailable && !openHeadcountsAvailable) {
            menu.removeItem(R.id.open_in_app);
        } else {
            MenuItem menuItemOpenInApp = menu.findItem(R.id.open_in_app);
            if (menuItemOpenInApp != null) {
                SubMenu subMenu = menuItemOpenInApp.getSubMenu();
                if (subMenu != null) {
                    subMenu.removeItem(R.id.open_in_browser);
                    if (!openInServicesAvailable) {
                        subMenu.removeItem(R.id.open_in_services);
                    }
                    if (!openHeadcountsAvailable) {
                        subMenu.removeItem(R.id.open_headcounts);
                    }
                    subMenu.removeItem(R.id.copy_plan_link);
                }
            }
        }
    }

    /**
     * Applies the keep-screen-on setting, commits a dialog staged by an activity result, and
     * attaches all long-lived loaders. initLoader creates each loader the first time and
     * reconnects to the existing one on later resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SettingsUtils.isAllowPlanScreenToSleep(getActivity())) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The staged transaction is committed only when a result arrived since the last resume;
        // the returning flag is cleared either way.
        if (mReturningWithResult && fragmentTransaction != null) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }
        mReturningWithResult = false;
        updateSessionsIndicator();
        registerReceivers();
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(PLAN_ORGANIZATION_LOADER, null, organizationLoaderHandler);
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(PLAN_LOADER, null, planLoaderHandler);
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(PLAN_ITEMS_LOADER, null, planItemsLoaderHandler);
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(PLAN_REFRESHING_STATUS_LOADER, null, planRefreshingStatusLoaderHandler);
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(PLAN_DETAIL_PDF_DOWNLOADING_STATUS_LOADER, null, planDetailPdfDownloadingStatusLoaderHandler);
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(PLAN_AUDIO_FILES_LIST_LOADER, null, audioPlayListItemsLoaderHandler);
        // Sets the audio playlist info to this plan each time the fragment resumes.
        AudioPlayerUtils.setAudioPlayListInfo(requireArguments().getInt("plan-id"), -1, getActivity());

        // Opening in the services app needs both the package and a handler for the view-plan
        // action; headcounts needs only its package.
        openInServicesAvailable = AndroidRuntimeUtils.isAppInstalled(requireContext(), "com.elrinix.PlanningCenter")
            && AndroidRuntimeUtils.isIntentAvailable(requireContext(), "com.elrinix.services.VIEW_PLAN");
        openHeadcountsAvailable = AndroidRuntimeUtils.isAppInstalled(requireContext(), "com.elrinix.headcounts");
    }

    /**
     * Popups are dismissed so none stay open while the fragment is paused; dismissing the
     * attachment popup also runs its dismiss listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        if (planItemAttachmentsListPopup != null && planItemAttachmentsListPopup.isShowing()) {
            planItemAttachmentsListPopup.dismiss();
        }
    }

    /**
     * Launches the headcounts app only when it is installed.
     */
    private void openHeadcounts() {
        if (AndroidRuntimeUtils.isAppInstalled(requireActivity(), "com.elrinix.headcounts")) {
            startActivity(requireActivity().getPackageManager().getLaunchIntentForPackage("com.elrinix.headcounts"));
        }
    }

    /**
     * Formats this plan's id into the copy-link template and reports success or failure through a
     * user alert.
     */
    private void copyPlanLink() {
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(
                    "Services Plan Link",
                    String.format(PlansApiConstants.COPY_PLAN_URL(), requireArguments().getInt("plan-id")))
            );
            UserAlertUtils.showUserAlert(getActivity(), getString(R.string.plan_detail_link_copied_text), null);
        } else {
            UserAlertUtils.showUserAlert(getActivity(), getString(R.string.plan_detail_link_copy_error_text), null);
        }
    }

    /**
     * Only builds a transaction that adds the dialog; nothing appears until onResume commits it.
     * Each call replaces the staged transaction, so only the latest one is committed.
     */
    private void showViewPlanErrorDialog(int dialogId) {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        ViewPlanErrorDialogFragment viewPlanErrorDialogFragment = ViewPlanErrorDialogFragment.newInstance(dialogId);
        fragmentTransaction.add(viewPlanErrorDialogFragment, EditErrorDialogFragment.TAG);
    }


    /**
     * Same staging as the view-plan error dialog, for edit results.
     */
    private void showEditErrorDialog(int dialogId) {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        EditErrorDialogFragment editErrorDialogFragment = EditErrorDialogFragment.newInstance(dialogId);
        fragmentTransaction.add(editErrorDialogFragment, EditErrorDialogFragment.TAG);
    }

    /**
     * Opens this plan's web URL through an ACTION_VIEW intent.
     */
    private void showPlanInBrowser() {
        Intent planInBrowserIntent = new Intent(Intent.ACTION_VIEW);
        planInBrowserIntent.setData(
                Uri.parse(
                        String.format(PlansApiConstants.PLAN_URL(), requireArguments().getInt("plan-id"))
                )
        );
        startActivity(planInBrowserIntent);
    }

    /**
     * Does nothing when no activity handles the view-plan action; the result comes back through
     * viewPlanInServicesLauncher.
     */
    private void showPlanInServices() {
        if (AndroidRuntimeUtils.isIntentAvailable(requireActivity(), "com.elrinix.services.VIEW_PLAN")) {
            Intent viewPlanIntent = new Intent("com.elrinix.services.VIEW_PLAN");
            viewPlanIntent.putExtra("organization_account_center_id",
                    organizationDataHelper.getCurrentOrganizationId(getActivity())
            );
            viewPlanIntent.putExtra("service_type_id",
                    requireArguments().getInt("service-type-id")
            );
            viewPlanIntent.putExtra("plan_id",
                    requireArguments().getInt("plan-id")
            );
            viewPlanIntent.putExtra("person_account_center_id",
                    peopleDataHelper.getCurrentPersonId(getActivity())
            );
            viewPlanIntent.putExtra("source_application_name", getResources().getString(R.string.app_name));
            viewPlanInServicesLauncher.launch(viewPlanIntent);
        }
    }

    private void showAudioPlayer() {
        Intent startAudioPlayerIntent = AudioPlayerActivity.createIntent(getActivity());
        startActivity(startAudioPlayerIntent);
    }

    /**
     * Extras use the names read back by addSongItemLauncher, so the two must change together.
     */
    private void startAddSongActivity(String title, int songId, int arrangementId, int keyId, int length, int sequence, String musicStandAttachmentId) {
        Intent addSongIntent = new Intent(getActivity(), AddSongActivity.class);
        addSongIntent.putExtra("title", title);
        addSongIntent.putExtra("song_id", songId);
        addSongIntent.putExtra("arrangement_id", arrangementId);
        addSongIntent.putExtra("key_id", keyId);
        addSongIntent.putExtra("length", length);
        addSongIntent.putExtra("sequence", sequence);
        addSongIntent.putExtra("selected_attachment_id", musicStandAttachmentId);
        addSongItemLauncher.launch(addSongIntent);
    }

    /**
     * Builds a new song item and sends it, with the current ids in list order, to the add loader,
     * then closes the songs drawer. initLoader is used, so while an earlier add is still running
     * this bundle is ignored and that loader's result comes back instead.
     */
    private void addSong(String title, int songId, int arrangementId, int keyId, int length, int sequence, String attachmentId) {
        PlanItem planItem = PlanItem.createNewPlanItem(title, songId, arrangementId, keyId, "song", length, sequence, null);
        planItem.setMusicStandAttachmentId(attachmentId);

        ArrayList<Integer> orderedPlanItemIds = new ArrayList<>();
        for (PlanItem plItem : planItems) {
            orderedPlanItemIds.add(plItem.getId());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("plan_item", planItem);
        bundle.putIntegerArrayList("ordered_plan_item_ids", orderedPlanItemIds);
        LoaderManager.getInstance(PlanDetailFragment.this).initLoader(ADD_PLAN_ITEM_LOADER, bundle, addPlanItemLoaderHandler);
        if (getActivity() instanceof SongsDisplayInterface) {
            ((SongsDisplayInterface)(getActivity())).closeSongsDrawer();
        }
    }

    /**
     * Posts the play event, marks the player as starting, which disables the audio menu item, and
     * binds; mConnection starts the playlist and unbinds.
     */
    private void startPlayingAudio() {
        getScopedBus().post(new PlayAudioEvent());
        setInitiatingAudioPlayer(true);
        AudioPlayerUtils.bindToAudioPlayerService(getActivity(), mConnection);
    }

    private void stopPlayingAudio() {
        getScopedBus().post(new EjectAudioEvent());
    }

    //// Event Bus: begin ////

    @Subscribe
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent event) {
    }

    /**
     * Ignores indexes outside planItems, then handles the pick the same way as a local tap.
     */
    @Subscribe
    public void onPickPlanItem(PickPlanItemEvent event) {
        int planItemIndex = event.planItemIndex;
        if (!(planItemIndex < 0 || planItemIndex >= planItems.size())) {
            performItemClick(event.planItemIndex);
        }
    }

    /**
     * Same bounds check as onPickPlanItem, for the page index carried by the event.
     */
    @Subscribe
    public void onShowPage(ShowPageEvent event) {
        int planItemIndex = event.itemIndex;
        if (!(planItemIndex < 0 || planItemIndex >= planItems.size())) {
            performItemClick(event.itemIndex);
        }
    }

    /**
     * Only refresh type 0 reloads the plan; other types are ignored here.
     */
    @Subscribe
    public void onRefreshPlan(RefreshPlanEvent event) {
        if (event.refreshType == 0) {
            refresh();
        }
    }

    @Subscribe
    public void onStateChanged(StateChangedEvent event) {
        updateSessionsIndicator();
    }

    /**
     * Opens a store listing for the services app, falling back to a web page when no activity
     * handles the store scheme. Which store is used depends on AndroidRuntimeUtils.isKindleFire().
     */
    @Subscribe
    public void onServicesNotInstalled(ServicesNotInstalledEvent servicesNotInstalledEvent) {
        if (AndroidRuntimeUtils.isKindleFire()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=com.elrinix.PlanningCenter")));
            } catch (ActivityNotFoundException anfeKindleMarket) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.com/gp/mas/dl/" +
                                "android?p=com.elrinix.PlanningCenter")));
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.elrinix.PlanningCenter")));
            } catch (ActivityNotFoundException anfeGooglePlay) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/" +
                                "apps/details?id=com.elrinix.PlanningCenter")));
            }
        }
    }

    /**
     * The menu is invalidated only when the state actually changes.
     */
    @Subscribe
    public void onMediaPlayingStateChanged(MediaPlayingStateChangedEvent mediaPlayingStateChangedEvent) {
        if (mediaPlaying != mediaPlayingStateChangedEvent.mediaPlaying) {
            mediaPlaying = mediaPlayingStateChangedEvent.mediaPlaying;
            requireActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Switches plans only when the plan or service type differs from this fragment's, so posting
     * the current plan does nothing. The header and name start as Loading until the new fragment's
     * plan loader delivers them.
     */
    @Subscribe
    public void onLoadPlan(LoadPlanEvent loadPlanEvent) {
        if (getActivity() instanceof PlanDetailDisplayInterface) {
            if (loadPlanEvent.planId != requireArguments().getInt("plan-id")
                    || loadPlanEvent.serviceTypeID != this.getArguments().getInt("service-type-id")) {
                ((PlanDetailDisplayInterface)(getActivity())).showPlanDetailFragment(
                        loadPlanEvent.serviceTypeID,
                        loadPlanEvent.planId,
                        true,
                        "Loading...",
                        "Loading..."
                );
            }
        }
    }

    /**
     * Shows the add error toast for add failures reported on the bus.
     */
    @Subscribe
    public void onAddPlanItemError(AddPlanItemErrorEvent addPlanItemErrorEvent) {
        Toast.makeText(getActivity(), R.string.plan_item_add_error_toast_text, Toast.LENGTH_LONG).show();
    }

    /**
     * A confirmed delete goes through the API-backed loader id.
     */
    @Subscribe
    public void onDeletePlanItemConfirmationEvent(DeletePlanItemConfirmationEvent event) {
        planItemDelete(event.position, DELETE_PLAN_ITEM_LOADER);
    }

    //// Event Bus: end ////

    private void updateSessionsIndicator() {
        // Requires an AppCompatActivity with an action bar; the session manager tints it from the
        // dark-mode and staging settings.
        P2PSessionManagerFactory.getInstance().getSessionManager().setActionBarDrawableColor(
                ((AppCompatActivity) this.requireActivity()).getSupportActionBar(),
                this.getResources(),
                prefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true),
                SettingsUtils.isStagingSettingEnabled(getActivity())
        );
    }

    /**
     * A null name clears the title rather than leaving the previous one.
     */
    private void updateServiceTypeName(String serviceTypeName) {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                    serviceTypeName == null ? "" : serviceTypeName
            );
        }
    }

    /**
     * A null date string clears the header.
     */
    private void updateDates(String dates) {
        headerDate.setText((dates == null) ? "" : dates);
    }

    /**
     * Ids of 0 or less hide a button with INVISIBLE, so it keeps its layout space. For example,
     * prev 0 and next 57 hide the previous-plan button and show the next one.
     */
    private void updatePlanNavigation(int prevPlanId, int nextPlanId) {
        this.previousPlanId = prevPlanId;
        this.nextPlanId = nextPlanId;

        if (previousPlanId > 0) {
            previousPlanButton.setVisibility(View.VISIBLE);
        } else {
            previousPlanButton.setVisibility(View.INVISIBLE);
        }

        if (nextPlanId > 0) {
            nextPlanButton.setVisibility(View.VISIBLE);
        } else {
            nextPlanButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The spinner shows while either refreshing or downloading is in progress.
     */
    private void applyRefreshingState() {
        setRefreshing(refreshing || downloadingFiles);
    }

    private void setOrganization(Organization organization) {
        this.organization = organization;
    }

    private boolean isRefreshing() {
        return this.refreshing;
    }

    private boolean isPdfOptionsButtonsVisible() {
        return this.pdfOptionsButtonsVisible;
    }

    private void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    private String getPermissions() {
        return this.permissions;
    }

    private void setDownloadingFiles(boolean downloadingFiles) {
        this.downloadingFiles = downloadingFiles;
    }

    private void setRefreshingFlag(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private void startLoadingUI(int loaderId) {
        setLoadingUIState(loaderId);
    }

    /**
     * Records the running one-shot loader so onSaveInstanceState can save it, and shows the
     * processing overlay.
     */
    private void setLoadingUIState(int loaderId) {
        currentLoaderId = loaderId;
        loadingInProgress = true;
        PCOAnimationUtils.showLoadingView(processingIndicator);
    }

    /**
     * Clears the record set by setLoadingUIState so a later recreation does not restore an
     * overlay.
     */
    private void setDoneLoadingUIState() {
        currentLoaderId = -1;
        loadingInProgress = false;
        PCOAnimationUtils.hideLoadingView(processingIndicator);
    }

    /**
     * Invalidates the menu only on a change and only when attached, since the service callback can
     * arrive after the fragment has detached.
     */
    private void setInitiatingAudioPlayer(boolean initiatingAudioPlayer) {
        if (this.initiatingAudioPlayer != initiatingAudioPlayer) {
            this.initiatingAudioPlayer = initiatingAudioPlayer;
            if (isAdded()) {
                requireActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * If a bind is still pending, it is undone here so the connection does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (initiatingAudioPlayer) {
            initiatingAudioPlayer = false;
            AudioPlayerUtils.unbindFromAudioPlayerService(getActivity(), mConnection);
        }
        super.onDestroy();
    }

    /**
     * Saves the PDF-options flag, the one-shot loader state and the media state; online and the
     * loaded data are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_PDF_OPTIONS_BUTTONS_VISIBLE, pdfOptionsButtonsVisible);
        outState.putBoolean(SAVED_LOADING_IN_PROGRESS, loadingInProgress);
        outState.putInt(SAVED_CURRENT_LOADER_ID, currentLoaderId);
        outState.putBoolean(SAVED_MEDIA_PLAYING, mediaPlaying);
    }

    /**
     * Returns null for positions outside the list, for example a stale index after the list
     * shrank.
     */
    private PlanItem safeGetPlanItem(int position) {
        if (position < 0 || position >= planItems.size()) {
            return null;
        }
        return planItems.get(position);
    }

    private void processLoadedSong(Song song) {
        processSongData(song);
    }

    /**
     * The drag's local state must be a Bundle. Drops from the all-songs or all-arrangements
     * origins look up the full song by id; drops of a single song or arrangement build the song
     * from the bundle's own fields; other origins are ignored. restartLoader makes each drop run a
     * new lookup even if a loader with that id still exists.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onNewItemDrop(int planItemPosition, DragEvent dragEvent) {
        final Bundle bundle = (Bundle) dragEvent.getLocalState();
        if ("ALL_SONGS".equals(bundle.getString("drag_origin")) || "ALL_ARRANGEMENTS".equals(bundle.getString("drag_origin"))) {
            Bundle callbackBundle = new Bundle();
            callbackBundle.putInt("song-id", bundle.getInt("song-id"));
            callbackBundle.putInt("sequence", planItemPosition);
            LoaderManager.getInstance(PlanDetailFragment.this).restartLoader(SONG_DETAIL_ATTACHMENTS_LOADER, callbackBundle, songIncludeAttachmentsLoaderHandler);
        } else if ("SONG".equals(bundle.getString("drag_origin")) || "ARRANGEMENT".equals(bundle.getString("drag_origin"))) {
            Bundle callbackBundle = new Bundle();
            callbackBundle.putString("title", bundle.getString("title"));
            callbackBundle.putInt("song-id", bundle.getInt("song-id"));
            callbackBundle.putInt("arrangement-id", bundle.getInt("arrangement_id"));
            callbackBundle.putInt("key-id", bundle.getInt("key_id"));
            callbackBundle.putInt("length", bundle.getInt("length"));
            callbackBundle.putInt("sequence", planItemPosition);
            callbackBundle.putString("music-stand-attachment-id", bundle.getString("music_stand_attachment_id"));
            LoaderManager.getInstance(PlanDetailFragment.this).restartLoader(SONG_FROM_ALL_ATTACHMENTS_LOADER, callbackBundle, songFromAllAttachmentsLoaderHandler);
        }
    }

    @Override
    protected void logContentView() {
        // Logs this screen as a content view for analytics.
        EventLogUtils.getInstance().logContentView(PlanDetailFragment.class, "Plan View", null);
    }

    /**
     * Does nothing until the organization has loaded. Otherwise it saves the new mode, reuses the
     * activity's intent with the view-plan action and a plan_data bundle that marks the plan
     * offline, and restarts the activity with a fade.
     */
    public void restartForModeChange(boolean isDarkMode) {
        if (organization != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("com.elrinix.musicstand.application.DARK_MODE", isDarkMode);
            editor.apply();

            Intent intent = requireActivity().getIntent();
            intent.setAction("com.elrinix.musicstand.ACTION_VIEW_PLAN_IN_MUSIC_STAND");
            Bundle bundle = new Bundle();
            bundle.putInt("organization_account_center_id", organization.getId());
            bundle.putInt("service_type_id", requireArguments().getInt("service-type-id"));
            bundle.putInt("plan_id", requireArguments().getInt("plan-id"));
            bundle.putString("plan_dates", requireArguments().getString("header-date"));
            bundle.putString("plan_service_type_name", requireArguments().getString("service-type-name"));
            bundle.putBoolean("online", false);
            intent.putExtra("plan_data", bundle);

            requireActivity().finish();
            requireActivity().startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /**
     * Copies the new page order onto every in-memory attachment with the same id, in each item's
     * attachments, PDF song attachments and selected attachment. The adapter is not notified, so
     * rows are not redrawn by this method.
     */
    private void synchronizePlanAttachmentPageOrder(Attachment attachment) {
        if (planItems != null) {
            String currentAttachmentId = attachment.getId();
            String currentCommaSeparatedPageOrder = attachment.getCommaSeparatedPageOrder();
            for (PlanItem planItem : planItems) {
                if (planItem.getAttachments() != null) {
                    for (Attachment planItemAttachment : planItem.getAttachments()) {
                        if (planItemAttachment.getId().equals(currentAttachmentId)) {
                            planItemAttachment.setCommaSeparatedPageOrder(currentCommaSeparatedPageOrder);
                        }
                    }
                }
                if (planItem.getPdfSongAttachments() != null) {
                    for (Attachment planItemPdfSongAttachment : planItem.getPdfSongAttachments()) {
                        if (planItemPdfSongAttachment.getId().equals(currentAttachmentId)) {
                            planItemPdfSongAttachment.setCommaSeparatedPageOrder(currentCommaSeparatedPageOrder);
                        }
                    }
                }
                if (planItem.getSelectedAttachment() != null) {
                    if (TextUtils.equals(currentAttachmentId, planItem.getSelectedAttachment().getId())) {
                        planItem.getSelectedAttachment().setCommaSeparatedPageOrder(currentCommaSeparatedPageOrder);
                    }
                }
            }
        }
    }

}
