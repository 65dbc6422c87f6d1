/*
 * Builds and runs the side menu: a tab bar that switches a ViewFlipper between plans, songs and
 * sessions child fragments, and a header showing the current person's photo and name, the
 * organization name, and a popup list of linked accounts. Two loaders feed it. The current-person
 * loader sets personMaxPermissions, which decides whether the songs tab exists and which tab
 * listener is attached. The linked-accounts loader refills the linkedAccounts list behind the
 * popup. A connectivity receiver, live between onResume and onPause, tracks network state and
 * calls initLoader for the accounts loader again when that state changes.
 */
package com.elrinix.musicstand.sidemenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.interfaces.LinkAnotherAccountInterface;
import com.elrinix.musicstand.activities.interfaces.LogoutInterface;
import com.elrinix.musicstand.activities.interfaces.SwitchAccountsInterface;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.help.HelpActivity;
import com.elrinix.musicstand.plans.PlansParentFragment;
import com.elrinix.musicstand.sessions.P2PSessionsFragment;
import com.elrinix.musicstand.settings.SettingsActivity;
import com.elrinix.musicstand.sidemenu.events.ShowSongsTabEvent;
import com.elrinix.musicstand.sidemenu.loaders.LinkedAccountsLoader;
import com.elrinix.musicstand.songs.SongsInstructionsDisplayInterface;
import com.elrinix.musicstand.songs.SongsParentFragment;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.permission.PermissionHelper;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class SideMenuParentFragment extends BusAwareFragment {

    /**
     * Bundle key under which personMaxPermissions survives recreation, so onCreateView can rebuild
     * the tabs before the person loader reports.
     */
    private static final String SAVED_PERSON_MAX_PERMISSIONS_KEY = "saved_person_max_permissions";

    @BindView(R.id.person_thumbnail)
    ImageView personThumbnail;
    @BindView(R.id.linked_accounts_navigation_section)
    View linkedAccountsNavigationSection;
    @BindView(R.id.linked_accounts_navigation_item_current_person_name_text)
    TextView linkedAccountsCurrentAccountPersonName;
    @BindView(R.id.linked_accounts_navigation_item_organization_text)
    TextView linkedAccountsCurrentAccountOrganizationName;
    @BindView(R.id.linked_accounts_navigation_item_button_down)
    ImageView linkedAccountsButtonDown;
    @BindView(R.id.side_menu_tabs)
    TabLayout sideMenuTabs;
    @BindView(R.id.side_menu_view_flipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.help_button)
    View helpButton;
    @BindView(R.id.settings_button)
    View settingsButton;

    /**
     * Created in onCreateView; the click listeners below dereference it without a null check, so
     * they rely on the view having been built.
     */
    private ListPopupWindow listPopupWindow;

    /**
     * Final and refilled in place by the accounts loader, never replaced; the popup's item click
     * handler indexes into it by position, so its order must match the rows shown.
     */
    private final List<LinkedAccount> linkedAccounts = new ArrayList<>();

    private DisplayImageOptions options;
    private LinkedAccountsListAdapter linkedAccountsListAdapter;

    /**
     * Starts false and is changed only by mConnReceiver; while false, onLoadFinished leaves out
     * the header entry and the loaded accounts.
     */
    private boolean hasNetworkConnectivity = false;

    private int currentPersonId;
    /**
     * Permission level string taken from the loaded Person; null until the loader delivers or a
     * saved state restores it, and compared against level 4 by PermissionHelper.
     */
    private String personMaxPermissions;

    private final OrganizationDataHelper organizationDataHelper
            = OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper();
    private final LinkedAccountsDataHelper linkedAccountsDataHelper
            = OrganizationDataHelperFactory.getInstance().createLinkedAccountsDataHelper();
    private final PeopleDataHelper peopleDataHelper
            = PeopleDataHelperFactory.getInstance().createPeopleDataHelper();

    public SideMenuParentFragment() {
        // Required empty public constructor
    }

    public static SideMenuParentFragment newInstance() {
        SideMenuParentFragment fragment = new SideMenuParentFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same placeholder covers loading, empty URI and failure; a fade duration of 0 makes
        // the loaded photo appear without a visible fade.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.missing_person_thumbnail_placeholder)
                .showImageForEmptyUri(R.drawable.missing_person_thumbnail_placeholder)
                .showImageOnFail(R.drawable.missing_person_thumbnail_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();

        // Subscribes this fragment so onShowSongsTab receives ShowSongsTabEvent posts.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.side_menu_parent_fragment, container, false);

        // bind views
        ButterKnife.bind(this, layout);

        // The organization name is read directly from the data helper, not through a loader, so it
        // is set once per view creation.
        linkedAccountsCurrentAccountOrganizationName
                .setText(organizationDataHelper.getCurrentOrganizationName(getActivity()));

        // The adapter gets the logout and link-account listeners so the rows it draws can trigger
        // those actions.
        linkedAccountsListAdapter = new LinkedAccountsListAdapter(getActivity(),
                R.layout.linked_accounts_navigation_item, linkedAccounts,
                logoutOnClickListener, linkAnotherAccountOnClickListener);

        listPopupWindow = new ListPopupWindow(requireActivity());
        listPopupWindow.setAdapter(linkedAccountsListAdapter);
        listPopupWindow.setAnchorView(linkedAccountsNavigationSection);
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup matches the drawer width from the dimension resource, rounded to whole pixels.
        listPopupWindow.setWidth(Math.round(getResources().getDimension(
                R.dimen.left_navigation_drawer_width)));
        // Modal so the popup takes focus and closes on an outside touch.
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            LinkedAccount linkedAccount = linkedAccounts.get(position);
            // Switches only when the chosen row's organization differs from the current one, so
            // picking the current organization does nothing. The activity is cast without a check,
            // so the host must implement SwitchAccountsInterface.
            if (linkedAccount.getOrganizationId() != organizationDataHelper
                    .getCurrentOrganizationId(getActivity())) {
                ((SwitchAccountsInterface) requireActivity())
                        .switchAccounts(linkedAccount);
            }
        });

        // INVISIBLE keeps the arrow's layout space; the arrow shows, and the section becomes
        // clickable, only once the accounts loader first delivers.
        linkedAccountsButtonDown.setVisibility(View.INVISIBLE);

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.fadein_short));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.fadeout_short));

        helpButton.setOnClickListener(view -> startActivity(
                new Intent().setClass(requireActivity(),
                        HelpActivity.class)));

        settingsButton.setOnClickListener(view -> startActivity(
                new Intent().setClass(requireActivity(),
                        SettingsActivity.class)));

        // On recreation the saved permission string restores the tab set at once; on first
        // creation, the tabs are built only when the person loader delivers a non-null permission
        // string that differs from the current null.
        if (savedInstanceState != null) {
            personMaxPermissions = savedInstanceState.getString(
                    SAVED_PERSON_MAX_PERMISSIONS_KEY);
            updateCurrentPersonMaxPermissions();
        }

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Child fragments are added only on first creation; after recreation the child fragment
        // manager restores them, and replacing them again would throw away those instances.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.side_menu_plans_container,
                    PlansParentFragment.newInstance());
            ft.replace(R.id.side_menu_songs_container,
                    SongsParentFragment.newInstance());
            ft.replace(R.id.side_menu_sessions_container,
                    P2PSessionsFragment.newInstance());
            ft.commit();
        }

        // Loader ids 1 and 2 tie each loader to its callbacks; mConnReceiver reuses id 1 with the
        // same callbacks. After recreation initLoader reconnects to the existing loaders instead
        // of starting new ones.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.initLoader(1, null, linkedAccountsLoaderHandler);
        loaderManager.initLoader(2, null, currentPersonLoaderHandler);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the popup so it is not left open over a paused screen.
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }

        // Must stay paired with registerReceivers in onResume: unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_PERSON_MAX_PERMISSIONS_KEY, personMaxPermissions);
    }

    @Subscribe
    public void onShowSongsTab(ShowSongsTabEvent event) {
        // The check must match updateCurrentPersonMaxPermissions: below level 4 the songs tab is
        // removed and position 1 holds the sessions tab, so selecting index 1 there would open
        // sessions instead.
        if (PermissionHelper.permissionIsAtLeastLevel(
                personMaxPermissions, 4)) {
            // The songs tab only exists at this permission level
            TabLayout.Tab tab = sideMenuTabs.getTabAt(1);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Listeners are cleared before the tabs are rebuilt, so removing and adding tabs fires no
     * callbacks and only one of the two listeners is ever attached. The saved value is a position,
     * not a tag. Example: a full-permission user left on sessions (position 2) drops below level
     * 4; now only two tabs exist, 2 > 1, so the first tab is selected. A saved position of 1 would
     * instead open sessions, which now sits at position 1.
     */
    protected void updateCurrentPersonMaxPermissions() {
        sideMenuTabs.clearOnTabSelectedListeners();
        setupTabs();
        if (!PermissionHelper.permissionIsAtLeastLevel(
                personMaxPermissions, 4)) {
            sideMenuTabs.removeTabAt(1);
            sideMenuTabs.addOnTabSelectedListener(tabSelectedListenerBelowViewer);
        } else {
            sideMenuTabs.addOnTabSelectedListener(tabSelectedListener);
        }

        if (getCurrentTabPosition() > (sideMenuTabs.getTabCount() - 1)) {
            // The saved position no longer exists, fall back to the first tab
            TabLayout.Tab tab = sideMenuTabs.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        } else {
            // Restore the saved tab position
            TabLayout.Tab tab = sideMenuTabs
                    .getTabAt(getCurrentTabPosition());
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Tabs are added unselected so that no listener fires here. Each tag records the flipper child
     * its tab shows, independent of position, so after the songs tab at position 1 is removed the
     * sessions tab keeps tag 2 and still shows child 2.
     */
    private void setupTabs() {
        sideMenuTabs.removeAllTabs();

        // Add Plans tab
        TabLayout.Tab plans = sideMenuTabs.newTab();
        plans.setText(R.string.side_menu_plans_tab_text);
        plans.setIcon(R.drawable.side_navigation_plans_icon_selector);
        plans.setTag(0);
        sideMenuTabs.addTab(plans, false);

        // Add Songs tab
        TabLayout.Tab songs = sideMenuTabs.newTab();
        songs.setText(R.string.side_menu_songs_tab_text);
        songs.setIcon(R.drawable.side_navigation_songs_icon_selector);
        songs.setTag(1);
        sideMenuTabs.addTab(songs, false);

        // Add Sessions tab
        TabLayout.Tab sessions = sideMenuTabs.newTab();
        sessions.setText(R.string.side_menu_sessions_tab_text);
        sessions.setIcon(R.drawable.side_navigation_sessions_icon_selector);
        sessions.setTag(2);
        sideMenuTabs.addTab(sessions, false);
    }

    /**
     * Ignores broadcasts that arrive once the fragment is detached or removing, and broadcasts
     * that do not change the connectivity flag, so the accounts list is rebuilt only on a real
     * change.
     */
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ensure fragment is still working
            if (!isAdded() || isRemoving()) {
                return;
            }
            boolean networkAvailable = ApiUtils.getInstance()
                    .isNetworkAvailable(requireActivity());

            // ensure we need to update
            if (hasNetworkConnectivity == networkAvailable) {
                return;
            }

            // The flag is updated before initLoader so that any onLoadFinished triggered by the
            // next call uses the new value.
            hasNetworkConnectivity = networkAvailable;
            // With id 1 already present, initLoader keeps the existing loader rather than creating
            // a new one; its last result may be delivered again, rebuilding the list under the new
            // connectivity flag.
            LoaderManager.getInstance(SideMenuParentFragment.this).initLoader(1,
                    null, linkedAccountsLoaderHandler);
        }
    };

    /**
     * Toggles the accounts popup; attached to the header section only after the first accounts
     * load.
     */
    private final View.OnClickListener linkedAccountsNavigationOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!listPopupWindow.isShowing()) {
                // Posted to the view's queue so the popup opens after the current click has been
                // handled. The list view is styled after show() because ListPopupWindow returns
                // null from getListView until it is shown.
                v.post(() -> {
                    listPopupWindow.show();
                    // styling
                    if (listPopupWindow.getListView() != null) {
                        listPopupWindow.getListView().setBackgroundResource(
                                R.color.ms_navigation_section_linked_accounts_list_background_color);
                        listPopupWindow.getListView().setSelector(
                                R.drawable.interactive_list_items_neutral);
                        listPopupWindow.getListView().setDividerHeight(0);
                    }
                });
            } else {
                listPopupWindow.dismiss();
            }
        }
    };

    /**
     * Closes the popup before handing off, and does nothing further when the host activity lacks
     * LinkAnotherAccountInterface.
     */
    private final View.OnClickListener linkAnotherAccountOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listPopupWindow.isShowing()) {
                listPopupWindow.dismiss();
            }
            if (getActivity() instanceof LinkAnotherAccountInterface) {
                ((LinkAnotherAccountInterface) getActivity()).linkAnotherAccount();
            }
        }
    };

    /**
     * Same pattern as the link listener: close the popup, then call logout only when the host
     * implements LogoutInterface.
     */
    private final View.OnClickListener logoutOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listPopupWindow.isShowing()) {
                listPopupWindow.dismiss();
            }
            if (getActivity() instanceof LogoutInterface) {
                ((LogoutInterface) getActivity()).logout();
            }
        }
    };

    /**
     * Listener used at permission level 4 and above, where all three tabs exist; the songs
     * instructions are shown only for the tab tagged 1.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener
            = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Stores the position, not the tag, which is what updateCurrentPersonMaxPermissions
            // restores.
            setCurrentTabPosition(tab.getPosition());
            viewFlipper.setDisplayedChild(getChildId(tab));
            if (getChildId(tab) == 1) {
                showSongsInstructions();
            } else {
                hideSongsInstructions();
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (getChildId(tab) == 1) {
                showSongsInstructions();
            } else {
                hideSongsInstructions();
            }
        }
    };

    /**
     * Listener used below level 4: there is no songs tab, so the instructions are always hidden.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListenerBelowViewer
            = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            setCurrentTabPosition(tab.getPosition());
            viewFlipper.setDisplayedChild(getChildId(tab));
            hideSongsInstructions();
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            hideSongsInstructions();
        }
    };

    /**
     * The tag holds an Integer set in setupTabs and is unboxed here; a tab without a tag maps to
     * child 0.
     */
    private int getChildId(TabLayout.Tab tab) {
        int viewId = 0;
        if (tab.getTag() != null) {
            viewId = (int) tab.getTag();
        }
        return viewId;
    }

    /**
     * Stored in the default shared preferences, so the position outlives this fragment; it
     * defaults to 0, the first tab.
     */
    private int getCurrentTabPosition() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        return settings.getInt("com.elrinix.musicstand.sidemenu.CURRENT_TAB_POSITION_KEY", 0);
    }

    private void setCurrentTabPosition(int tabPosition) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("com.elrinix.musicstand.sidemenu.CURRENT_TAB_POSITION_KEY", tabPosition);
        // apply() writes to disk in the background, but the new value is visible to the next
        // getCurrentTabPosition call right away.
        editor.apply();
    }

    private void showSongsInstructions() {
        // Both instruction helpers do nothing when the host activity lacks
        // SongsInstructionsDisplayInterface.
        if (getActivity() instanceof SongsInstructionsDisplayInterface) {
            ((SongsInstructionsDisplayInterface) getActivity())
                    .showSongsInstructions();
        }
    }

    private void hideSongsInstructions() {
        if (getActivity() instanceof SongsInstructionsDisplayInterface) {
            ((SongsInstructionsDisplayInterface) getActivity())
                    .hideSongsInstructions();
        }
    }

    private final LoaderManager.LoaderCallbacks<List<LinkedAccount>>
            linkedAccountsLoaderHandler
            = new LoaderManager.LoaderCallbacks<List<LinkedAccount>>() {

        @Override
        @NonNull
        public Loader<List<LinkedAccount>> onCreateLoader(int id, Bundle args) {
            return new LinkedAccountsLoader(getActivity(),
                    linkedAccountsDataHelper, organizationDataHelper);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<LinkedAccount>> loader,
                                   List<LinkedAccount> linkedAccountsResponse) {

            // Rebuilt from scratch on each delivery. Example: online with two accounts gives five
            // entries (ids -3, the two accounts, -2, -1); offline, or with a null or empty
            // response, gives just the -2 and -1 entries.
            linkedAccounts.clear();

            if (hasNetworkConnectivity && linkedAccountsResponse != null
                    && linkedAccountsResponse.size() > 0) {

                LinkedAccount linkedAccountHeader = new LinkedAccount();
                linkedAccountHeader.setId(-3);
                linkedAccounts.add(linkedAccountHeader);
                linkedAccounts.addAll(linkedAccountsResponse);
            }

            LinkedAccount linkedAccountLink = new LinkedAccount();
            linkedAccountLink.setId(-2);
            linkedAccounts.add(linkedAccountLink);

            LinkedAccount linkedAccountLogout = new LinkedAccount();
            linkedAccountLogout.setId(-1);
            linkedAccounts.add(linkedAccountLogout);

            // The first delivery turns on the dropdown arrow and the popup toggle.
            linkedAccountsButtonDown.setVisibility(View.VISIBLE);
            linkedAccountsNavigationSection
                    .setOnClickListener(linkedAccountsNavigationOnClickListener);
            linkedAccountsListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<LinkedAccount>> loader) {
            // empty
        }
    };

    private final LoaderManager.LoaderCallbacks<Person> currentPersonLoaderHandler
            = new LoaderManager.LoaderCallbacks<Person>() {

        @Override
        @NonNull
        public Loader<Person> onCreateLoader(int id, Bundle args) {
            // The data helper supplies the loader, so where the person data comes from is decided
            // by PeopleDataHelper.
            return peopleDataHelper.createCurrentPersonLoader(getActivity());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Person> loader,
                                   Person person) {
            // A null person leaves the header and tabs as they are.
            if (person != null) {
                ImageLoader.getInstance().displayImage(
                        person.getPhotoThumbnailUrl(),
                        personThumbnail, options);
                linkedAccountsCurrentAccountPersonName
                        .setText(person.getName());
                if (person.getId() != currentPersonId) {
                    currentPersonId = person.getId();
                }
                // Rebuild the tabs when the permission level changes
                if (!TextUtils.equals(personMaxPermissions, person.getMaxPermissions())) {
                    // Rebuilding only on a change avoids resetting the tabs and reselecting on
                    // every delivery of the same person.
                    personMaxPermissions = person.getMaxPermissions();
                    updateCurrentPersonMaxPermissions();
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Person> loader) {
            // empty
        }
    };

    /**
     * Listens for the platform connectivity-change broadcast on the host activity; every broadcast
     * is filtered by mConnReceiver.
     */
    private void registerReceivers() {
        requireActivity().registerReceiver(mConnReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceivers() {
        requireActivity().unregisterReceiver(mConnReceiver);
    }
}
