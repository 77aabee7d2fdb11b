/*
 * Builds the notification list by hand from four JSON messages of different types, decorates each
 * one, binds them through a NotificationAdapter into a linear ListScreen, then checks each row's
 * text, its type-specific layout and what a click on it starts. The helper tap clicks a row and
 * reads the next activity Robolectric recorded as started. It returns the component class name for
 * an explicit intent or the data string otherwise, so one string comparison covers both kinds of
 * target.
 */
package com.norvotro.alligator.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.ListScreen;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The notification list as NotificationFragment joins it: the NotificationAdapter in
 * an AlligatorRecyclerView, fed messages as the server sends them and decorated as
 * NotificationViewModel does. Each message type has its own provider, which draws its row and
 * handles a tap on it (tap gives what it opens: a screen's class or the address viewed).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    private final ListScreen screen = ListScreen.linear();

    private String tap(int row) {
        screen.row(row).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString();
    }

    @Test
    public void eachMessageTypeHasItsOwnRow() {
        List<Message> messages = JsonUtil.getInstance().fromJson("["
                + "{'id':'n1','type':'stat','content':'5 views','goto':'https://stat.example/n1'},"
                + "{'id':'n2','type':'multi_follow','content':'2 followers','from_users':[{'id':'u1'},{'id':'u2'}]},"
                + "{'id':'n3','type':'message','content':'hello','from_users':[{'id':'u3'}]},"
                + "{'id':'n4','type':'default','content':'trending','goto':'alligator://hashtag/h4'}]",
                new TypeToken<List<Message>>() { }.getType());
        for (Message message : messages) {
            // Each message is decorated before the adapter sees it; the checks below expect every
            // row text to be its content followed by a space and more text.
            message.decorateContent();
        }
        NotificationAdapter adapter = new NotificationAdapter();
        screen.view.setAdapter(adapter);
        adapter.setNewData(messages);
        // Rows are read only after this layout pass, so row(i) has bound views to search.
        screen.layout();

        String[] contents = {"5 views", "2 followers", "hello", "trending"};
        for (int row = 0; row < contents.length; row++) {
            String text = ((TextView) screen.row(row).findViewById(R.id.item_text)).getText().toString();
            // The row text doubles as the failure message, so a mismatch shows what the row
            // actually said.
            assertTrue(text, text.startsWith(contents[row] + " "));
        }
        assertNotNull("the statistics layout", screen.row(0).findViewById(R.id.item_snap_cover_one));
        assertNotNull("the follow layout", screen.row(1).findViewById(R.id.item_btn_follow));

        assertEquals("https://stat.example/n1", tap(0));
        assertEquals(FollowedActivity.class.getName(), tap(1));
        assertEquals("com.norvotro.alligator.ui.QuickReplayActivity", tap(2));
        assertEquals("com.norvotro.alligator.hashtag.HashTagDetailActivity", tap(3));
    }
}
