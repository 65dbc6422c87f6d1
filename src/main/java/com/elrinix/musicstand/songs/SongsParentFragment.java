/*
 * Hosts the songs screens in one child container and swaps them in response to Otto bus events. On
 * a fresh start it shows the all-songs list in songs_fragment_container. Three @Subscribe handlers
 * replace that content with a song, an arrangement list or a single arrangement, and push each
 * change onto the child back stack; the fourth handler pops one entry. The fragment registers on
 * the scoped bus in onCreate, before any view exists. A drag listener on the root view closes the
 * activity's navigation drawer when a drag leaves the view.
 */
package com.elrinix.musicstand.songs;

import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.interfaces.NavigationDrawerAware;
import com.elrinix.musicstand.fragments.BusAwareFragment;
import com.elrinix.musicstand.songs.events.SongAllArrangementsSelectedEvent;
import com.elrinix.musicstand.songs.events.SongArrangementSelectedEvent;
import com.elrinix.musicstand.songs.events.SongSelectedEvent;
import com.elrinix.musicstand.songs.events.SongsBackPressedEvent;

import com.squareup.otto.Subscribe;

/**
 * Wrapper/coordinator fragment - loads song list, and then initiates
 * Song Detail or Arrangement
 */
public class SongsParentFragment extends BusAwareFragment {

    public static SongsParentFragment newInstance() {
        SongsParentFragment fragment = new SongsParentFragment();
        return fragment;
    }

    /**
     * Kept public and empty because the framework recreates fragments through the no-argument
     * constructor.
     */
    public SongsParentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering this instance lets Otto deliver song, arrangement, all-arrangements and
        // back-pressed events to the @Subscribe methods below.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.songs_fragment, container, false);
        view.setOnDragListener(songsOnDragListener);
        return view;
    }

    /**
     * Returns true for the six drag actions named here and false for any other action. Returning
     * true for ACTION_DRAG_STARTED is what makes Android send the rest of that drag's events to
     * this view. Only ACTION_DRAG_EXITED has an effect.
     */
    private final View.OnDragListener songsOnDragListener = (v, event) -> {
        boolean result = true;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // getActivity() is null once the fragment is detached, and instanceof then yields
                // false, so no drawer call is made. Activities that do not implement
                // NavigationDrawerAware are skipped the same way.
                if (getActivity() instanceof NavigationDrawerAware) {
                    ((NavigationDrawerAware) getActivity()).closeNavigationDrawer();
                }
                break;
            case DragEvent.ACTION_DROP:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            default:
                result = false;
                break;
        }
        return result;
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on a fresh start: after recreation the child FragmentManager restores the current
        // child and its back stack itself, and replacing here would throw the restored screen
        // away.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // NOTE: Change the below transaction to change the initial songs view
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.songs_fragment_container, AllSongsFragment.newInstance());
            // This transaction is not added to the back stack, so popBackStack cannot remove the
            // list; it is the bottom screen.
            fragmentTransaction.commit();
        }
    }

    @Subscribe
    public void onSongAllArrangementsSelected(SongAllArrangementsSelectedEvent event) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The arguments are enter, exit, popEnter and popExit. The left pair plays when moving
        // forward and the right pair when this entry is popped. The two other handlers use the
        // same setup.
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right
        );
        fragmentTransaction.replace(
                R.id.songs_fragment_container,
                SongAllArrangementsFragment.newInstance(
                        event.organizationId,
                        event.songId
                )
        );
        // Recording the transaction lets onSongsBackPressedEvent undo it, which restores the
        // previous screen with the pop animations.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Subscribe
    public void onSongArrangementSelected(SongArrangementSelectedEvent event) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right
        );
        fragmentTransaction.replace(
                R.id.songs_fragment_container,
                SongArrangementFragment.newInstance(
                        event.songId,
                        event.arrangementId,
                        event.arrangementName
                )
        );
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Subscribe
    public void onSongSelected(SongSelectedEvent event) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_left,
                R.anim.slide_in_right,
                R.anim.slide_out_right
        );
        fragmentTransaction.replace(
                R.id.songs_fragment_container,
                SongFragment.newInstance(event.orgId, event.songId, event.songTitle)
        );
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Subscribe
    public void onSongsBackPressedEvent(SongsBackPressedEvent event) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // popBackStack is queued rather than run at once. When the stack is empty, with only the
        // initial list showing, it does nothing.
        fragmentManager.popBackStack();
    }
}
