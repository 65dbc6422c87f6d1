/*
 * Lists the child service types under a given service type, or the top-level ones. It posts a
 * selection event when one is tapped and a back event from the back button. The loader looks up
 * stored service types by the current organization id and the parent id, and fills the shared
 * serviceTypes list that the adapter reads. A refresh asks the API helper for the organization,
 * and a second loader drives the swipe-refresh indicator from resource status rows. Whether the
 * first refresh already ran is kept in refreshDone, which is also saved with the instance state.
 */
package com.elrinix.musicstand.plans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.plans.events.NavigateBackEvent;
import com.elrinix.musicstand.plans.events.ServiceTypeSelectedEvent;
import com.elrinix.musicstand.views.DefaultInteriorRecyclerViewItemDecorator;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypesFragment extends BusAwareFragment {

    private static final int LOADER_SERVICE_TYPES_DATA = 0;
    private static final int LOADER_RESOURCE_STATUS_DATA = 1;

    private static final String SERVICE_TYPE_PARAM = "service_type";
    /**
     * Bundle key under which refreshDone is saved and restored.
     */
    private static final String SAVED_REFRESH_DONE = "saved_refresh_done";

    private ServiceType serviceType;

    private final List<ServiceType> serviceTypes = new ArrayList<ServiceType>();
    private ServiceTypesRecyclerAdapter serviceTypesAdapter;

    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory
            .getInstance()
            .createOrganizationDataHelper();

    private final ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory
            .getInstance()
            .createServiceTypesDataHelper();

    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory
            .getInstance()
            .createResourcesDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    @BindView(R.id.back_button)
    View backButton;

    @BindView(R.id.service_type_name)
    TextView serviceTypeName;

    @BindView(R.id.browse_plans_list)
    RecyclerView serviceTypesList;

    @BindView(R.id.list_loading)
    View loadingView;

    @BindView(R.id.list_empty)
    TextView emptyView;

    /**
     * Holds the Unbinder from ButterKnife.bind so onDestroyView can drop the view references.
     */
    private Unbinder unbinder;

    /**
     * Becomes true once the first refresh has started. The field keeps it across view rebuilds,
     * and the saved bundle keeps it across recreation of the fragment.
     */
    private boolean refreshDone;

    public static ServiceTypesFragment newInstance(ServiceType serviceType) {
        ServiceTypesFragment fragment = new ServiceTypesFragment();
        Bundle args = new Bundle();
        args.putParcelable(SERVICE_TYPE_PARAM, serviceType);
        fragment.setArguments(args);
        return fragment;
    }

    public ServiceTypesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceType = (ServiceType) requireArguments().getParcelable(SERVICE_TYPE_PARAM);
        if (savedInstanceState != null) {
            // Restoring the flag stops a recreated fragment from fetching again.
            refreshDone = savedInstanceState.getBoolean(SAVED_REFRESH_DONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.browse_plans_fragment, container,
                false);

        unbinder = ButterKnife.bind(this, v);

        backButton.setOnClickListener(view -> {
            getScopedBus().post(new NavigateBackEvent());
        });

        serviceTypeName.setText(serviceType.getName());

        DefaultInteriorRecyclerViewItemDecorator listItemDecoration = new DefaultInteriorRecyclerViewItemDecorator(getActivity(),
                R.drawable.side_menu_list_item_divider);
        serviceTypesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        serviceTypesAdapter = new ServiceTypesRecyclerAdapter(serviceTypes, serviceTypeOnClickListener);
        serviceTypesList.setAdapter(serviceTypesAdapter);
        serviceTypesList.addItemDecoration(listItemDecoration);

        loadingView.setVisibility(View.INVISIBLE);
        emptyView.setText(R.string.data_empty_service_types_string);
        emptyView.setVisibility(View.INVISIBLE);

        return wrapContentInSwipeRefreshLayout(v, false, R.id.browse_plans_list);
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            // unbind throws on a second call, so the reference is cleared after use, and the
            // fragment no longer holds views of a destroyed layout.
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the one-time refresh is not repeated after recreation.
        outState.putBoolean(SAVED_REFRESH_DONE, refreshDone);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this::refresh);
        // Unlike a check on savedInstanceState, this flag also covers a view rebuilt from the back
        // stack on the same fragment instance, so the organization is fetched once per fragment.
        // Pull to refresh still calls refresh directly.
        if (!refreshDone) {
            refreshDone = true;
            refresh();
        }
        // initLoader reconnects to an existing loader after recreation and skips onCreateLoader,
        // which leaves the loading view hidden.
        LoaderManager.getInstance(this).initLoader(LOADER_SERVICE_TYPES_DATA, null, serviceTypesDataLoaderHandler);
        LoaderManager.getInstance(this).initLoader(LOADER_RESOURCE_STATUS_DATA, null, resourceStatusLoaderHandler);
    }

    private void refresh() {
        // Both flags are passed as true. The fetched data reaches the list through the service
        // types loader, not through this call.
        apiServiceHelper.getOrganization(getActivity(), true, true);
    }

    private final View.OnClickListener serviceTypeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag must be an Integer position into serviceTypes.
            int index = (int) view.getTag();
            ServiceType serviceType = serviceTypes.get(index);
            // The local variable shadows the parent field, so the event carries the tapped child
            // rather than the parent.
            getScopedBus().post(new ServiceTypeSelectedEvent(serviceType));
        }
    };

    private final LoaderManager.LoaderCallbacks<List<ServiceType>> serviceTypesDataLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<ServiceType>>() {

        @Override
        public Loader<List<ServiceType>> onCreateLoader(int id, Bundle args) {
            loadingView.setVisibility(View.VISIBLE);
            // Without a parent service type, the top-level service types are loaded
            return serviceTypesDataHelper.createServiceTypesByParentIdDataLoader(
                    organizationDataHelper.getCurrentOrganizationId(getActivity()),
                    serviceType != null ? serviceType.getId() : 0,
                    getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<ServiceType>> loader, List<ServiceType> data) {
            loadingView.setVisibility(View.INVISIBLE);
            // Clearing before refilling makes each delivery replace the list; null data leaves it
            // empty.
            serviceTypes.clear();
            if (data != null) {
                serviceTypes.addAll(data);
            }
            serviceTypesAdapter.notifyDataSetChanged();
            // The empty message shows whenever the list ends up empty, including after null data.
            if (serviceTypes.size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ServiceType>> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>> resourceStatusLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {
        @Override
        public Loader<List<ResourceStatus>> onCreateLoader(int id, Bundle args) {
            return resourcesDataHelper.createResourceStatusDataLoader("organization",
                    0, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<ResourceStatus>> loader, List<ResourceStatus> data) {
            // The indicator spins while any resource status entry exists, and null or empty
            // results stop it.
            setRefreshing(data != null && data.size() > 0);
        }

        @Override
        public void onLoaderReset(Loader<List<ResourceStatus>> loader) {
        }
    };

}
