/*
 * Holds a stack of child fragments for browsing plans, with ScheduleFragment at the base, and
 * drives it from events on the scoped bus. Choosing a folder or service type pushes a new child
 * onto the child back stack with slide animations, and a navigate-back event pops it. Choosing a
 * plan passes its ids, dates and service type name to the hosting activity.
 */
package com.elrinix.musicstand.plans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.interfaces.PlanDetailDisplayInterface;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.plans.events.NavigateBackEvent;
import com.elrinix.musicstand.plans.events.ServiceTypePlanSelectedEvent;
import com.elrinix.musicstand.plans.events.ServiceTypeSelectedEvent;

import com.squareup.otto.Subscribe;

public class PlansParentFragment extends BusAwareFragment {


    public static PlansParentFragment newInstance() {
        return new PlansParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the three @Subscribe methods below receive events posted on the
        // scoped bus.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plans_parent_fragment, container, false);
    }

    @Subscribe
    public void onNavigateBack(NavigateBackEvent evt) {
        // This pops synchronously. The base ScheduleFragment was never added to the back stack, so
        // at the root there is nothing to pop.
        getChildFragmentManager().popBackStackImmediate();
    }

    @Subscribe
    public void onServiceTypePlanSelected(ServiceTypePlanSelectedEvent plan) {
        // If the activity does not implement the interface, or getActivity is null, instanceof is
        // false and the selection is ignored.
        if (getActivity() instanceof PlanDetailDisplayInterface) {
            ((PlanDetailDisplayInterface) getActivity()).showPlanDetailFragment(
                    plan.serviceType.getId(),
                    plan.plan.getId(),
                    true,
                    plan.plan.getDates(),
                    plan.serviceType.getName());
        }
    }

    @Subscribe
    public void onServiceTypeSelected(ServiceTypeSelectedEvent serviceType) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The arguments are enter, exit, pop-enter and pop-exit, so going back plays the
        // right-side slide animations.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        // A "Folder" opens another ServiceTypesFragment one level deeper. For any other type than
        // these two, no replace is queued, but the transaction is still added to the back stack
        // and committed.
        if ("Folder".equals(serviceType.serviceType.getType())) {
            ft.replace(R.id.plans_fragment_container, ServiceTypesFragment.newInstance(serviceType.serviceType));
        } else if ("ServiceType".equals(serviceType.serviceType.getType())) {
            ft.replace(R.id.plans_fragment_container, ServiceTypePlansFragment.newInstance(serviceType.serviceType));
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only on first creation. After recreation, the child FragmentManager restores
        // the current child and its back stack itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.plans_fragment_container, ScheduleFragment.newInstance());
            ft.commit();
        }
    }
}
