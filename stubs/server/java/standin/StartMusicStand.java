package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.activities.PlanningCenterMusicStandActivity;
import com.elrinix.musicstand.audioplayer.exoplayer.ExoPlayerAudioPlayerService;
import com.elrinix.musicstand.loaders.InitializationLoader;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.StandInServerTest;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric as Android starts it from the launcher, against this stand-in
 * server, signed in as the seed's Maria Keller (her token and what the sign-in loads), and prints
 * the texts the screen shows, then those shown after a tap on "Open menu". Run with
 * -Dtest=StartMusicStand (see the README).
 */
public class StartMusicStand extends StandInServerTest {

    @Test
    public void start() throws Exception {
        new InitializationLoader(context, ApiFactory.getInstance().createOrganizationApi(), ApiFactory.getInstance().createPeopleApi(),
                OrganizationDataHelperFactory.getInstance().createOrganizationDataHelper(),
                PeopleDataHelperFactory.getInstance().createPeopleDataHelper()).loadInBackground();

        // the host's part: the audio service's binder, and the network's sticky broadcast
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ExoPlayerAudioPlayerService.class),
                Robolectric.buildService(ExoPlayerAudioPlayerService.class).create().get().onBind(null));
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(PlanningCenterMusicStandActivity.class, launcher).setup().get();
        for (int i = 0; i < 3; i++) {
            awaitBackgroundWork();
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity.getWindow().getDecorView());

        System.out.println("-- after a tap on \"Open menu\":");
        activity.findViewById(R.id.initial_action).performClick();
        // the host's part: the display's frames, which run the drawer's slide
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        print(activity.getWindow().getDecorView());
    }

    /** Prints each shown text view that holds text, as "id: text" */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
