/*
 * Drives the notification tab of HomeActivity while signed in as Ada, with a ServerRule whose
 * ServerStore seeds accounts, snaps and notifications. Each test creates its data through the
 * store, or through server.call acting as another user. openTab then clicks the fourth
 * bottom-navigation item, takes the NotificationFragment out of the NavHostFragment tagged "3" and
 * waits, frame by frame, for the expected row count. Results are checked on screen and against
 * serverList, Ada's notifications as the server returns them at that moment. The unread-count test
 * also runs NotificationService by hand and restores its static poll period afterwards.
 */
package com.norvotro.alligator.notification;

import static com.norvotro.alligator.Screens.items;
import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.services.MsgPullManager;
import com.norvotro.alligator.services.NotificationService;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.utils.Setting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The notification tab of the home screen, signed in as Ada, against the server stand-in: what
 * other users do reaches her as notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private ServerStore store;
    private String ada;
    private HomeActivity home;
    private NotificationFragment tab;

    @Before
    public void signIn() {
        store = server.store();
        ada = store.addAccount("ada", "secret", "Ada");
        // addAccount returns the id that later serves as the user argument of server.call and as
        // the target of messages and follows.
        server.signIn(ada);
        // As on a new install (the poll's cursor is the app's, kept from test to test).
        MsgPullManager.instance().updateLastNotificationId(null);
    }

    @Test
    public void aTapReadsAndOpensTheReplyALongPressDeletes() throws Exception {
        String bob = store.addAccount("bob", "secret", "Bob");
        // Bob's message refers to this snap of Ada's through snap_id.
        String snap = store.addSnap(ada, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, "");
        server.call(bob, "POST", "messages", "{\"to\":\"" + ada + "\",\"snap_id\":\"" + snap + "\",\"content\":\"你好\"}");
        // Cy's follow comes after Bob's message, so it is newest and fills row 0, which pushes the
        // message to row 1.
        follow(store.addAccount("cy", "secret", "Cy"));

        RecyclerView rows = openTab(2);
        List<Message> shown = items(rows);
        assertEquals("follow", shown.get(0).getType());
        // Tapping the message row starts QuickReplayActivity with the sender's id inside the
        // send_msg_param JSON. It also marks the message read on the server, which the await polls
        // for at index 1 of the server list.
        Screens.tapRow(rows, 1);
        Intent reply = Screens.lastStarted();
        assertEquals(QuickReplayActivity.class.getName(), reply.getComponent().getClassName());
        assertTrue(reply.getBundleExtra("bundle").getString("send_msg_param").contains("\"id\":\"" + bob + "\""));
        await(() -> serverList().get(1).getAsJsonObject().get("is_read").getAsBoolean());

        // Long-pressing row 0 (the follow) opens a dialog, and choosing the entry removes that
        // row. shown is the adapter's own list, so its size drops without re-reading, while the
        // server's delete is awaited on its own. Only Bob's message is left.
        rows.getChildAt(0).performLongClick();
        Screens.tapInDialog("删除通知");
        assertEquals(1, shown.size());
        await(() -> serverList().size() == 1);
        assertEquals("message", serverList().get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void olderPagesComeAfterTheLastRowAndNewerOnesAboveTheFirst() throws Exception {
        // Twenty text notifications, n1 to n20, with n20 the newest; the first page holds 16 of
        // them, n20 down to n5.
        for (int i = 1; i <= 20; i++) {
            store.notify(ada, text("n" + i));
        }
        RecyclerView rows = openTab(16);
        assertEquals("n20 n5", contents(rows, 0, 15));

        // Scrolled to the end, the list asks for the older ones, then shows that there are no more.
        await(() -> {
            // Position size() is the load-more footer after the last data row. Each await pass
            // scrolls there, draws a frame, and checks whether the footer's end view has become
            // visible.
            rows.scrollToPosition(items(rows).size());
            Screens.frame(home);
            View end = rows.getLayoutManager().findViewByPosition(items(rows).size());
            return end != null && end.findViewById(R.id.load_more_load_end_view).getVisibility() == View.VISIBLE;
        });
        assertEquals(20, items(rows).size());
        assertEquals("n4 n1", contents(rows, 16, 19));

        // Eighteen newer notifications, n21 to n38, are more than one page of 16.
        for (int i = 21; i <= 38; i++) {
            store.notify(ada, text("n" + i));
        }
        // A refresh brings only what is newer than the first row, one page at a time. The first
        // brings n36 down to n21, giving 36 rows with n20 now at index 16. The second brings n37
        // and n38, giving 38.
        tab.recyclerView.setRefreshing(true, true);
        await(() -> items(rows).size() == 36);
        assertEquals("n36 n20", contents(rows, 0, 16));
        tab.recyclerView.setRefreshing(true, true);
        await(() -> items(rows).size() == 38);
        assertEquals("n38 n36", contents(rows, 0, 2));
        // With the server out of reach, the refresh fails and its spinner stops; the rows stay.
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, "http://127.0.0.1:9/");
        tab.recyclerView.setRefreshing(true, true);
        Screens.idle();
        SwipeRefreshLayout pull = tab.recyclerView.findViewById(R.id.ptr_layout);
        await(() -> !pull.isRefreshing());
        // The failed refresh leaves all 38 rows as they were.
        assertEquals(38, items(rows).size());
        // The base URL is pointed back at the server so that later requests reach it again.
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, server.baseUrl());
    }

    @Test
    public void followsWhileUnreadBecomeOneNotificationOfTheirUsers() throws Exception {
        // Two follows arriving while Ada has read nothing come back as a single multi_follow row.
        // Its text starts with the newest follower, Cy, and the count 2.
        follow(store.addAccount("bob", "secret", "Bob"));
        follow(store.addAccount("cy", "secret", "Cy"));

        RecyclerView rows = openTab(1);
        Message follows = (Message) items(rows).get(0);
        assertEquals("multi_follow", follows.getType());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.item_text)).getText().toString().startsWith("Cy 等 2 人关注了你"));
        Screens.tapRow(rows, 0);
        // The intent the tap started is replayed into a real FollowedActivity, whose list loads
        // both followers, newest first.
        FollowedActivity users = Robolectric.buildActivity(FollowedActivity.class, Screens.lastStarted()).setup().get();
        RecyclerView list = users.recyclerViewFollow.getRecyclerView();
        await(() -> items(list).size() == 2);
        assertEquals("Cy", ((User) items(list).get(0)).getNickname());
        assertEquals("Bob", ((User) items(list).get(1)).getNickname());

        // Read now (the tap), so the next follow is a notification of its own.
        follow(store.addAccount("dan", "secret", "Dan"));
        tab.recyclerView.setRefreshing(true, true);
        // The refresh adds one row above the merged one, giving 2.
        await(() -> items(rows).size() == 2);
        assertEquals("follow", ((Message) items(rows).get(0)).getType());
        assertEquals("multi_follow", ((Message) items(rows).get(1)).getType());
    }

    @Test
    public void theUnreadCountShowsOnTheTabAndAsTheNewMessageTipWhileTheTabIsOpen() throws Exception {
        // Shortens the service's static poll wait to 100 so the badge can change within the
        // awaits; the finally block puts SHORT_PERIOD back, because later tests share the field.
        NotificationService.WAIT_PERIOD = 100;
        store.notify(ada, text("n1"));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeActivity's setup asks for NotificationService, and Robolectric only records that
        // request, so the recorded intent is used to build and create the service here.
        ServiceController<NotificationService> poll = Robolectric.buildService(NotificationService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        try {
            // The fourth bottom-navigation item is the notification tab, and its new_msg_tips view
            // is the unread badge counting n1.
            TextView badge = ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(3).findViewById(R.id.new_msg_tips);
            await(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));

            RecyclerView rows = openTab(1);
            // Opening the tab hides the badge; from now on, new notifications show up as the tab's
            // own tip instead.
            assertEquals(View.GONE, badge.getVisibility());
            store.notify(ada, text("n2"));
            await(() -> tab.new_msg_tips.getVisibility() == View.VISIBLE);
            // (The count of the poll that comes first: one that left before the list's cursor moved counts both.)
            assertTrue(tab.new_msg_tips.getText().toString().matches("[12] 条新通知"));
            // Clicking the tip loads the new notification into the list, giving 2 rows.
            tab.new_msg_tips.performClick();
            await(() -> items(rows).size() == 2);

            // Leaving the tab reads them all.
            ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(4).performClick();
            // Switching to the fifth tab marks every notification read, first in the list's own
            // messages and then on the server, where no entry may keep is_read false.
            await(() -> ((Message) items(rows).get(0)).isIsRead());
            assertFalse(serverList().toString().contains("\"is_read\":false"));
        } finally {
            // Destroyed in finally, so the polling service ends even when an assertion fails.
            poll.destroy();
            NotificationService.WAIT_PERIOD = NotificationService.SHORT_PERIOD;
        }
    }

    /** Opens the notification tab (on a new home screen unless one is open); returns its list once it has this many rows. */
    private RecyclerView openTab(int rows) throws InterruptedException {
        // Reuses home when the test has already built it, as the unread-count test does before it
        // starts the service.
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(3).performClick();
        Screens.idle();
        // The NavHostFragment tags match the item index, "3" for the fourth item; the visible
        // NotificationFragment is that host's primary navigation child.
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentByTag("3");
        tab = (NotificationFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        RecyclerView list = tab.recyclerView.getRecyclerView();
        await(() -> {
            Screens.frame(home);
            // Both conditions must hold, the adapter count and at least one row view, so callers
            // can read getChildAt(0) straight away.
            return items(list).size() == rows && list.getChildCount() > 0;
        });
        return list;
    }

    /** The contents of two rows, as "first last". */
    private static String contents(RecyclerView rows, int first, int last) {
        List<Message> shown = items(rows);
        // On rows n20 down to n5, contents(rows, 0, 15) gives "n20 n5".
        return shown.get(first).getContent() + " " + shown.get(last).getContent();
    }

    /** Ada's notifications as the server lists them now (the newest 16). */
    private JsonArray serverList() {
        // Each call is a new request as Ada, so awaits over it see the server's current state.
        return server.call(ada, "GET", "notifications", null).getAsJsonArray("data");
    }

    /** The user follows Ada, from the user's own phone. */
    private void follow(String user) {
        // Sent as the follower, so the follow notification the server creates goes to Ada.
        server.call(user, "POST", "follow/user", "{\"action\":\"follow\",\"user_id\":\"" + ada + "\"}");
    }

    private static JsonObject text(String content) {
        JsonObject notification = new JsonObject();
        notification.addProperty("type", "default");
        notification.addProperty("content", content);
        // ctime is in whole seconds since the epoch, taken when the notification object is built.
        notification.addProperty("ctime", System.currentTimeMillis() / 1000);
        return notification;
    }
}
