/*
 * Robolectric tests that drive the viewer for the signed-in account's own story, from start to
 * finish, against the server fixture. seed() creates the account with two snaps (an image with a
 * caption and two tags, then a video), signs in and registers the test on the default EventBus, so
 * that on() records each snap-delete event in deleted. Each test opens the home screen and taps
 * the first story in the strip to start the stories activity. It then clicks controls in the
 * viewer and uses await() to poll until list contents or the server store's state change.
 * sheetList() and find() locate a bottom sheet's list by the class name of its adapter.
 */
package com.norvotro.alligator.view.story;

import static com.norvotro.alligator.Screens.items;
import static com.norvotro.alligator.Screens.snapIds;
import static com.norvotro.alligator.server.ServerRule.await;
import static com.norvotro.alligator.server.ServerRule.messagesAbout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.alligator.AgDebug;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.newfeed.HomeFeedTest;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.PhotoDraft;
import com.norvotro.alligator.publish.task.ImageFrameTask;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.utils.FileManager;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.view.story.snapmessage.SnapMessageAdapter;
import com.norvotro.alligator.view.story.storybottom.HashTagMangerBottomFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bob's own story in the viewer, opened from his story strip: the viewers sheet, the messages
 * sheet and the reply from it, the hashtag and caption sheets, saving and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnStoryTest {

    /**
     * Seeds accounts, snaps, views and messages through its store, and is queried again by the
     * assertions to see what reached the server.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Id that addAccount returned for the signed-in owner; it is the owner for the story queries
     * and the addressee of messages.
     */
    private String bob;
    /**
     * Id of the seeded image snap, which the viewer, the message, the view counts and the delete
     * check all refer to.
     */
    private String photo;
    /**
     * Bytes of the image snap, kept so the saving test can compare the gallery file with them byte
     * for byte.
     */
    private byte[] picture;
    /**
     * Set by openHome(); strip() reads it, so openHome() must run before any strip lookup.
     */
    private HomeActivity home;
    /**
     * Set by openOwnStory() or by the delete test itself; sheetList() and delete() read it.
     */
    private Activity viewer;
    /**
     * Filled by on() in the order the delete events arrive; the delete test reads index 0 for the
     * failed upload and index 1 for the published photo.
     */
    private final List<Snap> deleted = new ArrayList<>();

    @Before
    public void seed() throws IOException {
        ServerStore store = server.store();
        bob = store.addAccount("bob", "secret", "Bob");
        picture = HomeFeedTest.picture(0x1565c0);
        // The image is added first, and the tests treat it as the story's first snap: the viewer
        // opens on its caption and the hashtag check reads snaps[0].
        photo = store.addSnap(bob, Snap.TYPE_IMAGE, picture, "png", null, "早上的湖", "湖", "蓝");
        // A second snap, so the story holds two; once a draft is published, the delete test
        // expects the count to be three.
        store.addSnap(bob, Snap.TYPE_VIDEO, HomeFeedTest.VIDEO, "mp4", HomeFeedTest.picture(0xef6c00), "");
        server.signIn(bob);
        // Paired with the unregister in close(); the default bus is shared, so an instance left
        // registered would keep receiving delete events from later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        Screens.closeAll();
    }

    /**
     * Receives each SnapDeleteEvent posted on the default bus and keeps the snap object, so tests
     * can check which kind was removed and in what order.
     */
    @Subscribe
    public void on(Events.SnapDeleteEvent event) {
        deleted.add(event.snap);
    }

    /** Opens the own story from the home tab's strip, at its first snap. */
    private void openOwnStory() throws InterruptedException {
        openHome();
        // The strip holds only the own story, so position 0 is it; openHome() has already waited
        // until this holder is bound, so it is not null.
        strip().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opens the stories activity from the intent last started, which is the one the strip
        // click produced.
        viewer = Screens.open(StoriesActivity.class, Screens.lastStarted());
        // Lets the viewer lay out its first snap before the tests look up its views by id.
        Screens.settle(500);
    }

    private void openHome() throws InterruptedException {
        home = Screens.open(HomeActivity.class, null);
        // Polls until the strip shows exactly one story and its first view holder exists; clicking
        // before that would dereference a null holder.
        await(() -> items(strip()).size() == 1 && strip().findViewHolderForAdapterPosition(0) != null);
    }

    private RecyclerView strip() {
        return ((AlligatorRecyclerView) home.findViewById(R.id.top_story_recycler)).getRecyclerView();
    }

    /** The list of the bottom sheet shown now, which an adapter of this class fills. */
    private RecyclerView sheetList(String adapter) throws InterruptedException {
        // A one-element array, because the lambda may only capture effectively final locals; each
        // await() poll stores the latest search result in it.
        RecyclerView[] list = new RecyclerView[1];
        // Searches only under bottom_model_layout, the bottom sheet's container, so a list
        // elsewhere in the viewer with a matching adapter is not picked up.
        await(() -> (list[0] = find(viewer.findViewById(R.id.bottom_model_layout), adapter)) != null);
        return list[0];
    }

    private static RecyclerView find(View view, String adapter) {
        // Matches by name prefix, so a caller may pass an outer class name: a nested adapter's
        // name is the outer name followed by "$", as with the hashtag fragment's name passed
        // below.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getName().startsWith(adapter)) {
            return (RecyclerView) view;
        }
        // Depth-first search in child order that returns the first match; for a view that is not a
        // ViewGroup, the loop condition fails at once and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theViewersSheetListsTheViewersNewestFirstTwentyAtATime() throws Exception {
        List<String> viewers = new ArrayList<>();
        // Inserting at 0 keeps the list newest first: after the loop v24 is at index 0 and v0 at
        // index 24, and each account views the photo right after it is created.
        for (int i = 0; i < 25; i++) {
            viewers.add(0, server.store().addAccount("v" + i, "secret", "看客 " + i));
            server.store().view(photo, viewers.get(0));
        }
        openOwnStory();
        // All 25 views count on the photo, the snap the viewer opens at.
        assertEquals("25 人看过", ((TextView) viewer.findViewById(R.id.bottom_watch)).getText().toString());

        viewer.findViewById(R.id.bottom_watch_parent).performClick();
        RecyclerView list = sheetList("com.norvotro.alligator.view.story.storybottom.ViewUsersAdapter");
        // The first page holds 20 viewers, which must be the 20 newest, v24 down to v5.
        await(() -> items(list).size() == 20);
        assertEquals(viewers.subList(0, 20), idsOfUsers(items(list)));
        // Scrolling to the last loaded item makes the sheet fetch the next page, which adds the
        // remaining 5 (v4 to v0) and brings the list to all 25.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> items(list).size() == 25);
        assertEquals(viewers, idsOfUsers(items(list)));
    }

    /**
     * Casts each item to User, so a sheet that held any other item type would throw here rather
     * than fail the comparison.
     */
    private static List<String> idsOfUsers(List<Object> users) {
        List<String> ids = new ArrayList<>();
        for (Object user : users) {
            ids.add(((User) user).getId());
        }
        return ids;
    }

    @Test
    public void theMessagesSheetShowsTheMessagesAndAReplyFromItComesOnTop() throws Exception {
        String ada = server.store().addAccount("ada", "secret", "Ada");
        // Another account sends a message about the photo through the server's API before the
        // viewer opens, so the messages sheet starts with exactly one item.
        server.call(ada, "POST", "messages", "{\"to\":\"" + bob + "\",\"snap_id\":\"" + photo + "\",\"content\":\"😀😀😀\"}");
        openOwnStory();

        viewer.findViewById(R.id.bottom_comment).performClick();
        RecyclerView list = sheetList(SnapMessageAdapter.class.getName());
        await(() -> items(list).size() == 1);
        // Tapping the message starts the quick-reply activity, which the next line opens from that
        // intent.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity reply = Screens.open(QuickReplayActivity.class, Screens.lastStarted());
        ((EditText) reply.findViewById(R.id.quick_reply_edit)).setText("谢谢");
        reply.findViewById(R.id.quick_reply_send).performClick();

        // The reply is inserted into the same list, so the count goes from 1 to 2, with the reply
        // at index 0.
        await(() -> items(list).size() == 2);
        Message top = (Message) items(list).get(0);
        assertEquals("谢谢", top.getContent());
        assertEquals("reply", top.getType());
        // The reply is addressed to the account that sent the original message, not to the owner.
        assertEquals(ada, top.getTo().getId());
        // At the server the reply is the second message stored about the photo, after the
        // original.
        assertEquals("reply", messagesAbout(server.store(), photo).get(1).get("type").getAsString());
    }

    @Test
    public void theHashtagSheetRemovesATagAtTheServerAndTheCaptionSheetShowsTheCaption() throws Exception {
        openOwnStory();

        viewer.findViewById(R.id.top_hash_tag).performClick();
        RecyclerView tags = sheetList(HashTagMangerBottomFragment.class.getName());
        // The two tags seeded on the photo fill the sheet.
        await(() -> items(tags).size() == 2);
        // Opens the first tag row's more menu; its first option is the one expected to remove the
        // tag.
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_btn_more).performClick();
        Screens.chooseInSheet(0);
        // Polls the server's copy of the story until the first snap's hash_tags hold only the
        // second seeded tag, which shows that the removal reached the server.
        await(() -> ServerRule.story(server.store(), bob, bob).getAsJsonArray("snaps").get(0).getAsJsonObject()
                .getAsJsonObject("meta").getAsJsonArray("hash_tags").toString().equals("[\"蓝\"]"));
        // The sheet's own list drops the tag too, leaving only the second one.
        assertEquals(Arrays.asList("蓝"), items(tags));
        // Back closes the hashtag sheet, so the caption tap that follows reaches the viewer and
        // not the sheet.
        viewer.onBackPressed();
        Screens.settle(500);

        viewer.findViewById(R.id.snap_text_desc).performClick();
        Screens.settle(500);
        // The caption sheet shows the caption that seed() gave the photo.
        assertEquals("早上的湖", ((TextView) viewer.findViewById(R.id.bottom_fragment_snap_desc_ev)).getText().toString());
    }

    @Test
    public void savingWritesThePictureIntoTheGalleryFolder() throws Exception {
        // Called before the gallery folder is resolved and the viewer is opened.
        Device.useSharedStorage();
        File gallery = new File(FileManager.APP_SAVED_PATH);
        // A snapshot of the files already there, since the folder may hold files from earlier runs
        // or may not exist yet; only a file outside this list counts as the saved copy.
        List<File> before = gallery.exists() ? Arrays.asList(gallery.listFiles()) : new ArrayList<>();
        openOwnStory();

        viewer.findViewById(R.id.bottom_more).performClick();
        // The first option of the more sheet is the save action.
        Screens.chooseInSheet(0);

        // the copy runs in the background, so the file is there before all its bytes are
        await(() -> gallery.exists() && gallery.listFiles().length == before.size() + 1
                && gallery.listFiles(file -> !before.contains(file))[0].length() >= picture.length);
        // Only the new file is compared; it must equal the seeded picture exactly.
        for (File file : gallery.listFiles()) {
            if (!before.contains(file)) {
                assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
            }
        }
    }

    @Test
    public void deletingAPublishedSnapAsksTheServerAndAFailedUploadOnlyLeavesTheQueue() throws Exception {
        // The draft's source picture is written to the cache directory first, because the
        // ImageFrameTask refers to it by path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Files.write(file.toPath(), HomeFeedTest.picture(0xe65a28));
        Draft failed = new PhotoDraft(new ImageFrameTask(file.getPath(), new Draft.Size(24, 32), new Matrix(), false),
                Draft.SEND_TYPE_UPLOAD);
        // Gives the draft an edit model before it is published.
        failed.setDraftModel(new EditDraftModel(false));
        openHome();
        // its upload finds no such address at the server
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, server.baseUrl() + "nowhere/");
        PublishManager.instance().publish(failed);
        // Checked right after publish(), before the upload has failed, which shows that the story
        // counts the draft at once.
        assertEquals("the publish event adds it to the own story", 3, ((Story) items(strip()).get(0)).getSnaps_count());
        // Waits until the upload against the unreachable address ends in the fail state.
        await(() -> failed.uploadState == Draft.STATE_FAIL);
        // Restores the real address, so that the later deletion of the published photo reaches the
        // server.
        Setting.getInstance().saveString(AgDebug.KEY_RELEASE_URL, server.baseUrl());
        strip().findViewHolderForAdapterPosition(0).itemView.performClick();
        viewer = Screens.open(StoriesActivity.class, Screens.lastStarted());
        Screens.settle(500);
        int snaps = ServerRule.story(server.store(), bob, bob).get("snaps_count").getAsInt();

        // the viewer opens at what the own story still uploads
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.publish_fail_container).getVisibility());
        // Deletes through the more button of the failure banner, which removes the failed upload.
        delete(R.id.publish_fail_more);
        // The first delete event carries an UploadingSnap, the local queue entry, not a server
        // snap.
        assertTrue(deleted.get(0) instanceof UploadingSnap);
        // The upload queue no longer holds that entry.
        assertFalse(PublishManager.instance().getUploadSnap().contains(deleted.get(0)));
        assertEquals(snaps, ServerRule.story(server.store(), bob, bob).get("snaps_count").getAsInt());

        // The touch on the pager moves the viewer on to the published photo, which the caption
        // check confirms.
        Screens.touch(viewer.findViewById(R.id.view_pager), 10, 200);
        Screens.settle(300);
        assertEquals("早上的湖", ((TextView) viewer.findViewById(R.id.snap_text_desc)).getText().toString());
        // The second delete uses the viewer's own more menu, the path for published snaps.
        delete(R.id.bottom_more);
        // Polls until the server store no longer has the photo.
        await(() -> !ServerRule.hasSnap(server.store(), photo));
        assertEquals(photo, deleted.get(1).getId());
        // The own story in the home strip drops the photo as well.
        assertFalse(snapIds(((Story) items(strip()).get(0)).getSnaps()).contains(photo));
    }

    /** Deletes the snap shown from the menu of this button, confirming. */
    private void delete(int menu) {
        // The menu sheet's second option is delete; a confirmation dialog follows, and its
        // positive button carries out the deletion.
        viewer.findViewById(menu).performClick();
        Screens.chooseInSheet(1);
        ShadowDialog.getLatestDialog().findViewById(com.norvotro.alligator.framework.R.id.positive_btn).performClick();
        // Runs pending work so the delete event has been posted and recorded before the caller
        // inspects deleted.
        Screens.idle();
    }
}
