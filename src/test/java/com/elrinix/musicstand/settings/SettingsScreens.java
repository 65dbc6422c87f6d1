package com.elrinix.musicstand.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.elrinix.pco.api.StandInServerTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * What the settings screen tests do as a user: open the settings and the screens its entries
 * start, tap list rows, action-mode and menu items and dialog buttons, and wait for the lists to
 * reload.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SettingsFragment openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the settings entry with this title and starts what its intent names; returns the screen's fragment */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F openFromSettings(String title) throws Exception {
        SettingsFragment settings = openSettings();
        withTitle(settings.getPreferenceScreen(), title).performClick();
        Intent intent = shadowOf(settings.requireActivity()).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return (F) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static Preference withTitle(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            Preference found = title.contentEquals(String.valueOf(p.getTitle())) ? p
                    : p instanceof PreferenceGroup ? withTitle((PreferenceGroup) p, title) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until done holds, at most 15 s */
    static void await(Supplier<String> what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        for (idle(); !done.getAsBoolean(); idle()) {
            assertTrue("waited 15 s for " + what.get(), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Waits for the list to show count rows, then returns it */
    static ListView rows(ListFragment list, int count) throws InterruptedException {
        await(() -> count + " rows, not " + (list.getListAdapter() == null ? "none" : list.getListAdapter().getCount()), () -> list.getListAdapter() != null && list.getListAdapter().getCount() == count);
        return list.getListView();
    }

    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Presses the item with this title in the bar of the action mode the screen started */
    static void pressActionModeItem(Activity activity, String title) {
        View item = StandInServerTest.findShown(activity.getWindow().getDecorView(), title);
        assertNotNull("no action mode item " + title, item);
        item.performClick();
        idle();
    }

    /** Presses a button of the dialog on screen, after checking its title */
    static void confirm(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }
}
