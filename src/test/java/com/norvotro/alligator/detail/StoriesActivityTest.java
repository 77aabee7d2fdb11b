/*
 * Robolectric tests of the story viewer that open screens through the Screens helpers, touch the
 * pager at fractions of its width and height, and check the viewer and the server's store. The
 * rule chain starts the server before the FollowedStory fixture, whose ids (given.bob, given.ada,
 * given.photo, given.video) the tests use to find stories, snaps and messages. Each test calls
 * open first, which sets the viewer and pager fields used by tap, drag and showsThePhoto. The
 * store is read with the static helpers story and messagesAbout, and each asynchronous result is
 * polled with settleUntil or await.
 */
package com.norvotro.alligator.detail;

import static com.norvotro.alligator.Screens.items;
import static com.norvotro.alligator.server.ServerRule.await;
import static com.norvotro.alligator.server.ServerRule.messagesAbout;
import static com.norvotro.alligator.server.ServerRule.story;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.framework.story.image.StorySnapImageView;
import com.norvotro.alligator.framework.story.listener.ViewController;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.newfeed.FollowedStory;
import com.norvotro.alligator.newfeed.HomeFeedTest;
import com.norvotro.alligator.profile.detail.ProfileDetailActivity;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;


/**
 * The story viewer (detail.StoriesActivity, and ProfileDetailActivity from a timeline row) as ada
 * sees bob's story: his photo snap (captioned) and then his video snap.
 */
@RunWith(RobolectricTestRunner.class)
public class StoriesActivityTest {

    public final ServerRule server = new ServerRule();

    /**
     * Receives the server so that it can add its accounts and snaps to that server's store.
     */
    public final FollowedStory given = new FollowedStory(server);

    /**
     * The outer rule wraps the inner one, so the server is running before the fixture adds its
     * data and is still running after the fixture has finished.
     */
    @Rule
    public final RuleChain rules = RuleChain.outerRule(server).around(given);

    private Activity viewer;
    private View pager;

    /**
     * Replaces viewer and pager on every call, so a test can open several screens one after
     * another; afterwards it lets the new screen settle for 500 ms.
     */
    private void open(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        viewer = Screens.open(screen, intent);
        pager = viewer.findViewById(R.id.view_pager);
        Screens.settle(500);
    }

    /** The caption shows on the photo and not on the video. */
    private boolean showsThePhoto() {
        TextView caption = viewer.findViewById(R.id.snap_text_desc);
        // Only the photo snap has this caption, so a visible caption with this text means the
        // photo is on screen.
        return caption.getVisibility() == View.VISIBLE && "早上的湖".equals(caption.getText().toString());
    }

    private void tap(float x) throws InterruptedException {
        // x is a fraction of the pager's width: 0.8 touches the right side and 0.1 the left,
        // always at half the height.
        Screens.touch(pager, pager.getWidth() * x, pager.getHeight() / 2f);
        Screens.settle(300);
    }

