/*
 * Shows the plan picker as three header-and-list sections: the current person's scheduled plans
 * kept only for the current organization, the person's saved plans, and the organization's service
 * types. Six loaders started in onViewCreated fill the backing lists and the permission string,
 * and each finish handler notifies its adapter and recomputes which sections are visible. A
 * connectivity receiver, live from onResume to onPause, sets hasNetworkConnectivity, which gates
 * the schedule and service-type sections. Pull-to-refresh and the first navigation-drawer open ask
 * apiServiceHelper for fresh person and organization data, while two resource-status loaders drive
 * the refreshing indicator.
 */
package com.elrinix.musicstand.plans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.interfaces.PlanDetailDisplayInterface;
import com.elrinix.musicstand.events.LogoutEvent;
import com.elrinix.musicstand.events.NavigationDrawerOpenedEvent;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.plans.events.ServiceTypeSelectedEvent;
import com.elrinix.musicstand.views.DefaultInteriorRecyclerViewItemDecorator;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SavedPlansDataHelper;
import com.elrinix.pco.content.plans.loaders.SavedPlansLoader;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ScheduleFragment extends BusAwareFragment {

    /**
     * The six views are bound in onCreateView and set to null again in onDestroyView, so the
     * visibility updates need a live view.
     */
    @BindView(R.id.my_schedule_header)
    TextView myScheduleHeader;
    @BindView(R.id.my_schedule_list)
    RecyclerView myScheduleList;
    @BindView(R.id.saved_plans_header)
    TextView savedPlansHeader;
    @BindView(R.id.saved_plans_list)
    RecyclerView savedPlansList;
    @BindView(R.id.plans_header)
    TextView plansHeader;
    @BindView(R.id.service_types_list)
    RecyclerView serviceTypesList;

    private Unbinder unbinder;

    /**
     * Set in onViewCreated before the loaders start, because the schedule, saved-plans and
     * person-status loaders pass currentPersonId, and the schedule filter compares against
     * currentOrganizationId.
     */
    private int currentPersonId;
    private int currentOrganizationId;

    /**
     * Null until the current-person loader delivers a person, so the service-type section stays
     * hidden until then.
     */
    private String personMaxPermissions;

    /**
     * Starts false, so the schedule and service-type sections stay hidden until the connectivity
     * receiver reports a network.
     */
    private boolean hasNetworkConnectivity;

    /**
     * Make the drawer-triggered refreshes happen at most once, and survive recreation through
     * onSaveInstanceState and onCreate.
     */
    private boolean scheduleRefreshed;
    private boolean organizationRefreshed;

    private boolean personResourceLoading;
    private boolean organizationResourceLoading;

    /**
     * Backing lists handed by reference to the adapters in onCreateView; the loaders clear and
     * refill them in place and then notify the adapter, which is why they are final rather than
     * replaced.
     */
    private final List<Plan> schedulePlans = new ArrayList<>();
    private final List<Plan> savedPlans = new ArrayList<>();
    private final List<ServiceType> serviceTypes = new ArrayList<>();

    private MyScheduleRecyclerAdapter myScheduleAdapter;
    private SavedPlansRecyclerAdapter savedPlansAdapter;
    private ServiceTypesRecyclerAdapter serviceTypesAdapter;

    private final PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().createPeopleDataHelper();
    private final OrganizationDataHelper organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final PlansDataHelper plansDataHelper =
            PlanDataHelperFactory.getInstance().createPlansDataHelper();
    private final ResourcesDataHelper resourcesDataHelper =
            SharedDataHelperFactory.getInstance().createResourcesDataHelper();
    private final SavedPlansDataHelper savedPlansDataHelper =
            PlanDataHelperFactory.getInstance().createSavedPlansDataHelper();
    private final ServiceTypesDataHelper serviceTypesDataHelper =
            OrganizationDataHelperFactory.getInstance().createServiceTypesDataHelper();

    private final ApiServiceHelper apiServiceHelper =
            ApiFactory.getInstance().createApiServiceHelper();

    /**
     * Looks up the tapped plan by the position held in the view's tag, so the tag must index
     * schedulePlans as currently filled; passes true as the third argument where the saved-plan
     * listener passes false.
     */
    private final View.OnClickListener schedulePlanOnClickListener = view -> {
        int position = (int) view.getTag();
        Plan plan =
                schedulePlans.get(position);
        int planId = plan.getId();
        if (getActivity() instanceof PlanDetailDisplayInterface) {
            ((PlanDetailDisplayInterface) getActivity())
                    .showPlanDetailFragment(plan.getServiceTypeId(),
                            planId, true, plan.getDates(), plan.getServiceTypeName());
        }
    };

    /**
     * Same lookup as the schedule listener, but indexing savedPlans.
     */
    private final View.OnClickListener savedPlanOnClickListener = view -> {
        int position = (int) view.getTag();
        Plan plan =
                savedPlans.get(position);
        int planId = plan.getId();
        if (getActivity() instanceof PlanDetailDisplayInterface) {
            ((PlanDetailDisplayInterface) getActivity())
                    .showPlanDetailFragment(plan.getServiceTypeId(),
                            planId, false, plan.getDates(), plan.getServiceTypeName());
        }
    };

    /**
     * Opens no plan itself; it posts the chosen service type on the scoped bus for a subscriber to
     * handle.
     */
    private final View.OnClickListener serviceTypeOnClickListener = view -> {
        int position = (int) view.getTag();
        ServiceType serviceType = serviceTypes.get(position);
        getScopedBus().post(new ServiceTypeSelectedEvent(serviceType));
    };

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive once the fragment is detached or being removed are ignored,
            // since requireActivity throws when there is no activity.
            if (!isAdded() || isRemoving()) {
                return;
            }
            if (ApiUtils.getInstance().isNetworkAvailable(requireActivity())) {
                hasNetworkConnectivity = true;
                enableOnlineContent();
            } else {
                hasNetworkConnectivity = false;
                disableOnlineContent();
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Plan>> personScheduleDataLoaderHandler =
            new LoaderManager.LoaderCallbacks<List<Plan>>() {

        @NonNull
        @Override
        public Loader<List<Plan>> onCreateLoader(int id, @Nullable Bundle args) {
            // Builds the schedule loader for currentPersonId with the fixed flags false, false,
            // true; the results are filtered by organization in onLoadFinished.
            return plansDataHelper.createPersonSchedulePlansDataLoader(currentPersonId,
                    false, false, true, getActivity());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Plan>> loader, List<Plan> plans) {
            // Keep only plans of the current organization
            schedulePlans.clear();
            // A null or empty result leaves the list cleared. Example: plans from organizations 7,
            // 9 and 7 with currentOrganizationId 7 keep the first and third.
            if (plans != null && plans.size() > 0) {
                for (Plan plan : plans) {
                    if (plan.getOrganization().getId() == currentOrganizationId) {
                        schedulePlans.add(plan);
                    }
                }
            }
            // The adapter shares schedulePlans, so notifying it is enough for the filtered rows to
            // show.
            myScheduleAdapter.notifyDataSetChanged();
            updateMyScheduleVisibility();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Plan>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Plan>> savedPlansLoaderHandler =
            new LoaderManager.LoaderCallbacks<List<Plan>>() {

        @NonNull
        @Override
        public Loader<List<Plan>> onCreateLoader(int id, @Nullable Bundle args) {
            // Reads currentPersonId, which onViewCreated sets just before initLoader.
            return new SavedPlansLoader(getActivity(), currentPersonId, savedPlansDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<Plan>> loader, List<Plan> plans) {
            // Saved plans are kept as loaded, without the organization filter used for the
            // schedule.
            savedPlans.clear();
            if (plans != null && plans.size() > 0) {
                savedPlans.addAll(plans);
            }
            savedPlansAdapter.notifyDataSetChanged();
            updateSavedPlansVisibility();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<Plan>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<ServiceType>> serviceTypesDataLoaderHandler =
            new LoaderManager.LoaderCallbacks<List<ServiceType>>() {

        @NonNull
        @Override
        public Loader<List<ServiceType>> onCreateLoader(int id, @Nullable Bundle args) {
            // Reads the organization id afresh rather than using currentOrganizationId, and asks
            // for the service types whose parent id is 0.
            int organizationId = organizationDataHelper.getCurrentOrganizationId(getActivity());
            return serviceTypesDataHelper.createServiceTypesByParentIdDataLoader(organizationId, 0,
                    getActivity());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<ServiceType>> loader,
                                   List<ServiceType> data) {
            // Unlike the plan lists, an empty non-null list is also copied; the section then hides
            // because updatePlansVisibility needs at least one type.
            serviceTypes.clear();
            if (data != null) {
                serviceTypes.addAll(data);
            }
            serviceTypesAdapter.notifyDataSetChanged();
            updatePlansVisibility();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<ServiceType>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>> personResourceStatusLoaderHandler =
            new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {

                @NonNull
                @Override
                public Loader<List<ResourceStatus>> onCreateLoader(int id, @Nullable Bundle args) {
                    // Watches the status rows of type "person" for the current person.
                    return resourcesDataHelper.createResourceStatusDataLoader("person", currentPersonId, getActivity());
                }

                @Override
                public void onLoadFinished(@NonNull Loader<List<ResourceStatus>> loader,
                                           List<ResourceStatus> data) {
                    // Any non-empty status list counts as still loading; a null or empty list
                    // clears the person flag.
                    setPersonResourceLoading(data != null && data.size() > 0);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<List<ResourceStatus>> loader) {
                    // NO-OP
                }
            };

    private final LoaderManager.LoaderCallbacks<List<ResourceStatus>> organizationResourceStatusLoaderHandler =
            new LoaderManager.LoaderCallbacks<List<ResourceStatus>>() {

                @NonNull
                @Override
                public Loader<List<ResourceStatus>> onCreateLoader(int id, @Nullable Bundle args) {
                    // Same as the person status loader, but for type "organization" with id 0.
                    return resourcesDataHelper.createResourceStatusDataLoader("organization", 0, getActivity());
                }

                @Override
                public void onLoadFinished(@NonNull Loader<List<ResourceStatus>> loader,
                                           List<ResourceStatus> data) {
                    setOrganizationResourceLoading(data != null && data.size() > 0);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<List<ResourceStatus>> loader) {
                    // NO-OP
                }
            };

    private final LoaderManager.LoaderCallbacks<Person> currentPersonLoaderHandler =
            new LoaderManager.LoaderCallbacks<Person>() {
                @NonNull
                @Override
                public Loader<Person> onCreateLoader(int id, @Nullable Bundle args) {
                    return peopleDataHelper.createCurrentPersonLoader(getActivity());
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Person> loader,
                                           Person data) {
                    // TextUtils.equals treats two nulls as equal, so the visibility pass runs only
                    // when the permission string actually changes, including its first non-null
                    // value.
                    if (data != null && !TextUtils.equals(personMaxPermissions, data.getMaxPermissions())) {
                        personMaxPermissions = data.getMaxPermissions();
                        updatePlansVisibility();
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Person> loader) {

                }
            };

    public ScheduleFragment() {
    }

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    /**
     * Runs when the network drops and on logout: swipe refresh is turned off, and the schedule and
     * service-type sections are re-evaluated against the current flags.
     */
    private void disableOnlineContent() {
        setSwipeRefreshEnabled(false);
        updateMyScheduleVisibility();
        updatePlansVisibility();
    }

    /**
     * Counterpart for a restored network; saved plans need no update because their visibility does
     * not depend on connectivity.
     */
    private void enableOnlineContent() {
        setSwipeRefreshEnabled(true);
        updateMyScheduleVisibility();
        updatePlansVisibility();
    }

    private void refreshOrganization() {
        // The result is ignored here, so the lists change only through their loaders.
        apiServiceHelper.getOrganization(getActivity(), true, true);
    }

    private void refreshSchedule() {
        if (!isAdded() || isRemoving()) {
            return;
        }
        // Requests the person for currentPersonId in the organization read now from the data
        // helper, with the flags false, false, true, true.
        apiServiceHelper.getPerson(getActivity(), currentPersonId,
                organizationDataHelper.getCurrentOrganizationId(getActivity()), false, false,
                true, true);
    }

    private void registerReceivers() {
        // Paired with unregisterReceivers in onPause, so the receiver is registered only while the
        // fragment is resumed.
        requireActivity().registerReceiver(mConnReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void setOrganizationResourceLoading(boolean organizationResourceLoading) {
        this.organizationResourceLoading = organizationResourceLoading;
        updateLoadingStatus();
    }

    private void setPersonResourceLoading(boolean personResourceLoading) {
        this.personResourceLoading = personResourceLoading;
        updateLoadingStatus();
    }

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }

    /**
     * Example: person status true and organization status false give isRefreshing true; only both
     * false stops the indicator.
     */
    private void updateLoadingStatus() {
        boolean isRefreshing = this.personResourceLoading
                || this.organizationResourceLoading;
        setRefreshing(isRefreshing);
    }

    private void updateMyScheduleVisibility() {
        // Header and list are shown together only when at least one plan remains after filtering
        // and the network flag is set; otherwise both are GONE, so no empty header is left behind.
        if (schedulePlans.size() > 0 && hasNetworkConnectivity) {
            myScheduleHeader.setVisibility(View.VISIBLE);
            myScheduleList.setVisibility(View.VISIBLE);
        } else {
            myScheduleHeader.setVisibility(View.GONE);
            myScheduleList.setVisibility(View.GONE);
        }
    }

    private void updatePlansVisibility() {
        // Plans list needs service types, connectivity and at least permission level 4
        if (serviceTypes.size() > 0 && hasNetworkConnectivity &&
                PermissionHelper.permissionIsAtLeastLevel(
                        personMaxPermissions, 4)) {
            plansHeader.setVisibility(View.VISIBLE);
            serviceTypesList.setVisibility(View.VISIBLE);
        } else {
            plansHeader.setVisibility(View.GONE);
            serviceTypesList.setVisibility(View.GONE);
        }
    }

    private void updateSavedPlansVisibility() {
        // Depends only on the list size, so saved plans stay visible offline.
        if (savedPlans.size() > 0) {
            savedPlansHeader.setVisibility(View.VISIBLE);
            savedPlansList.setVisibility(View.VISIBLE);
        } else {
            savedPlansHeader.setVisibility(View.GONE);
            savedPlansList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getScopedBus().register(this);

        // Restores the refresh-once flags so a recreated fragment does not repeat the
        // drawer-triggered refreshes; the keys must match those in onSaveInstanceState.
        if (savedInstanceState != null) {
            scheduleRefreshed = savedInstanceState.getBoolean("SAVED_SCHEDULE_REFRESHED");
            organizationRefreshed = savedInstanceState.getBoolean("SAVED_ORGANIZATION_REFRESHED");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.schedule_fragment, container, false);

        // Binds the six annotated views; the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        myScheduleHeader.setText(R.string.plan_selection_my_plans_header_text);
        savedPlansHeader.setText(R.string.plan_selection_saved_plans_header_text);
        plansHeader.setText(R.string.plan_selection_all_plans_header_text);

        // One decorator instance is added to all three lists.
        RecyclerView.ItemDecoration interiorSeparatorDecorator =
                new DefaultInteriorRecyclerViewItemDecorator(getActivity(),
                        R.drawable.side_menu_list_item_divider);

        myScheduleList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        myScheduleAdapter =
                new MyScheduleRecyclerAdapter(schedulePlans,
                        schedulePlanOnClickListener);
        myScheduleList.setAdapter(myScheduleAdapter);
        myScheduleList.addItemDecoration(interiorSeparatorDecorator);
        myScheduleList.setNestedScrollingEnabled(false);

        savedPlansList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        savedPlansAdapter =
                new SavedPlansRecyclerAdapter(savedPlans, savedPlanOnClickListener);
        savedPlansList.setAdapter(savedPlansAdapter);
        savedPlansList.addItemDecoration(interiorSeparatorDecorator);
        savedPlansList.setNestedScrollingEnabled(false);

        serviceTypesList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        serviceTypesAdapter =
                new ServiceTypesRecyclerAdapter(serviceTypes, serviceTypeOnClickListener);
        serviceTypesList.setAdapter(serviceTypesAdapter);
        serviceTypesList.addItemDecoration(interiorSeparatorDecorator);
        serviceTypesList.setNestedScrollingEnabled(false);

        // The framework receives the wrapper from wrapContentInSwipeRefreshLayout rather than
        // rootView, and that wrapper is what onViewCreated gets.
        return wrapContentInSwipeRefreshLayout(rootView, false, R.id.schedule_container);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the six view fields; clearing unbinder keeps a second call from reaching
        // unbind, which throws once the bindings are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        disableOnlineContent();
    }

    @Subscribe
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent event) {
        // Each flag is set before its refresh, so each refresh runs at most once per fragment,
        // across recreation too, however often the drawer opens.
        if (!scheduleRefreshed) {
            scheduleRefreshed = true;
            refreshSchedule();
        }
        if (!organizationRefreshed) {
            organizationRefreshed = true;
            refreshOrganization();
        }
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
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys read back in onCreate.
        outState.putBoolean("SAVED_SCHEDULE_REFRESHED", scheduleRefreshed);
        outState.putBoolean("SAVED_ORGANIZATION_REFRESHED", organizationRefreshed);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh always refreshes both, regardless of the once-only flags used for the
        // drawer.
        setOnRefreshListener(() -> {
            refreshSchedule();
            refreshOrganization();
        });

        // Both ids must be set before initLoader, since initLoader can call onCreateLoader during
        // the call and those callbacks read them.
        currentOrganizationId =
                organizationDataHelper.getCurrentOrganizationId(getActivity());
        currentPersonId =
                peopleDataHelper.getCurrentPersonId(getActivity());

        // Ids 1 to 6 keep each loader distinct within this fragment's LoaderManager; initLoader
        // reuses an existing loader with the same id, for example after a configuration change,
        // and hands back its last data.
        LoaderManager.getInstance(this).initLoader(1,
                null, personScheduleDataLoaderHandler);
        LoaderManager.getInstance(this).initLoader(2,
                null, savedPlansLoaderHandler);
        LoaderManager.getInstance(this).initLoader(3,
                null, serviceTypesDataLoaderHandler);
        LoaderManager.getInstance(this).initLoader(4,
                null, personResourceStatusLoaderHandler);
        LoaderManager.getInstance(this).initLoader(5,
                null, organizationResourceStatusLoaderHandler);
        LoaderManager.getInstance(this).initLoader(6,
                null, currentPersonLoaderHandler);
    }
}
