/*
 * Lists the users who have annotated an attachment and posts an event on the fragment's scoped bus
 * when one is picked. newInstance stores the ids in the arguments, onCreate reads them back, and
 * onViewCreated builds the adapter around the fragment's own annotation list and starts a loader.
 * When the loader delivers, the list is refilled in place, the adapter redraws, and either the
 * user list or the empty-state section is shown. Tapping a row uses the adapter's position tag to
 * find the annotation. It then posts that annotation's user id and update time along with both
 * attachment ids.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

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
import butterknife.Unbinder;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.pageview.PageViewPopupParent;
import com.elrinix.musicstand.pageview.pdfoptions.events.AnnotationUserSelectedEvent;
import com.elrinix.musicstand.pageview.pdfoptions.loaders.OnlineAttachmentAnnotationsLoader;
import com.elrinix.musicstand.views.DefaultInteriorRecyclerViewItemDecorator;
import com.elrinix.musicstand.views.ViewUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentAnnotationsDataHelper;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.annotations.AttachmentAnnotation;

import java.util.ArrayList;
import java.util.List;

public class AnnotationUserSelectionFragment extends BusAwareFragment {

    /**
     * Identifies the loader to LoaderManager. initLoader with this id reuses a loader that already
     * exists for this fragment instead of starting a new one.
     */
    private static final int ANNOTATION_ATTACHMENT_LOAD_LOADER_ID = 1;

    @BindView(R.id.annotation_user_list_section)
    View userListSection;

    @BindView(R.id.annotation_user_list)
    RecyclerView userList;

    @BindView(R.id.no_annotations_available_section)
    View noAnnotationsAvailableSection;

    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    private AnnotationUserSelectionRecyclerAdapter adapter;
    private Unbinder unbinder;

    private String currentAttachmentId;
    /**
     * Annotations are loaded for annotationAttachmentId, while currentAttachmentId is only passed
     * through in the selection event.
     */
    private String annotationAttachmentId;
    /**
     * The user whose annotations are shown now. The adapter puts the check on that user's row.
     */
    private int currentAnnotationUserId;
    /**
     * The same list instance is handed to the adapter, so onLoadFinished changes it in place.
     * Replacing it would leave the adapter showing the old entries.
     */
    private final List<AttachmentAnnotation> attachmentAnnotations = new ArrayList<>();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentsDataHelper();
    private final AttachmentAnnotationsDataHelper attachmentAnnotationsDataHelper = SharedDataHelperFactory.getInstance().createAttachmentAnnotationsDataHelper();
    private final AttachmentApi attachmentApi = ApiFactory.getInstance().createAttachmentApi();

    private final View.OnClickListener userOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the adapter position set in onBindViewHolder, so it indexes
            // attachmentAnnotations directly.
            int position = (Integer) view.getTag();
            AttachmentAnnotation annotation = attachmentAnnotations.get(position);
            getScopedBus().post(
                    new AnnotationUserSelectedEvent(currentAttachmentId, annotationAttachmentId,
                            annotation.getUserId(), annotation.getUpdatedAt()));
        }
    };

    public AnnotationUserSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * The keys written here must match those read in onCreate. Arguments survive fragment
     * recreation, unlike constructor parameters.
     */
    public static AnnotationUserSelectionFragment newInstance(String currentAttachmentId, String annotationAttachmentId, int currentAnnotationUserId) {
        AnnotationUserSelectionFragment fragment = new AnnotationUserSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("current_attachment_id", currentAttachmentId);
        bundle.putString("annotation_attachment_id", annotationAttachmentId);
        bundle.putInt("current_annotation_user_id", currentAnnotationUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentAttachmentId = requireArguments().getString("current_attachment_id");
        annotationAttachmentId = requireArguments().getString("annotation_attachment_id");
        currentAnnotationUserId = requireArguments().getInt("current_annotation_user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.annotation_user_selection_fragment, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The null check covers onDestroyView running without a binding, and nulling the field
        // makes a second call do nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a parent implementing PageViewPopupParent has a title to set. Setting it on each
        // resume restores the title when this screen comes back into view.
        if (getParentFragment() instanceof PageViewPopupParent) {
            ((PageViewPopupParent) getParentFragment()).setTitle(getString(R.string.pdf_options_user_annotation_selection_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The current person's id lets the adapter label that person's row as "Me".
        adapter = new AnnotationUserSelectionRecyclerAdapter(
                peopleDataHelper.getCurrentPersonId(getActivity()),
                attachmentAnnotations,
                currentAnnotationUserId,
                userOnClickListener
        );
        userList.setAdapter(adapter);

        DefaultInteriorRecyclerViewItemDecorator itemDecoration = new DefaultInteriorRecyclerViewItemDecorator(
                getActivity(),
                ViewUtils.getDrawableResIdFromAttribute(requireActivity(), R.attr.pdfOptionsListItemDivider)
        );
        userList.addItemDecoration(itemDecoration);

        // The loader starts after the adapter exists because onLoadFinished notifies the adapter.
        // A null bundle is passed because onCreateLoader reads its inputs from fields.
        LoaderManager.getInstance(this).initLoader(ANNOTATION_ATTACHMENT_LOAD_LOADER_ID, null, attachmentAnnotationsLoaderHandler);
    }

    private final LoaderManager.LoaderCallbacks<List<AttachmentAnnotation>> attachmentAnnotationsLoaderHandler =
            new LoaderManager.LoaderCallbacks<List<AttachmentAnnotation>>() {
                @Override
                public Loader<List<AttachmentAnnotation>> onCreateLoader(int id, Bundle args) {
                    return new OnlineAttachmentAnnotationsLoader(
                            getActivity(),
                            annotationAttachmentId,
                            attachmentsDataHelper,
                            attachmentAnnotationsDataHelper,
                            peopleDataHelper,
                            attachmentApi
                    );
                }

                @Override
                public void onLoadFinished(Loader<List<AttachmentAnnotation>> loader, List<AttachmentAnnotation> data) {

                    // The spinner is hidden even when data is null. A null result is treated as an
                    // empty list and shows the no-annotations section.
                    setLoading(false);
                    attachmentAnnotations.clear();
                    if (data != null) {
                        attachmentAnnotations.addAll(data);
                    }
                    adapter.notifyDataSetChanged();

                    // After each load, exactly one of the two sections is visible: the list when
                    // there is at least one annotation, otherwise the empty-state section.
                    if (attachmentAnnotations.size() > 0) {
                        userListSection.setVisibility(View.VISIBLE);
                        noAnnotationsAvailableSection.setVisibility(View.GONE);
                    } else {
                        userListSection.setVisibility(View.GONE);
                        noAnnotationsAvailableSection.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<AttachmentAnnotation>> loader) {

                }
            };

    private void setLoading(boolean isLoading) {
        loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
