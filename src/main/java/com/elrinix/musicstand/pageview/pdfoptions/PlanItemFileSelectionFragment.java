/*
 * Shows a plan item's PDF attachments and lets the user choose which one to display. newInstance
 * stores the plan, item and current attachment ids as arguments, which onCreate reads back.
 * onViewCreated builds the adapter over a shared list and starts a loader that fills that list. A
 * row tap maps the row's tag back to an attachment, persists a changed or retried selection, and
 * posts a PlanItemFileSelectedEvent on the scoped bus. While resumed, a connectivity receiver
 * tells the adapter whether non-downloaded files can be chosen.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.PageViewPopupParent;
import com.elrinix.musicstand.pageview.pdfoptions.events.PdfOptionsEventHelper;
import com.elrinix.musicstand.pageview.pdfoptions.events.PlanItemFileSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.PdfSelectionAttachmentsLoader;
import com.elrinix.musicstand.persistence.MusicStandDataHelperFactory;
import com.elrinix.musicstand.persistence.transposableattachmentoverrides.TransposableAttachmentKeyOverridesDataHelper;
import com.elrinix.musicstand.services.ServicesUtils;
import com.elrinix.musicstand.views.DefaultInteriorRecyclerViewItemDecorator;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public class PlanItemFileSelectionFragment extends BusAwareFragment {
    private int planId;
    private int planItemId;

    private PlanItemFileSelectionRecyclerAdapter fileListRecyclerAdapter;
    /**
     * The same list instance is handed to the adapter, so the clear and addAll in onLoadFinished
     * change what the adapter shows; the field is final so that shared reference never changes.
     */
    private final List<Attachment> pdfAttachments = new ArrayList<>();

    @BindView(R.id.file_list_section)
    View fileListSection;

    @BindView(R.id.file_list)
    RecyclerView fileListRecyclerView;

    /**
     * The selection at creation time; clicks do not update it, so every comparison in the click
     * listener is against this original id.
     */
    private String currentAttachmentId;

    /**
     * The helpers are created once per fragment and passed into the loader in onCreateLoader.
     */
    private final ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().createPlanItemsDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final TransposableAttachmentKeyOverridesDataHelper transposableAttachmentKeyOverridesDataHelper = MusicStandDataHelperFactory.getInstance().createTransposableAttachmentKeyOverridesDataHelper();

    private final View.OnClickListener fileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the adapter position set in onBindViewHolder, unboxed to an index into
            // pdfAttachments.
            int attachmentIdx = (int) view.getTag();
            String attachmentId = pdfAttachments.get(attachmentIdx).getId();
            boolean downloadFailed = pdfAttachments.get(attachmentIdx).isDownloadFailed();
            // A new file, or a retry of one whose download failed, persists the selection and
            // signals that the pages changed. For example, with current id "A", tapping a healthy
            // "A" skips both steps.
            if (!attachmentId.equals(currentAttachmentId) || downloadFailed) {
                ServicesUtils.updateSelectedPdfAttachment(planId, planItemId, attachmentId, requireActivity());
                PdfOptionsEventHelper.getInstance().sendPdfPagesChangedEvent(requireActivity());
            }
            // Posted on every tap, including a re-tap of the current file.
            getScopedBus().post(new PlanItemFileSelectedEvent(planItemId,
                    attachmentId));
        }
    };

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is detached or being removed, when
            // requireActivity would throw.
            if (isAdded() && !isRemoving()) {
                // The adapter exists here because the receiver is registered in onResume, which
                // follows onViewCreated.
                fileListRecyclerAdapter.setHasNetworkConnectivity(ApiUtils.getInstance().isNetworkAvailable(requireActivity()));
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Attachment>> planItemAttachmentsLoaderHandler = new LoaderManager.LoaderCallbacks<List<Attachment>>() {

        @Override
        public Loader<List<Attachment>> onCreateLoader(int id, Bundle args) {
            return new PdfSelectionAttachmentsLoader(getActivity(), planId, planItemId, serviceTypesDataHelper, plansDataHelper, planItemsDataHelper, attachmentsDataHelper, transposableAttachmentKeyOverridesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<Attachment>> loader, List<Attachment> data) {
            // The contents are replaced rather than appended, so a redelivered result does not
            // duplicate rows.
            pdfAttachments.clear();
            pdfAttachments.addAll(data);
            fileListRecyclerAdapter.notifyDataSetChanged();
            // An empty result hides the whole section rather than showing an empty list.
            if (pdfAttachments.size() > 0) {
                fileListSection.setVisibility(View.VISIBLE);
            } else {
                fileListSection.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Attachment>> loader) {

        }

    };

    /**
     * The values travel as arguments so that a recreated fragment can read them back in onCreate.
     */
    public static PlanItemFileSelectionFragment newInstance(int planId, int planItemId,
                                                            String selectedAttachmentId) {
        PlanItemFileSelectionFragment planItemFileSelectionFragment = new PlanItemFileSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putString("current_attachment_id", selectedAttachmentId);
        planItemFileSelectionFragment.setArguments(args);
        return planItemFileSelectionFragment;
    }

    private void registerReceivers() {
        requireActivity().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceivers() {
        // This must be balanced with registerReceivers, because unregistering a receiver that is
        // not registered throws IllegalArgumentException; pairing it with onResume and onPause
        // keeps the calls balanced.
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read in onCreate, before onViewCreated hands currentAttachmentId to the
        // adapter.
        currentAttachmentId = requireArguments().getString("current_attachment_id");
        planId = requireArguments().getInt("plan_id");
        planItemId = requireArguments().getInt("plan_item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.plan_item_file_selection_fragment, container,
                false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        // The title is set only when the parent fragment implements PageViewPopupParent, and
        // nothing happens otherwise.
        if (getParentFragment() instanceof PageViewPopupParent) {
            ((PageViewPopupParent) getParentFragment()).setTitle(getString(R.string.pdf_options_file_selection_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fileListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // List Adapter
        fileListRecyclerAdapter = new PlanItemFileSelectionRecyclerAdapter(pdfAttachments, currentAttachmentId, fileOnClickListener, getActivity());
        // The adapter is attached before the loader starts, so onLoadFinished always finds it
        // non-null.
        fileListRecyclerView.setAdapter(fileListRecyclerAdapter);
        DefaultInteriorRecyclerViewItemDecorator divider = new DefaultInteriorRecyclerViewItemDecorator(getActivity(),
                ViewUtils.getDrawableResIdFromAttribute(requireActivity(), R.attr.pdfOptionsListItemDivider));
        fileListRecyclerView.addItemDecoration(divider);

        // Loader id 1 is scoped to this fragment; when the view is recreated, initLoader reuses
        // the existing loader and redelivers its last result.
        LoaderManager.getInstance(this).initLoader(1, null, planItemAttachmentsLoaderHandler);
    }
}