    @Test
    public void fromTheStripItPlaysEachSnapReportsItSeenAndFinishesAfterTheLast() throws Exception {
        HomeActivity home = Screens.open(HomeActivity.class, null);
        RecyclerView strip = ((AlligatorRecyclerView) home.findViewById(R.id.top_story_recycler)).getRecyclerView();
        // Waits until the strip holds two items and the holder at position 1 is bound, so it can
        // be clicked.
        await(() -> items(strip).size() == 2 && strip.findViewHolderForAdapterPosition(1) != null);
        // The strip's own Story object is kept so that the test can later check its seen flag
        // changed in place.
        Story shown = (Story) items(strip).get(1);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        open(StoriesActivity.class, Screens.lastStarted());

        assertTrue(showsThePhoto());
        // Once the photo is reported seen, the server moves the story's first-snap offset to 1,
        // the video.
        Screens.settleUntil(() -> story(server.store(), given.bob, given.ada).get("first_snap_offset").getAsInt() == 1);
        assertTrue("the video is still unseen", story(server.store(), given.bob, given.ada).get("has_new").getAsBoolean());
        // A tap on the right moves on to the video.
        tap(0.8f);
        assertFalse(showsThePhoto());
        // Once the video is reported seen too, the server has nothing new left in the story for
        // ada.
        Screens.settleUntil(() -> !story(server.store(), given.bob, given.ada).get("has_new").getAsBoolean());
        assertFalse("the strip's story is seen too", shown.isHas_new());
        // A tap on the right of the last snap finishes the viewer.
        tap(0.8f);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aStoryOpensByItsIdOrByItsShareLinkAtTheSnapTheLinkNames() throws Exception {
        // Opened by id alone, the story starts at its first snap, the photo.
        open(StoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("story_id", given.bob));
        assertTrue(showsThePhoto());

        // A view intent with a share link whose snap parameter names the video opens at the video.
        open(StoriesActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://share.example/story/" + given.bob + "?snap=" + given.video)));
        assertFalse(showsThePhoto());
        tap(0.1f);
        assertTrue("a tap on the left goes back", showsThePhoto());
    }

    @Test
    public void aLongPressHidesTheControlsUntilReleasedAndPullingDownCloses() throws Exception {
        open(StoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("story_id", given.bob));
        View panel = viewer.findViewById(R.id.top_panel);
        long down = SystemClock.uptimeMillis();
        float x = pager.getWidth() * 0.8f;
        float y = pager.getHeight() / 2f;
        // Only a down event is sent; holding it for 800 ms counts as a long press.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Screens.settle(800);
        // During the long press the top panel fades out completely.
        assertEquals(0f, panel.getAlpha(), 0f);
        // The up event is stamped with the current time, so it ends a press that lasted as long as
        // the settle.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(500);
        assertEquals(1f, panel.getAlpha(), 0f);
        assertTrue("a long press moves on to nothing", showsThePhoto());

        // A 400 px drag downwards closes the viewer.
        drag(x, y, y + 400);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aPhotoPausedWhileItLoadsShowsOnlyOnceResumed() throws Exception {
        List<String> told = new ArrayList<>();
        // The image view is built on its own, outside any viewer, and is given a size with layout.
        StorySnapImageView photo = new StorySnapImageView(RuntimeEnvironment.getApplication());
        photo.layout(0, 0, 360, 640);
        // A dynamic proxy records the name of each ViewController method the view calls and
        // returns null.
        photo.setViewController((ViewController) Proxy.newProxyInstance(ViewController.class.getClassLoader(),
                new Class<?>[]{ViewController.class}, (proxy, method, args) -> {
                    told.add(method.getName());
                    return null;
                }));
        // The photo is served from the server's store, so the view loads it over the network.
        photo.setUrl(server.baseUrl() + "media/" + server.store().addMedia(HomeFeedTest.picture(0x1565c0), "png"));
        // Paused straight after start, before the image has had time to load.
        photo.start();
        photo.pause();
        Screens.settleUntil(() -> photo.getDrawable() != null);
        // Gives a further 5.5 s, in which progress started by mistake while paused would be
        // recorded.
        Screens.settle(5500);
        assertFalse("paused: " + told, told.contains("startProgress") || told.contains("showCompletedView"));

        // Resuming is the point at which the loaded photo may start its progress.
        photo.resume();
        assertTrue(told.contains("startProgress"));
    }

    /**
     * Five moves 20 ms apart divide the drag evenly: from 500 to 900 the finger passes 580, 660,
     * 740, 820 and 900, and it lifts at 120 ms.
     */
    private void drag(float x, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * step / 5, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, toY, 0));
        Screens.idle();
    }

    @Test
    public void pullingUpOpensTheQuickReplyWhoseAnswerReachesTheOwnerWithANotification() throws Exception {
        // the first-use guides, which block a pull up, have been seen
        for (String guide : new String[]{"GUIDE_STORY_NEXT", "GUIDE_STORY_PRE", "GUIDE_STORY_SWITCH"}) {
            Setting.getInstance().saveBoolean(guide, true);
        }
        open(StoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("story_id", given.bob));
        // The unread count is read before the reply, so the test can later expect exactly one
        // more.
        int unread = ServerRule.unreadNotifications(server.store(), given.bob);

        // Pulls up from 60% to 10% of the pager's height.
        drag(pager.getWidth() / 2f, pager.getHeight() * 0.6f, pager.getHeight() * 0.1f);
        Intent reply = Screens.lastStarted();
        assertEquals(QuickReplayActivity.class.getName(), reply.getComponent().getClassName());
        // The reply's parameters arrive as JSON inside the bundle extra and name the snap being
        // shown, the photo.
        SendMessageParam param = JsonUtil.getInstance().fromJsonSafe(
                reply.getBundleExtra("bundle").getString("send_msg_param"), SendMessageParam.class);
        assertEquals(given.photo, param.snap_id);
        Activity quick = Screens.open(QuickReplayActivity.class, reply);
        ((EditText) quick.findViewById(R.id.quick_reply_edit)).setText("湖水真蓝");
        quick.findViewById(R.id.quick_reply_send).performClick();

        // Waits until the server has stored exactly one message about the photo.
        Screens.settleUntil(() -> messagesAbout(server.store(), given.photo).size() == 1);
        JsonObject message = messagesAbout(server.store(), given.photo).get(0);
        assertEquals("湖水真蓝", message.get("content").getAsString());
        // The message goes to the snap's owner.
        assertEquals(given.bob, message.getAsJsonObject("to").get("id").getAsString());
        assertEquals(unread + 1, ServerRule.unreadNotifications(server.store(), given.bob));
    }

    @Test
    public void theFollowButtonOfAnUnfollowedAuthorFollowsAtTheServer() throws Exception {
        // A new account that ada does not follow, given one image snap so that it has a story to
        // open.
        String cy = server.store().addAccount("cy", "secret", "Cy");
        server.store().addSnap(cy, Snap.TYPE_IMAGE, HomeFeedTest.picture(0x2e7d32), "png", null, "");
        open(StoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("story_id", cy));
        View follow = viewer.findViewById(R.id.top_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());

        follow.performClick();
        // Polls the profile as ada until it reports that ada follows cy.
        Screens.settleUntil(() -> server.call(given.ada, "GET", "users/profile?user_id=" + cy, null)
                .getAsJsonObject("data").get("is_viewer_followed").getAsBoolean());
    }

    @Test
    public void twoEmojisTappedOneAfterTheOtherBothReachTheAuthor() throws Exception {
        open(StoriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoriesActivity.class).putExtra("story_id", given.bob));
        RecyclerView emojis = viewer.findViewById(R.id.emojo_recycler);
        // The emoji cells at positions 1 and 2.
        TextView first = (TextView) emojis.findViewHolderForAdapterPosition(1).itemView;
        TextView second = (TextView) emojis.findViewHolderForAdapterPosition(2).itemView;
        // quick taps: the second comes before the first one's send is due
        long now = SystemClock.uptimeMillis();
        // Both taps carry the same times and the looper does not run between them.
        for (View emoji : new View[]{first, second}) {
            emoji.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            emoji.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }

        Screens.settleUntil(() -> messagesAbout(server.store(), given.photo).size() == 2);
        String sent = messagesAbout(server.store(), given.photo).toString();
        // Both emojis must arrive, in either order.
        assertTrue(sent, sent.contains(first.getText().toString()) && sent.contains(second.getText().toString()));
    }

