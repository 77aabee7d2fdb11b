/*
 * Drives the editor that CameraActivity shows after a photo, under Robolectric, with a ServerRule
 * supplying GIFs, stickers, music tracks, accounts and snaps. Each test starts from takeAPhoto,
 * which seeds two GIFs, opens the camera, takes a photo and keeps the MediaEditFragment found at
 * R.id.edit_fragment. The tests then act through clicks, typed text and hand-built touch events,
 * and advance the main loop with the run and waitFor helpers shared from CameraActivityTest. The
 * private helpers each wrap one editor action, and the sending test chains them in order; text and
 * find search a view tree depth first for the first match.
 */
package com.norvotro.alligator.edit;

import static com.norvotro.alligator.camera.CameraActivityTest.media;
import static com.norvotro.alligator.camera.CameraActivityTest.openCamera;
import static com.norvotro.alligator.camera.CameraActivityTest.press;
import static com.norvotro.alligator.camera.CameraActivityTest.run;
import static com.norvotro.alligator.camera.CameraActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.edit.filter.FilterSwitchView;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.host.Device;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.PublishSnapInfo;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.VideoDraft;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.view.edit.GifStickerItem;
import com.norvotro.alligator.view.edit.TextItem;
import com.norvotro.alligator.view.edit.WidgetBaseView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The editor over a photo from the camera, with the stickers, Giphy GIFs, music and hashtags of the
 * server stand-in: a text, a GIF sticker, a filter, a trimmed music track, and sending it all on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaEditFragmentTest {

    /**
     * Rows added through stickers() and store() before a screen opens are what that screen then
     * loads, which is why every test adds its data before the click that opens the sheet.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private CameraActivity camera;
    /**
     * Looked up once per test, after the photo; its sticksView holds everything placed over the
     * photo, texts and GIFs alike, and most tests count those.
     */
    private MediaEditFragment editor;

    @Before
    public void takeAPhoto() throws IOException {
        // Both GIFs are 48 x 48 and both appear in the trending tab, which expects exactly 2 rows;
        // only the first matches the word used by addGif, and neither matches the empty-search
        // word.
        server.stickers().addGif("orange ball bouncing", bytes("orange.gif"), 48, 48);
        server.stickers().addGif("blue ball", bytes("blue.gif"), 48, 48);
        // press and media are CameraActivityTest helpers that, taken together, leave the camera
        // showing the editor for the photo just taken.
        camera = openCamera(server);
        press(camera, 50);
        media(camera);
        editor = (MediaEditFragment) camera.getSupportFragmentManager().findFragmentById(R.id.edit_fragment);
        // Gives the editor time to finish opening before any test reads its views.
        run(300);
    }

    @Test
    public void aTextTypedInTheTextEditorIsAddedOverThePhoto() {
        addText("海边的早晨");

        // The typed text is the only item, so it sits at index 0 as a TextItem carrying the
        // message.
        List<WidgetBaseView> sticks = editor.sticksView.getSticks();
        assertEquals(1, sticks.size());
        assertEquals("海边的早晨", ((TextItem) sticks.get(0)).textConfig.message);
    }

    @Test
    public void aGifFoundByAGiphySearchBecomesASticker() {
        EditText search = openGiphySearch();
        search.setText("zebra");
        // One second lets the search reach the server and render its empty result before the
        // empty-state text is looked for.
        run(1000);
        // what the list shows when a search finds nothing
        assertTrue(text(editor.getView().findViewById(R.id.search_parent), camera.getString(R.string.recycler_empty)).isShown());

        // The same search box is reused; addGif replaces the word and taps the first result once
        // its image has loaded.
        addGif(search, "orange");

        List<WidgetBaseView> sticks = editor.sticksView.getSticks();
        assertEquals(1, sticks.size());
        assertTrue(sticks.get(0) instanceof GifStickerItem);
    }

    /**
     * The sticker sheet's tabs and their sources: the server's newest stickers, the bundled ones, Giphy's
     * trending GIFs, and "mine": those used lately (kept on the device) and those saved at the server.
     */
    @Test
    public void eachStickerTabListsItsSourceAndMineKeepsTheUsedAndTheSaved() {
        // A 64 x 64 PNG is encoded here and added as the server's only sticker, so the newest tab
        // has exactly one row.
        Bitmap square = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.stickers().addSticker(png.toByteArray(), "png", "image/png");
        editor.getView().findViewById(R.id.btn_sticker).performClick();
        run(1000);
        // The sticker sheet is the editor's first child fragment; its tabs are looked up by index:
        // 0 mine, 1 bundled, 2 trending, 3 newest.
        View sheet = editor.getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView newest = tab(sheet, 3);
        // Waits until the first row exists and its image_local_cache tag is no longer the empty
        // string, so the row counted is one whose image has arrived.
        waitFor(() -> newest.getChildCount() > 0 && !"".equals(newest.getChildAt(0).getTag(R.id.image_local_cache)));
        assertEquals(1, ((BaseQuickAdapter<?, ?>) newest.getAdapter()).getData().size());
        RecyclerView bundled = tab(sheet, 1);
        assertEquals(10, bundled.getAdapter().getItemCount());
        RecyclerView hot = tab(sheet, 2);
        waitFor(() -> hot.getChildCount() > 0);
        assertEquals(2, ((BaseQuickAdapter<?, ?>) hot.getAdapter()).getData().size());

        // A long press followed by the first sheet option saves the trending GIF at the server,
        // which gives mine its saved row.
        hot.getChildAt(0).performLongClick();
        Screens.chooseInSheet(0);
        // Selecting mine here keeps a reference to its list; it is read again after the sheet is
        // reopened, when its data has grown.
        RecyclerView mine = tab(sheet, 0);
        // Tapping the newest sticker places it over the photo and makes it the one recently used.
        tab(sheet, 3).getChildAt(0).performClick();
        waitFor(() -> editor.sticksView.getSticks().size() == 1);
        // Reopening the sheet and selecting mine again reloads it; four rows means two headers,
        // one history row and one saved GIF.
        editor.getView().findViewById(R.id.btn_sticker).performClick();
        run(500);
        tab(sheet, 0);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) mine.getAdapter()).getData().size() == 4);

        List<?> rows = ((BaseQuickAdapter<?, ?>) mine.getAdapter()).getData();
        assertEquals("最近使用", ((StickerItem) rows.get(0)).header);
        assertTrue(((StickerItem) rows.get(1)).isHistory);
        assertEquals("我的收藏", ((StickerItem) rows.get(2)).header);
        assertTrue(((StickerItem) rows.get(3)).isGif());
    }

    /** A long press on a Giphy sticker offers to save it; it does not add it to the photo as a tap does. */
    @Test
    public void aLongPressOnATrendingGifOffersToSaveItAndAddsNoSticker() {
        editor.getView().findViewById(R.id.btn_sticker).performClick();
        run(1000);
        View sheet = editor.getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView hot = tab(sheet, 2);
        // Waits for the trending GIF's image, so the gesture lands on a loaded row.
        waitFor(() -> hot.getChildCount() > 0 && !"".equals(hot.getChildAt(0).getTag(R.id.image_local_cache)));
        View gif = hot.getChildAt(0);
        // A real down and up pair, held for the long-press timeout plus 200 ms, checks that
        // lifting the finger after a long press is not also taken as a tap; performLongClick alone
        // would not send the up event.
        long now = SystemClock.uptimeMillis();
        gif.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(ViewConfiguration.getLongPressTimeout() + 200);
        gif.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        run(1000);

        // The latest dialog is the save offer; the sticker count of 0 shows that no tap went
        // through.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, editor.sticksView.getSticks().size());
    }

    @Test
    public void aSwipeAcrossThePhotoMovesToTheNextFilter() {
        // The swipe runs from 90% to 20% of the width at 65% of the height.
        swipeFilters();

        FilterSwitchView filters = editor.getView().findViewById(R.id.filter_switch_view);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // One swipe moves from the first filter to the next one, named here.
        assertEquals("暖色", filters.getCurrentFilter().getName());
    }

    /** The trim screen offers 5 s steps up to the track (less 20 and 25 s when it has six), and cuts that long. */
    @Test
    public void aMusicTrackIsCutToTheLengthChosenAndAdded() {
        // A 31000 ms track: the labels expected are 5, 10, 15 and 30 s, plus 31 s for its whole
        // length.
        server.store().addBgm("晨光", Device.music(31000), "aac", null, 31000, server.store().addAccount("bo", "pw", "Bo"));
        View trim = openTrim();
        trim.findViewById(R.id.durationOptionBtn).performClick();
        run(100);
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String length : new String[]{"5秒", "10秒", "15秒", "30秒", "31秒"}) {
            assertTrue(length, text(options, length) != null);
        }
        assertTrue(text(options, "20秒") == null && text(options, "25秒") == null);
        ((View) text(options, "15秒").getParent()).performClick();
        run(100);
        trim.findViewById(R.id.btn_finish).performClick();
        // The editor's private adapter is read by reflection; its wrap stays null until the cut
        // track has been added.
        BgmAdapter music = ReflectionHelpers.getField(editor, "adapter");
        waitFor(() -> music.wrap != null);

        assertEquals(15000, music.wrap.duration);
        // the cut file, but for the encoder's first packet (stamped 0, which it drops)
        assertEquals(15000, duration(music.wrap.pickPath), 50);
    }

    /** A track under a second has no 5 s step: its whole length is the one choice. */
    @Test
    public void aTrackUnderASecondIsTakenWhole() {
        // An 800 ms track offers no 5 s step, so finishing at once keeps its whole 800 ms.
        server.store().addBgm("滴", Device.music(800), "aac", null, 800, server.store().addAccount("bo", "pw", "Bo"));
        openTrim().findViewById(R.id.btn_finish).performClick();
        BgmAdapter music = ReflectionHelpers.getField(editor, "adapter");
        waitFor(() -> music.wrap != null);

        assertEquals(800, music.wrap.duration);
    }

    @Test
    public void sendingHandsTheRenderedFileWithItsCaptionAndHashtagToPublishManager() {
        // Bo's snap carries the caption and tag that the send sheet later offers as a hashtag.
        String bo = server.store().addAccount("bo", "pw", "Bo");
        server.store().addSnap(bo, "image", new byte[]{1}, "jpg", null, "海边", "旅行");
        // An 8000 ms track; finishing the trim screen without choosing a length keeps its first 5
        // s.
        server.store().addBgm("晨光", Device.music(8000), "aac", null, 8000, bo);
        addText("海边的早晨");
        addGif(openGiphySearch(), "orange");
        swipeFilters();
        // Closes the filter bar with its own finish button, so it no longer covers the bottom
        // panel.
        editor.getView().findViewById(R.id.filter_switch_view).findViewById(R.id.btn_finish).performClick();
        openTrim().findViewById(R.id.btn_finish).performClick();
        // Gives the cut of the track time to finish before the caption is opened.
        run(1500);
        editor.getView().findViewById(R.id.add_text_desc).performClick();
        run(300);
        ((EditText) camera.findViewById(R.id.edit_add_desc_ev)).setText("早安");
        // Closing the caption editor is what keeps the typed caption.
        camera.findViewById(R.id.edit_add_desc_close).performClick();
        run(300);

        editor.getView().findViewById(R.id.bottom_panel_send).performClick();
        run(1000);
        // The send options are the editor's newest child fragment.
        View options = lastChild().getView();
        View hashtag = text(options, "旅行");
        // Climbs from the hashtag's TextView to its row, the direct child of the list, which is
        // what takes the click.
        while (!(hashtag.getParent() instanceof RecyclerView)) {
            hashtag = (View) hashtag.getParent();
        }
        hashtag.performClick();
        // The snap count before sending gives the index at which the new snap appears.
        List<UploadingSnap> before = PublishManager.instance().getUploadSnap();
        options.findViewById(R.id.send_btn).performClick();
        waitFor(() -> PublishManager.instance().getUploadSnap().size() > before.size());
        UploadingSnap sent = PublishManager.instance().getUploadSnap().get(before.size());
        // Waits until the draft reaches the uploading state, so its final media file and snap info
        // exist to be checked.
        waitFor(() -> sent.draft.uploadState >= Draft.STATE_UPLOADING);

        assertTrue(camera.isFinishing());
        assertTrue(sent.draft instanceof VideoDraft);
        // the photo as a video as long as the music's first 5 s
        assertEquals(5000, duration(sent.draft.finalMediaPath), 50);
        // requestSnapInfo is not public, so it is called by reflection.
        PublishSnapInfo info = ReflectionHelpers.callInstanceMethod(sent.draft, "requestSnapInfo");
        assertEquals("早安", info.getCaption());
        List<HashTag> hashtags = sent.draft.finishShareTask.hashTagList;
        assertEquals(1, hashtags.size());
        assertEquals("旅行", hashtags.get(0).getName());
        waitForPublishing();
    }

    /** Shows the sticker sheet's tab at this index; returns its list. */
    private static RecyclerView tab(View sheet, int index) {
        ((TabLayout) sheet.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // Half a second lets the pager switch pages and build the selected page's view.
        run(500);
        ViewPager pages = sheet.findViewById(R.id.sticks_vp);
        // Returns the first RecyclerView found in that page's view.
        return find(((FragmentStatePagerAdapter) pages.getAdapter()).getItem(index).getView(), RecyclerView.class);
    }

    /** Waits until PublishManager is done with every draft (its thread outlives the test, the app does not). */
    private static void waitForPublishing() {
        // True once no draft is below STATE_SUCCESS, and also when PublishManager holds none.
        waitFor(() -> {
            for (UploadingSnap snap : PublishManager.instance().getUploadSnap()) {
                if (snap.draft.uploadState < Draft.STATE_SUCCESS) {
                    return false;
                }
            }
            return true;
        });
    }

    private static long duration(String path) {
        // Reads the duration metadata, in milliseconds, from the media file at the given path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // parseLong throws when the file has no duration entry.
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    private void addText(String message) {
        // btn_text opens the text editor in the activity, outside the editor fragment's view, so
        // its fields are found through camera.
        editor.getView().findViewById(R.id.btn_text).performClick();
        run(300);
        ((EditText) camera.findViewById(R.id.edit_text)).setText(message);
        camera.findViewById(R.id.btn_send).performClick();
        run(300);
    }

    /**
     * Opens the sticker sheet and taps its search box; the box then shows up under search_parent,
     * and that copy is returned.
     */
    private EditText openGiphySearch() {
        View edit = editor.getView();
        edit.findViewById(R.id.btn_sticker).performClick();
        run(1000);
        edit.findViewById(R.id.fragment_sticks_search_edit).performClick();
        waitFor(() -> edit.findViewById(R.id.search_parent).findViewById(R.id.fragment_sticks_search_edit) != null);
        return edit.findViewById(R.id.search_parent).findViewById(R.id.fragment_sticks_search_edit);
    }

    private void addGif(EditText search, String words) {
        search.setText(words);
        // The results are the first RecyclerView under search_parent.
        RecyclerView results = find(editor.getView().findViewById(R.id.search_parent), RecyclerView.class);
        waitFor(() -> results.getChildCount() > 0 && !"".equals(results.getChildAt(0).getTag(R.id.image_local_cache)));
        results.getChildAt(0).performClick();
        // Counts the stickers after the tap and waits for the count to grow past that number.
        int before = editor.sticksView.getSticks().size();
        waitFor(() -> editor.sticksView.getSticks().size() > before);
    }

    /** A swipe from right to left across the lower part of the photo, clear of what lies in its middle. */
    private void swipeFilters() {
        View edit = editor.getView();
        // At 360dp xhdpi the view is 720 px wide, so the swipe runs from 648 px to 144 px, 100.8
        // px per 20 ms step, ending at 0.2 of the width after 120 ms.
        float y = edit.getHeight() * 0.65f;
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, edit.getWidth() * 0.9f, y, 0));
        // Step 5 reaches 0.9 - 0.7 = 0.2 of the width, the same point where the finger is lifted.
        for (int step = 1; step <= 5; step++) {
            run(20);
            edit.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE,
                    edit.getWidth() * (0.9f - 0.14f * step), y, 0));
        }
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, edit.getWidth() * 0.2f, y, 0));
        // Gives the filter switch a second to settle before it is read.
        run(1000);
    }

    /** Picks the first track of the music sheet; for a photo that opens the trim screen, returned. */
    private View openTrim() {
        editor.getView().findViewById(R.id.bottom_add_bgm).performClick();
        // The music sheet appears inside view_pager, and its list is the first RecyclerView found
        // there.
        waitFor(() -> editor.getView().findViewById(R.id.view_pager) != null
                && find(editor.getView().findViewById(R.id.view_pager), RecyclerView.class) != null);
        RecyclerView tracks = find(editor.getView().findViewById(R.id.view_pager), RecyclerView.class);
        // Waits for more than one row before tapping the first, so the list is filled rather than
        // half built.
        waitFor(() -> tracks.getChildCount() > 1);
        tracks.getChildAt(0).performClick();
        // For a photo the chosen track opens BgmEditFragment as the editor's newest child.
        waitFor(() -> lastChild() instanceof BgmEditFragment);
        run(300);
        return lastChild().getView();
    }

    private Fragment lastChild() {
        // The last child fragment is the one added most recently; an empty list throws.
        List<Fragment> children = editor.getChildFragmentManager().getFragments();
        return children.get(children.size() - 1);
    }

    /** The text view under root that shows exactly this text, or null. */
    private static View text(View root, String text) {
        // contentEquals compares the characters only, so a styled CharSequence with the same text
        // also matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches children in order, depth first, and returns the first match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts when it has the type, before any child is searched.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A resource's bytes, by a name relative to this class. */
    public static byte[] bytes(String name) throws IOException {
        // The name is resolved against this class's package; getResourceAsStream returns null when
        // there is no such resource, and the read below then throws.
        try (InputStream in = MediaEditFragmentTest.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
