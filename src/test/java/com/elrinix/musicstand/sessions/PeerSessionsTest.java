package com.elrinix.musicstand.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.musicstand.R;
import com.elrinix.musicstand.pageview.PageStateHandler;
import com.elrinix.musicstand.pageview.PageViewActivity;
import com.elrinix.musicstand.plans.PlanScreensTest;
import com.elrinix.musicstand.sessions.pusher.PusherPresenceEventData;
import com.elrinix.musicstand.sessions.pusher.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.client.AuthorizationFailureException;
import com.pusher.client.Authorizer;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Peer sessions from the Sessions tab between two devices of the same organisation, against the
 * stand-in web API and push service. The app under test is Maria's device; the app can't run twice
 * in one JVM (its session manager, event bus and device id are process-wide), so Nina's device is
 * a Peer.
 */
public class PeerSessionsTest extends PlanScreensTest {

    private static final String MARIA_DEVICE = "a1b2c3d4e5f60718", NINA_DEVICE = "0f1e2d3c4b5a6978";
    private static final List<String> IDLE = List.of("Share page turns with other devices.", "Start a session", "Join a session");

    private final Gson gson = new Gson();
    private Peer nina;
    private ActivityController<PageViewActivity> pageView;
    private RecyclerView pager;

    /** The device's id, which a session takes as its peer id */
    @Before
    public void deviceId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, MARIA_DEVICE);
    }

    /** Both devices leave, as their processes would end: the app's session outlives a test otherwise */
    @After
    public void leave() throws InterruptedException {
        if (pageView != null && started.remove(pageView)) {
            pageView.pause().stop().destroy();
            started.get(0).resume();
        }
        P2PSessionManagerFactory.getInstance().getSessionManager().closeSession();
        if (nina != null) {
            nina.pusher.disconnect();
            nina.publicPusher.disconnect();
        }
        waitUntil(() -> finished("com.elrinix.musicstand.sessions.pusher.SESSIONS_WORK"));
    }

    @Test
    public void leaderStartsASessionAndWhatItDoesReachesTheFollower() throws Exception {
        startApp("tok-maria");
        openPlanFromSchedule();
        openSessionsTab();
        tap("Start a session");
        assertShows(List.of("Session started on Maria's Device", "End session"), R.id.side_menu_sessions_container);

        nina = new Peer(false);
        waitUntil(() -> nina.names(nina.org, true).equals(List.of("Maria's Device")));
        nina.join(nina.leader());
        List<String> withNina = List.of("Session started on Maria's Device", "Nina's Device", "Control", "End session");
        assertShows(withNina, R.id.side_menu_sessions_container);
        // the leader hands a joining follower its plan
        waitUntil(() -> nina.commands().equals(List.of("load_plan")));

        // opens an item, turns its page, closes it, refreshes the plan and moves to the next one
        activity.onBackPressed();
        frames(60);
        tap("Amazing Grace");
        openPageView();
        turnPage();
        doubleTap();
        pageViewClosed();
        chooseMenuItem(R.id.plan_detail_refresh);
        awaitPlanWork();
        tap("Next");
        awaitPlanWork();
        // (the page view tells the page it opens on)
        List<String> done = List.of("load_plan", "pick_plan_item", "goto_page", "goto_page", "close_pdf_view", "refresh_plan", "load_plan");
        waitUntil(() -> nina.commands().equals(done));
        P2PCommand nextPlan = nina.received.get(6);
        assertEquals(List.of(4003, SERVICE_TYPE, ORGANIZATION, "Grace Chapel"), List.of(((Number) nextPlan.getAttribute("plan_id")).intValue(),
                ((Number) nextPlan.getAttribute("service_type_id")).intValue(), ((Number) nextPlan.getAttribute("org_id")).intValue(), nextPlan.getAttribute("org_name")));
        assertEquals(List.of(1, 1), List.of(((Number) nina.received.get(1).getAttribute("item_index")).intValue(),
                ((Number) nina.received.get(3).getAttribute("page")).intValue()));
        // the same went through the web API's live_updates to the public session channel
        waitUntil(() -> nina.publicCommands.equals(List.of(111, 223, 224, 224, 226, 225, 111)));

        // the follower given control leads the leader's screen
        openSideMenu();
        find("Control").performClick();
        waitUntil(() -> nina.commands().size() == 8);
        assertEquals(List.of("server_alt_peer_id", NINA_DEVICE), List.of(nina.commands().get(7), nina.received.get(7).getAttribute("server_alt_peer_id")));
        nina.send("load_plan", "plan_id", PLAN, "service_type_id", SERVICE_TYPE, "org_id", ORGANIZATION, "legacy_org_id", ORGANIZATION, "org_name", "Grace Chapel");
        awaitPlanWork();
        assertShows(List.of("Previous", attribute("Plan", PLAN, "dates"), "Next", "Pre-Service", "Amazing Grace", "G", "4:00",
                "Lead Sheet", "Welcome", "3:00", "Greeting and announcements", "Be Thou My Vision", "D", "5:00", "Add song"), R.id.mainContainer);

        // her connection is lost: she leaves the list, then her client reconnects and she is back, without control
        openSideMenu();
        server.cutPushConnections(NINA_DEVICE);
        assertShows(List.of("Session started on Maria's Device", "End session"), R.id.side_menu_sessions_container);
        assertShows(withNina, R.id.side_menu_sessions_container);
        assertFalse(((CheckBox) find("Control")).isChecked());

        tap("End session");
        assertShows(IDLE, R.id.side_menu_sessions_container);
        waitUntil(() -> nina.commands().contains("session_closing") && nina.names(nina.org, true).isEmpty());
    }

    @Test
    public void followerJoinsAndItsScreensFollowTheLeader() throws Exception {
        nina = new Peer(true);
        startApp("tok-maria");
        openPlanFromSchedule();
        openSessionsTab();
        tap("Join a session");
        assertShows(List.of("Nina's Device", "Cancel"), R.id.side_menu_sessions_container);
        tapRow("Nina's Device");
        List<String> connected = List.of("Connected to Nina's Device", "Leave session");
        assertShows(connected, R.id.side_menu_sessions_container);
        waitUntil(() -> nina.names(nina.plan, false).equals(List.of("Maria's Device")));

        nina.send("load_plan", "plan_id", 4003, "service_type_id", SERVICE_TYPE, "org_id", ORGANIZATION, "legacy_org_id", ORGANIZATION, "org_name", "Grace Chapel");
        awaitPlanWork();
        assertShows(List.of("Previous", attribute("Plan", 4003, "dates"), "Amazing Grace", "A", "4:00", "Add song"), R.id.mainContainer);
        nina.send("load_plan", "plan_id", PLAN, "service_type_id", SERVICE_TYPE, "org_id", ORGANIZATION, "legacy_org_id", ORGANIZATION, "org_name", "Grace Chapel");
        awaitPlanWork();
        // shows the item's page, goes to the next page, refreshes the plan and closes the pages
        nina.send("show_page", "page", 0, "item_index", 1);
        openPageView();
        nina.send("goto_page", "page", 1);
        waitUntil(() -> ((PageStateHandler) pager).getCurrentPage() == 1);
        int fetches = server.requestCount("/services/v2/service_types/3101/plans/4002/items");
        nina.send("refresh_plan", "refresh_type", 0);
        waitUntil(() -> server.requestCount("/services/v2/service_types/3101/plans/4002/items") == fetches + 1);
        nina.send("close_pdf_view");
        pageViewClosed();
        nina.send("pick_plan_item", "item_index", 1);
        openPageView();

        // given control by the leader, the follower's page view shows it sends, and its page turns and closing reach the leader
        View receiving = pageView.get().findViewById(R.id.sessions_active_receive_indicator);
        View sending = pageView.get().findViewById(R.id.sessions_active_send_indicator);
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(receiving.getVisibility(), sending.getVisibility()));
        nina.send("server_alt_peer_id", "server_alt_peer_id", MARIA_DEVICE);
        waitUntil(() -> receiving.getVisibility() == View.GONE && sending.getVisibility() == View.VISIBLE);
        turnPage();
        doubleTap();
        pageViewClosed();
        waitUntil(() -> nina.commands().equals(List.of("goto_page", "close_pdf_view")));

        // her connection is lost and comes back; the leader sees her leave and return
        server.cutPushConnections(MARIA_DEVICE);
        waitUntil(() -> nina.names(nina.plan, false).isEmpty());
        waitUntil(() -> nina.names(nina.plan, false).equals(List.of("Maria's Device")));
        openSideMenu();
        assertShows(connected, R.id.side_menu_sessions_container);

        tap("Leave session");
        assertShows(IDLE, R.id.side_menu_sessions_container);
        // (her device has left both of its channels before she joins again)
        waitUntil(() -> nina.names(nina.plan, false).isEmpty() && !P2PSessionManagerFactory.getInstance().getSessionManager().sessionActive());
        // joined again, she follows the leader's closing of the session
        tap("Join a session");
        tapRow("Nina's Device");
        waitUntil(() -> nina.names(nina.plan, false).equals(List.of("Maria's Device")));
        nina.send("session_closing");
        assertShows(IDLE, R.id.side_menu_sessions_container);
    }

    private void openSessionsTab() throws InterruptedException {
        openSideMenu();
        View tab = find("Sessions");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        frames(30);
    }

    /** Taps the row of a list that shows this text */
    private void tapRow(String text) {
        View row = find(text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The page view the plan screen starts, over the plan screen, which pauses as on a device */
    private void openPageView() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // (what else the app started, its what's-new screen, is passed over)
        waitUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null
                && intent[0].getComponent().getClassName().equals(PageViewActivity.class.getName()));
        started.get(0).pause();
        pageView = Robolectric.buildActivity(PageViewActivity.class, intent[0]).setup();
        started.add(pageView);
        pager = pageView.get().findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter().getItemCount() == 2 && pager.getChildCount() > 0);
        settle();
    }

    /** The page view has closed itself and the plan screen is back */
    private void pageViewClosed() throws InterruptedException {
        waitUntil(() -> pageView.get().isFinishing());
        started.remove(pageView);
        pageView.pause().stop().destroy();
        started.get(0).resume();
        awaitPlanWork();
    }

    /** A tap at the page view's right edge, taken as a single tap once the double-tap time has passed: the page turns */
    private void turnPage() {
        touch(310);
        settle();
    }

    /** Two quick taps in the page view's middle, which close it */
    private void doubleTap() {
        touch(160);
        touch(160);
    }

    /** Lets a second of main-thread time pass */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void touch(float x) {
        long down = SystemClock.uptimeMillis();
        View screen = pageView.get().getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, 500, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Nina's device, signed in to the same organisation, in a session as another copy of the app
     * takes part: through the same client library and push service, with the app's own messages
     * (SessionInfo, UserInfo, P2PCommand, PusherPresenceEventData) on its presence channels, which
     * the web API stand-in's pusher_channel_auth authorises for her as the app's
     * PusherPresenceAuthorizer asks; a follower also listens on the public session channel as the
     * app's public sessions do.
     */
    private final class Peer implements Authorizer, PresenceChannelEventListener {
        final SessionInfo me = new SessionInfo();
        final boolean leads;
        final Pusher pusher, publicPusher = new Pusher("YOUR_PUSHER_APP_KEY");
        final PresenceChannel org;
        PresenceChannel plan;
        final List<P2PCommand> received = new CopyOnWriteArrayList<>();
        final List<Integer> publicCommands = new CopyOnWriteArrayList<>();

        Peer(boolean leads) throws InterruptedException {
            this.leads = leads;
            me.setDeviceOS("Android");
            me.setConnectionType("PusherPresence");
            me.setName("Nina's Device");
            me.setPeerId(NINA_DEVICE);
            me.setUUID(NINA_DEVICE);
            me.setOrgId(ORGANIZATION);
            me.setPlanId(PLAN);
            pusher = new Pusher("YOUR_PUSHER_PRODUCTION_APP_KEY", new PusherOptions().setCluster("us2").setEncrypted(true).setAuthorizer(this));
            pusher.connect();
            org = pusher.subscribePresence("presence-music_stand_org_" + ORGANIZATION, this);
            if (leads) {
                join(me);
            }
        }

        /** Joins the plan channel of this leader's session */
        void join(SessionInfo leader) throws InterruptedException {
            if (!leads) {
                publicPusher.connect();
                Channel channel = publicPusher.subscribe(String.format("music_stand_org_%s_plan_%s_uuid_%s", ORGANIZATION, leader.getPlanId(), leader.getUUID()), new ChannelEventListener() {
                    @Override
                    public void onEvent(PusherEvent event) {
                        publicCommands.add(((Number) gson.fromJson(event.getData(), SessionInfo.class).getCommand()[0]).intValue());
                    }

                    @Override
                    public void onSubscriptionSucceeded(String channelName) {
                    }
                }, "P2PCommand");
                waitUntil(channel::isSubscribed);
            }
            plan = pusher.subscribePresence(String.format("presence-music_stand_org_%s_plan_%s_uuid_%s", ORGANIZATION, leader.getPlanId(), leader.getUUID()),
                    this, "client-P2PCommand");
        }

        /** The names of the channel's other members that lead, or that follow */
        List<String> names(PresenceChannel channel, boolean leaders) {
            List<String> names = new ArrayList<>();
            for (User user : channel == null || !channel.isSubscribed() ? Set.<User>of() : channel.getUsers()) {
                UserInfo info = gson.fromJson(user.getInfo(), UserInfo.class);
                if (info.isServer() == leaders && !user.getId().equals(NINA_DEVICE)) {
                    names.add(info.getSessionInfo().getName());
                }
            }
            return names;
        }

        SessionInfo leader() {
            for (User user : org.getUsers()) {
                UserInfo info = gson.fromJson(user.getInfo(), UserInfo.class);
                if (info.isServer()) {
                    return info.getSessionInfo();
                }
            }
            return null;
        }

        void send(String command, Object... attributes) {
            P2PCommand c = new P2PCommand(command);
            for (int i = 0; i < attributes.length; i += 2) {
                c.setAttribute((String) attributes[i], attributes[i + 1]);
            }
            c.setMessageId("Android:" + NINA_DEVICE + ":" + System.nanoTime());
            PusherPresenceEventData data = new PusherPresenceEventData();
            data.setSessionInfo(me);
            data.setP2PCommand(c);
            plan.trigger("client-P2PCommand", gson.toJson(data));
        }

        List<String> commands() {
            List<String> names = new ArrayList<>();
            for (P2PCommand c : received) {
                names.add(c.getCommand());
            }
            return names;
        }

        @Override
        public String authorize(String channelName, String socketId) {
            UserInfo info = new UserInfo();
            info.setServer(leads);
            info.setSessionInfo(me);
            JsonObject attributes = new JsonObject();
            attributes.addProperty("channel_name", channelName);
            attributes.addProperty("socket_id", socketId);
            attributes.addProperty("app_name", "music_stand");
            attributes.addProperty("user_id", NINA_DEVICE);
            attributes.add("user_info", gson.toJsonTree(info));
            Request request = new Request.Builder().url("https://api.app.example/services/v2/people/2002/pusher_channel_auth")
                    .header("Authorization", "Bearer tok-nina")
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"data\":{\"attributes\":" + attributes + "}}")).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data").get("attributes").toString();
            } catch (IOException e) {
                throw new AuthorizationFailureException(e);
            }
        }

        @Override
        public void onEvent(PusherEvent event) {
            received.add(gson.fromJson(event.getData(), PusherPresenceEventData.class).getP2PCommand());
        }

        @Override
        public void onUsersInformationReceived(String channelName, Set<User> users) {
        }

        @Override
        public void userSubscribed(String channelName, User user) {
        }

        @Override
        public void userUnsubscribed(String channelName, User user) {
        }

        @Override
        public void onAuthenticationFailure(String message, Exception e) {
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
        }
    }
}