    @Test
    public void aTimelineRowOpensTheDetailAtItsSnapAndReportsIt() throws Exception {
        HomeActivity home = Screens.open(HomeActivity.class, null);
        RecyclerView timeline = ((AlligatorRecyclerView) home.findViewById(R.id.timeline_recycler)).getRecyclerView();
        // Waits for two rows and for the holder at position 0 to be bound.
        await(() -> items(timeline).size() == 2 && timeline.findViewHolderForAdapterPosition(0) != null);
        timeline.findViewHolderForAdapterPosition(0).itemView.performClick();
        open(ProfileDetailActivity.class, Screens.lastStarted());

        // A timeline row opens the detail at its own snap, here the video.
        assertFalse("the video, the newest", showsThePhoto());
        // The server counts one view of the video once it is reported.
        Screens.settleUntil(() -> viewsOf(given.video) == 1);
        tap(0.8f);
        assertTrue(showsThePhoto());
        Screens.settleUntil(() -> viewsOf(given.photo) == 1);
    }

    /**
     * Returns -1 when the story has no such snap, so a wait for a count of 1 can never succeed on
     * it.
     */
    private int viewsOf(String snap) {
        for (JsonElement json : story(server.store(), given.bob, given.ada).getAsJsonArray("snaps")) {
            if (json.getAsJsonObject().get("id").getAsString().equals(snap)) {
                return json.getAsJsonObject().get("views_count").getAsInt();
            }
        }
        return -1;
    }
}
