/*
 * Hosts a PageReorderFragment for the attachment passed in the intent extras under "attachment".
 * It picks the dark or light theme from a shared preference and locks to portrait on devices whose
 * resources say portrait only. The fragment is added only on first creation.
 */
package com.elrinix.musicstand.pageview.pdfoptions;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.musicstand.activities.BaseMusicStandActivity;
import com.elrinix.pco.models.Attachment;

public class PageReorderActivity extends BaseMusicStandActivity {

	private String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Dark mode is used when the preference has never been set.
		boolean darkModeSelected = defaultSharedPrefs.getBoolean("com.elrinix.musicstand.application.DARK_MODE", true);

		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		if (darkModeSelected) {
			setTheme(com.elrinix.musicstand.R.style.MusicStandStyleDark);
		} else {
			setTheme(com.elrinix.musicstand.R.style.MusicStandStyle);
		}

		super.onCreate(savedInstanceState);

		boolean isPortraitOnly = getResources().getBoolean(com.elrinix.musicstand.R.bool.portrait_only);
		if (isPortraitOnly) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		setContentView(com.elrinix.musicstand.R.layout.page_reorder);

		Bundle extras = getIntent().getExtras();
		Attachment attachment = extras.getParcelable("attachment");

		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(com.elrinix.musicstand.R.id.pageReorderContainer, PageReorderFragment.newInstance(attachment));
			ft.commit();
		}


        // Removes the window's background drawable, so only the layout's own views are drawn
        // behind the content.
        getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
