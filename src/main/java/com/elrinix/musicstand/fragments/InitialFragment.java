package com.elrinix.musicstand.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.interfaces.LoginInterface;
import com.elrinix.musicstand.activities.interfaces.NavigationDrawerAware;
import com.elrinix.pco.api.ApiUtils;

/**
 * Screen shown when no plan is open. Logged out, it offers a login; logged in, it points to the
 * menu where plans and songs are chosen.
 */
public class InitialFragment extends Fragment {

    private TextView message;
    private Button action;

    public static InitialFragment newInstance() {
        return new InitialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.initial_fragment, container, false);
        message = view.findViewById(R.id.initial_message);
        action = view.findViewById(R.id.initial_action);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, since login and logout happen in other screens.
        if (ApiUtils.getInstance().loggedIn(requireContext())) {
            message.setText(R.string.initial_logged_in_message);
            action.setText(R.string.initial_open_menu_text);
            action.setOnClickListener(v -> {
                if (getActivity() instanceof NavigationDrawerAware) {
                    ((NavigationDrawerAware) getActivity()).openNavigationDrawer();
                }
            });
        } else {
            message.setText(R.string.initial_logged_out_message);
            action.setText(R.string.pco_login_text);
            action.setOnClickListener(v -> {
                if (getActivity() instanceof LoginInterface) {
                    ((LoginInterface) getActivity()).login(null);
                }
            });
        }
    }
}
