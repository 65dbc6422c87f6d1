/*
 * Shows the plans of one service type in a vertical list, and posts an event on the fragment's
 * scoped bus when the user picks a plan or presses back. newInstance puts the service type in the
 * argument bundle, and onCreate reads it before onCreateView needs its name and the loaders need
 * its id. Two loaders feed the screen. One fills the shared serviceTypePlans list that the adapter
 * reads, and the other drives the swipe-refresh indicator from resource status rows. A pull to
 * refresh, or a first creation, asks the API helper to fetch plans, and the results reach the list
 * through the plans loader.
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

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.plans.events.NavigateBackEvent;
import com.elrinix.musicstand.plans.events.ServiceTypePlanSelectedEvent;
import com.elrinix.musicstand.views.DefaultInteriorRecyclerViewItemDecorator;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.ServiceTypePlansLoader;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypePlansFragment extends BusAwareFragment {

    /**
     * initLoader tells the two loaders apart only by these ids, so they must differ within this
     * fragment's LoaderManager.
     */
    private static final int LOADER_SERVICE_TYPE_PLANS_DATA = 0;
    private static final int LOADER_RESOURCE_STATUS_DATA = 1;

    private static final String SERVICE_TYPE_PARAM = "service_type";

    private ServiceType serviceType;

    /**
     * The adapter holds this list by reference. It is cleared and refilled in place so the adapter
     * sees each load, and the click listener indexes it by row position.
     */
    private final List<Plan> serviceTypePlans = new ArrayList<Plan>();
    private ServiceTypePlansRecyclerAdapter serviceTypePlansAdapter;

    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory
            .getInstance()
            .createPlansDataHelper();

    private final PlanPeopleDataHelper planPeopleDataHelper = PlanDataHelperFactory
            .getInstance()
            .createPlanPeopleDataHelper();

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory
            .getInstance()
            .createPeopleDataHelper();

    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory
            .getInstance()
            .createResourcesDataHelper();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().createApiServiceHelper();

    @BindView(R.id.back_button)
    View backButton;

    @BindView(R.id.service_type_name)
    TextView serviceTypeName;

    @BindView(R.id.browse_plans_list)
    RecyclerView serviceTypePlansList;

    @BindView(R.id.list_loading)
    View loadingView;

    @BindView(R.id.list_empty)
    TextView emptyView;

    public static ServiceTypePlansFragment newInstance(ServiceType serviceType) {
        ServiceTypePlansFragment fragment = new ServiceTypePlansFragment();
        Bundle args = new Bundle();
        args.putParcelable(SERVICE_TYPE_PARAM, serviceType);
        fragment.setArguments(args);
        return fragment;
    }

    public ServiceTypePlansFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment has no arguments, so the
        // fragment has to be created through newInstance rather than the bare constructor.
        serviceType = (ServiceType) requireArguments().getParcelable(SERVICE_TYPE_PARAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.browse_plans_fragment, container,
                false);

        // Fills the @BindView fields from the inflated view, so every use of those fields below
        // must come after this call.
        ButterKnife.bind(this, v);

        backButton.setOnClickListener(view -> {
            getScopedBus().post(new NavigateBackEvent());
        });

        serviceTypeName.setText(serviceType.getName());

        DefaultInteriorRecyclerViewItemDecorator listItemDecoration = new DefaultInteriorRecyclerViewItemDecorator(getActivity(),
                R.drawable.side_menu_list_item_divider);
        serviceTypePlansList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        serviceTypePlansAdapter = new ServiceTypePlansRecyclerAdapter(serviceTypePlans, serviceTypeOnClickListener);
        serviceTypePlansList.setAdapter(serviceTypePlansAdapter);
        serviceTypePlansList.addItemDecoration(listItemDecoration);

        loadingView.setVisibility(View.INVISIBLE);
        emptyView.setText(R.string.data_empty_service_type_plans_string);
        emptyView.setVisibility(View.INVISIBLE);

        // The swipe-refresh wrapper, not the inflated layout, becomes the fragment's root view.
        return wrapContentInSwipeRefreshLayout(v, false, R.id.browse_plans_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnRefreshListener(this::refresh);
        // A null bundle means a fresh creation rather than a restore. The network fetch runs then
        // but not after a configuration change, where the loaders reconnect to stored data.
        if (savedInstanceState == null) {
            refresh();
        }
        // initLoader reuses a loader that survived recreation. In that case onCreateLoader is not
        // called, so the loading view stays hidden.
        LoaderManager.getInstance(this).initLoader(LOADER_SERVICE_TYPE_PLANS_DATA, null, serviceTypePlansLoaderHandler);
        LoaderManager.getInstance(this).initLoader(LOADER_RESOURCE_STATUS_DATA, null, resourceStatusLoaderHandler);
    }

    private void refresh() {
        apiServiceHelper.getPlans(getActivity(), serviceType.getId(), true);
    }

    private final View.OnClickListener serviceTypeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked row's tag must be an Integer position into serviceTypePlans. A missing
            // tag fails the cast, and a position past the list end throws
            // IndexOutOfBoundsException.
            int index = (int) view.getTag();
            Plan plan = serviceTypePlans.get(index);
            getScopedBus().post(new ServiceTypePlanSelectedEvent(serviceType, plan));
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Plan>> serviceTypePlansLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<Plan>>() {

        @Override
        public Loader<List<Plan>> onCreateLoader(int id, Bundle args) {
            // The loading view shows only while a new loader is being created, and onLoadFinished
            // hides it again.
            loadingView.setVisibility(View.VISIBLE);
            return new ServiceTypePlansLoader(getActivity(), serviceType.getId(), false,
                    plansDataHelper, peopleDataHelper, planPeopleDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<List<Plan>> loader, List<Plan> data) {
            loadingView.setVisibility(View.INVISIBLE);
            // Clearing first makes a reload replace the list instead of appending duplicates. With
            // null data the list ends up empty.
            serviceTypePlans.clear();
            if (data != null) {
                serviceTypePlans.addAll(data);
            }
            serviceTypePlansAdapter.notifyDataSetChanged();
            // The empty message appears only for a non-null list of size zero. Null data leaves
            // the list blank with the message hidden.
            if (data != null && data.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Plan>> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>> resourceStatusLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {
        @Override
        public Loader<List<ResourceStatus>> onCreateLoader(int id, Bundle args) {
            return resourcesDataHelper.createResourceStatusDataLoader("plans",
                    0, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<ResourceStatus>> loader, List<ResourceStatus> data) {
            // The refresh indicator spins while at least one resource status entry exists; for
            // example one entry keeps it spinning, and zero entries or null stop it.
            setRefreshing(data != null && data.size() > 0);
        }

        @Override
        public void onLoaderReset(Loader<List<ResourceStatus>> loader) {
        }
    };

}
