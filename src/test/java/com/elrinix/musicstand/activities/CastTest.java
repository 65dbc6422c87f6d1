/*
 * Launches the main screen and waits for its background work. It then adds a MediaRouteProvider
 * that publishes one Cast route for the app's Cast id, clicks the MediaRouteButton and picks that
 * device in the chooser dialog. Finally it checks the refusal dialog, that the selected route is
 * still the phone's own, and that the presentation service was never started. castDevice builds
 * the route, find searches view trees by type, and settle runs the main looper's delayed work
 * between steps.
 */
package com.elrinix.musicstand.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.services.PageViewPresentationService;
import com.elrinix.pco.api.StandInServerTest;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Casting the music stand from the main screen's Cast button. The host has no Cast devices on its
 * network, so the test publishes one as the system's Cast discovery would. On Android S and later
 * (the SDK here is 35) the app refuses with its dialog instead of starting the presentation.
 */
public class CastTest extends StandInServerTest {

    @Test
    public void choosingACastDeviceShowsThatCastingIsNotSupported() throws Exception {
        ActivityController<PlanningCenterMusicStandActivity> app = launch();
        PlanningCenterMusicStandActivity activity = app.get();
        awaitBackgroundWork();
        // The provider must be added before the button is clicked, so that the router already
        // lists its route when the chooser opens.
        MediaRouter.getInstance(context).addProvider(castDevice(activity.getString(R.string.app_id)));
        // Lets the router handle the new provider's descriptor on the main thread.
        settle();

        find(activity.getWindow().getDecorView(), MediaRouteButton.class).performClick();
        settle();
        // The chooser dialog's list is found by type rather than by id, by searching its whole
        // window.
        ListView devices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("Living Room TV", ((TextView) find(devices.getChildAt(0), TextView.class)).getText().toString());
        // Position 0 is the only published device.
        devices.performItemClick(devices.getChildAt(0), 0, devices.getItemIdAtPosition(0));
        settle();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Casting not supported", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("This device cannot cast the music stand.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Choosing the device did not leave the Cast route selected; the router is still on the
        // local route.
        assertEquals("Phone", MediaRouter.getInstance(context).getSelectedRoute().getName());
        // Each getNextStartedService call takes one recorded start off the queue, so this loop
        // checks every service start since launch.
        for (Intent started; (started = shadowOf((Application) context).getNextStartedService()) != null; ) {
            assertNotEquals(PageViewPresentationService.class.getName(), started.getComponent().getClassName());
        }
        // Ends the activity in lifecycle order, as Android would, before the test finishes.
        app.pause().stop().destroy();
    }

    /** A Cast receiver for the app's Cast app id, as Cast discovery publishes it */
    private MediaRouteProvider castDevice(String appId) {
        // ReflectionHelpers looks up the constructor by these exact parameter types in this order,
        // so any type or order mismatch fails at run time. The id "tv-1" and name "Living Room TV"
        // match the route published below.
        CastDevice tv = ReflectionHelpers.callConstructor(CastDevice.class,
                ClassParameter.from(String.class, "tv-1"), ClassParameter.from(String.class, "192.168.1.20"),
                ClassParameter.from(String.class, "Living Room TV"), ClassParameter.from(String.class, "TV"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(int.class, 8009),
                ClassParameter.from(List.class, new ArrayList<>()), ClassParameter.from(int.class, CastDevice.CAPABILITY_VIDEO_OUT),
                ClassParameter.from(int.class, -1), ClassParameter.from(String.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null), ClassParameter.from(byte[].class, null),
                ClassParameter.from(String.class, null));
        Bundle extras = new Bundle();
        // putInBundle writes the device into the route's extras, so code reading the selected
        // route can rebuild the CastDevice from them.
        tv.putInBundle(extras);
        IntentFilter cast = new IntentFilter();
        // categoryForCast turns the app id into the control category that a Cast route for that
        // app advertises.
        cast.addCategory(CastMediaControlIntent.categoryForCast(appId));
        // The route controller overrides nothing, so selecting the route sends no commands
        // anywhere.
        MediaRouteProvider provider = new MediaRouteProvider(context) {
            @Override
            public RouteController onCreateRouteController(String routeId) {
                return new RouteController() {
                };
            }
        };
        // setDescriptor publishes one remote-playback route carrying the Cast category and the
        // device extras; the router learns of routes only from this descriptor.
        provider.setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(new MediaRouteDescriptor.Builder("tv-1", "Living Room TV")
                .addControlFilter(cast).setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).setExtras(extras).build()).build());
        return provider;
    }

    /**
     * Depth-first search in preorder that returns the first view of the type, which may be the
     * starting view itself. It returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test is part of the loop condition, so a leaf view never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void settle() {
        // 20 steps of 50 ms move the clock 1 s in total. Tasks posted with a delay run in the step
        // where they fall due, along with anything they post in turn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
