/*
 * Drives Ada's album screens against the test server, which ServerRule supplies fresh for each
 * test and seed fills with one account and three image snaps. The first test goes through
 * AlbumManagerActivity in add mode and then nameTheAlbum. The other two post albums straight to
 * the server and reach them through strip, which builds Ada's ProfileActivity and digs the album
 * strip out of its timeline. Each UI step is followed by an await that polls the screens until the
 * expected rows exist. Every outcome is checked both on screen and through albums(), which reads
 * the server. Album events are collected by subscribing this instance to the default EventBus only
 * around the steps that post them.
 */
package com.norvotro.alligator.profile.album;

import static com.norvotro.alligator.Screens.items;
import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.utils.LargerDataIntent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Ada's albums against the server stand-in: made in the album manager from her own snaps, and
 * shown, opened, renamed and deleted from the strip above her snaps.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The server's store for this test, taken in seed; accounts and snaps are added to it
     * directly, not through the app.
     */
    private ServerStore store;
    private String ada;
    /**
     * Ids of the three seeded snaps in the order added, so snaps.get(2) is the last one added.
     */
    private final List<String> snaps = new ArrayList<>();
    /**
     * Filled by onCreated, and only while this instance is registered on the EventBus.
     */
    private final List<AlbumInfo> created = new ArrayList<>();

    /**
     * Runs before every test after the rule gives a fresh store, so each test starts with exactly
     * these three snaps and no albums, signed in as Ada.
     */
    @Before
    public void seed() {
        store = server.store();
        ada = store.addAccount("ada", "secret", "Ada");
        // Each snap is a one-byte image; the tests use only their ids.
        for (int i = 0; i < 3; i++) {
            snaps.add(store.addSnap(ada, Snap.TYPE_IMAGE, new byte[]{1}, "jpg", null, ""));
        }
        server.signIn(ada);
        Device.install(RuntimeEnvironment.getApplication());
    }

    /**
     * EventBus finds this method by its Subscribe annotation and event type; it is only reached
     * between register and unregister in the first test.
     */
    @Subscribe
    public void onCreated(Events.AlbumInfoCreateEvent event) {
        created.add(event.info);
    }

    @Test
    public void theManagerMakesAnAlbumOfTheChosenSnapsAndTheNameGiven() throws Exception {
        // The TYPE extra opens the manager in add mode, where its list shows all of Ada's own
        // snaps.
        AlbumManagerActivity manager = Robolectric.buildActivity(AlbumManagerActivity.class,
                new Intent().putExtra("TYPE", AlbumManagerActivity.ALBUMMANAGER_ADD)).setup().get();
        RecyclerView own = ((AlligatorRecyclerView) manager.findViewById(R.id.recycler_view)).getRecyclerView();
        // Polls, framing the manager each time, until the adapter holds all three snaps and at
        // least three rows are laid out, so tapRow can reach rows 0 and 2.
        await(() -> {
            Screens.frame(manager);
            return items(own).size() == 3 && own.getChildCount() >= 3;
        });
        // Picks rows 0 and 2; the assertions below expect the album to list snaps.get(2) first and
        // snaps.get(0) second.
        Screens.tapRow(own, 0);
        Screens.tapRow(own, 2);
        Screens.clickText(manager, R.string.album_manager_next);
        // Registered only for the naming step, so created gets the event posted when the album is
        // made; unregistering keeps this instance off the process-wide bus afterwards.
        EventBus.getDefault().register(this);
        nameTheAlbum(manager, "周末");
        EventBus.getDefault().unregister(this);

        // albums() lists newest first and this is the only album, so index 0 is it.
        JsonObject album = albums().get(0).getAsJsonObject();
        assertEquals("周末", album.get("name").getAsString());
        JsonArray inAlbum = album.getAsJsonArray("snaps");
        assertEquals(snaps.get(2), inAlbum.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(snaps.get(0), inAlbum.get(1).getAsJsonObject().get("id").getAsString());
        // The created event must carry the same id the server gave the album.
        assertEquals(album.get("id").getAsString(), created.get(0).getId());
    }

    @Test
    public void theStripOpensRenamesAndDeletesAnAlbum() throws Exception {
        // Two albums are made at the server directly: 春天 with the first snap, then 周末 with the
        // second and third.
        server.call(ada, "POST", "albums", "{\"name\":\"春天\",\"snap_ids\":[\"" + snaps.get(0) + "\"]}");
        server.call(ada, "POST", "albums", "{\"name\":\"周末\",\"snap_ids\":[\"" + snaps.get(1) + "\",\"" + snaps.get(2) + "\"]}");
        // Three tiles: the "+" tile and the two albums, with the newer 周末 at position 1, as the
        // next line checks, and 春天 at position 2.
        RecyclerView strip = strip(3);
        assertEquals("周末", ((AlbumInfo) items(strip).get(1)).getName());

        // Tapping tile 2 (春天) opens the viewer at position 1, the tile's index less one for the
        // "+" tile, so stories.get(1) must be that album.
        Screens.tapRow(strip, 2);
        Intent viewer = Screens.lastStarted();
        assertEquals(StoriesActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        // The stories list travels through LargerDataIntent rather than as a plain extra, so it is
        // taken from there.
        List<Story> stories = (List<Story>) LargerDataIntent.take(viewer, "feed_datas");
        assertEquals(((AlbumInfo) items(strip).get(2)).getId(), stories.get(1).getId());
        assertTrue(stories.get(1).isAlbum);
        // The viewer loads the album's snaps as its story.
        Robolectric.buildActivity(StoriesActivity.class, viewer).setup();
        // The album story starts without snaps; the wait ends once the viewer has loaded its
        // single snap, snaps.get(0).
        await(() -> stories.get(1).getSnaps() != null && stories.get(1).getSnaps().size() == 1);
        assertEquals(snaps.get(0), stories.get(1).getSnaps().get(0).getId());

        // A long press on 周末 opens the action sheet: entry 1 brings up the rename dialog, entry 2
        // deletes, and edit uses entry 0.
        strip.getChildAt(1).performLongClick();
        Screens.chooseInSheet(1);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_name)).setText("周末旅行");
        rename.findViewById(R.id.dialog_submit).performClick();
        // The tile must show the new name before the stored name is checked, so both read 周末旅行.
        await(() -> ((AlbumInfo) items(strip).get(1)).getName().equals("周末旅行"));
        assertEquals("周末旅行", albums().get(0).getAsJsonObject().get("name").getAsString());

        strip.getChildAt(1).performLongClick();
        Screens.chooseInSheet(2);
        // After 周末 is deleted the strip holds only the "+" tile and 春天, and the server keeps just
        // 春天.
        await(() -> items(strip).size() == 2);
        assertEquals(1, albums().size());
        assertEquals("春天", albums().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void editingAddsAndRemovesSnapsAndAnAlbumLeftWithNoneIsDeleted() throws Exception {
        // One album of the first two snaps; the strip shows it beside the "+" tile.
        server.call(ada, "POST", "albums", "{\"name\":\"周末\",\"snap_ids\":[\"" + snaps.get(0) + "\",\"" + snaps.get(1) + "\"]}");
        RecyclerView strip = strip(2);
        // Registered for the whole test so onChanged records the change events from both edits.
        EventBus.getDefault().register(this);

        // Out: the first of its snaps; in: the newest of the own ones.
        AlbumManagerActivity manager = edit(strip);
        // Page 0 lists the album's snaps; tapping its row 0 takes snaps.get(0) out, leaving
        // snaps.get(1).
        Screens.tapRow(list(manager, 0), 0);
        ((ViewPager) manager.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 lists all own snaps; waiting for all three means its row 0, the newest, is
        // snaps.get(2).
        RecyclerView own = list(manager, 1);
        await(() -> items(own).size() == 3);
        Screens.tapRow(own, 0);
        Screens.clickText(manager, R.string.album_manager_next);
        // The manager finishes once the edit is saved, so the server reads after this see it.
        await(manager::isFinishing);
        JsonArray inAlbum = albums().get(0).getAsJsonObject().getAsJsonArray("snaps");
        assertEquals(2, inAlbum.size());
        // Expected order after the edit: the kept snaps.get(1), then the added snaps.get(2).
        assertEquals(snaps.get(1), inAlbum.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(snaps.get(2), inAlbum.get(1).getAsJsonObject().get("id").getAsString());
        // Exactly one change event is expected for the first edit.
        assertEquals(1, changed.size());

        // Out: both.
        AlbumManagerActivity again = edit(strip);
        RecyclerView inIt = list(again, 0);
        // Both rows of the now two-snap album are tapped, taking all its snaps out.
        Screens.tapRow(inIt, 0);
        Screens.tapRow(inIt, 1);
        Screens.clickText(again, R.string.album_manager_next);
        await(again::isFinishing);
        // With no snaps left the album is deleted: the strip drops back to the "+" tile alone and
        // the server lists no albums.
        await(() -> items(strip).size() == 1);
        EventBus.getDefault().unregister(this);
        assertEquals(0, albums().size());
    }

    /**
     * Change events gathered by onChanged; registration is done inside the test that needs them.
     */
    private final List<AlbumInfo> changed = new ArrayList<>();

    @Subscribe
    public void onChanged(Events.AlbumInfoChangeEvent event) {
        changed.add(event.info);
    }

    /** Opens the manager on the strip's album (its first), as the strip's long press offers it, once it shows the album's snaps. */
    private static AlbumManagerActivity edit(RecyclerView strip) throws InterruptedException {
        // Child 1 is the first album tile after the "+" tile at child 0; sheet entry 0 starts the
        // manager, and since Robolectric only records started intents, the activity is built here
        // from that intent.
        strip.getChildAt(1).performLongClick();
        Screens.chooseInSheet(0);
        AlbumManagerActivity manager = Robolectric.buildActivity(AlbumManagerActivity.class, Screens.lastStarted()).setup().get();
        RecyclerView inAlbum = list(manager, 0);
        // Returns only after the in-album page has at least one item, so callers can tap its rows.
        await(() -> items(inAlbum).size() > 0);
        return manager;
    }

    /** The list of the manager's page at this position, once it is laid out. */
    private static RecyclerView list(AlbumManagerActivity manager, int position) throws InterruptedException {
        // The page fragment, its view and the list's children can each still be missing right
        // after setup, so every poll frames the manager and checks all three.
        await(() -> {
            Screens.frame(manager);
            Fragment page = Screens.page(manager, position);
            return page != null && page.getView() != null
                    && ((AlligatorRecyclerView) page.getView().findViewById(R.id.recycler_view)).getRecyclerView().getChildCount() > 0;
        });
        // Looked up again after the wait, as the lambda's locals are not visible here.
        return ((AlligatorRecyclerView) Screens.page(manager, position).getView().findViewById(R.id.recycler_view)).getRecyclerView();
    }

    /** The album strip over the snaps of Ada's profile page, once it shows this many tiles (the "+" one too). */
    private RecyclerView strip(int tiles) throws InterruptedException {
        // The profile is opened for Ada herself, whose own albums strip is the one tested.
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("user_id", ada)).setup().get();
        await(() -> {
            Screens.frame(page);
            // First wait: the timeline view exists and has laid out at least one row, the row that
            // holds the strip.
            return page.findViewById(R.id.recycler_view) != null
                    && ((AlligatorRecyclerView) page.findViewById(R.id.recycler_view)).getRecyclerView().getChildCount() > 0;
        });
        RecyclerView timeline = ((AlligatorRecyclerView) page.findViewById(R.id.recycler_view)).getRecyclerView();
        // The strip is the AlligatorRecyclerView at child 0 of the timeline's first row.
        RecyclerView strip = ((AlligatorRecyclerView) ((ViewGroup) timeline.getChildAt(0)).getChildAt(0)).getRecyclerView();
        await(() -> {
            Screens.frame(page);
            // Ends when the adapter has exactly tiles items and at least that many rows are laid
            // out; with one album, tiles is 2.
            return items(strip).size() == tiles && strip.getChildCount() >= tiles;
        });
        return strip;
    }

    /** Ada's albums as the server lists them now, newest first. */
    private JsonArray albums() {
        // Uses Ada's session at the server, not the app, and returns the response's data array.
        return server.call(ada, "GET", "albums", null).getAsJsonArray("data");
    }

    /**
     * Names the album in the manager's last step (over the soft keyboard, Device.install's) and taps
     * done, which closes the keyboard and so makes it; waits for the manager to finish.
     */
    public static void nameTheAlbum(AlbumManagerActivity manager, String name) throws Exception {
        // The naming step is the fragment now in the manager's fragment container; the cast fails
        // if another step is showing.
        AddNameFragment naming = (AddNameFragment) manager.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        InputMethodManager keyboard = (InputMethodManager) manager.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Waits, framing each time, until the shadowed input manager reports the soft keyboard
        // visible, and only then sets the text.
        await(() -> {
            Screens.frame(manager);
            return shadowOf(keyboard).isSoftInputVisible();
        });
        ((EditText) naming.getView().findViewById(R.id.edit_add_desc_ev)).setText(name);
        // Tapping close is what makes the album; the manager then finishes, which the last wait
        // detects.
        naming.getView().findViewById(R.id.edit_add_desc_close).performClick();
        await(() -> {
            Screens.frame(manager);
            return manager.isFinishing();
        });
    }
}
