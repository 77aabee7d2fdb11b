/*
 * Drives BottomModelLayout as a host of stacked sheet fragments inside a FragmentActivity,
 * recording every state and offset its callback reports into two lists in order. Each test starts
 * sheets with startBottomFragment or setDefaultBottomFragment, advances the main looper by two
 * seconds with settle so layout and sheet animations finish, then checks view positions,
 * fragment-manager contents and the last recorded state. The two sheet classes count lazy loads,
 * keep the last result or scroll offset they were given, and expose isShow, so the tests can see
 * what the layout did to each sheet.
 */
package com.norvotro.alligator.view.bottommodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.MyCommonRecycleAdapter;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.story.SnapDescBottomFragment;
import com.norvotro.core.CoreApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sheets opened, stacked and closed through BottomModelLayout, as the camera, editor and story
 * screens drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BottomModelLayoutTest.App.class)
public class BottomModelLayoutTest {

    public static class App extends CoreApplication {
    }

    /**
     * A sheet that records what the layout does to it.
     */
    public static class Sheet extends BaseModelViewFragment {
        /**
         * Fixed pixel height of the sheet's view; tests lower it to stack a shorter sheet.
         */
        int height = 200;
        /**
         * How many times the layout called onLazyLoad on this sheet.
         */
        int lazyLoads;
        /**
         * The last bundle handed down by a sheet closed above this one.
         */
        Bundle result;

        @Override
        protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Made before the fragment has a host: getContext must already answer.
            View view = new FrameLayout(getContext());
            // The fixed height makes the sheet shorter than the peek height, so its position can
            // be checked against the layout's bottom.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return view;
        }

        @Override
        public void onLazyLoad(View view, Bundle savedInstanceState) {
            lazyLoads++;
        }

        @Override
        protected void onFragmentResult(Bundle result) {
            this.result = result;
        }

        /**
         * Exposes isShow to the tests.
         */
        boolean shown() {
            return isShow();
        }
    }

    /**
     * A sheet that is one long list, as the album grid is.
     */
    public static class ListSheet extends BaseModelViewFragment {
        /**
         * Last offset passed to onBottomScrollOffset; 1 is reached when fully expanded.
         */
        float offset;

        @Override
        protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView list = new RecyclerView(getContext());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(new MyCommonRecycleAdapter<Integer>() {
                @Override
                public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View row = new View(parent.getContext());
                    // 40 rows of 50 px give a 2000 px list, taller than the screen, so it can
                    // scroll once the sheet is raised.
                    row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    return new ViewHolder(row);
                }

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 40;
                }
            });
            list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return list;
        }

        @Override
        protected void onBottomScrollOffset(float offset) {
            this.offset = offset;
        }
    }

    private FragmentActivity activity;
    private BottomModelLayout layout;
    /**
     * States and offsets from the layout's callback, in the order it reported them.
     */
    private final List<Integer> states = new ArrayList<>();
    private final List<Float> offsets = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        layout = new BottomModelLayout(activity);
        // The layout must be attached and measured before sheets are started, so that heights and
        // tops can be checked.
        activity.setContentView(layout);
        layout.addBottomModelStateCallback(new BottomModelLayout.BottomModelStateCallback() {
            @Override
            public void onStateChange(int newState) {
                states.add(newState);
            }

            @Override
            public void onOffset(float offset) {
                offsets.add(offset);
            }
        });
        settle();
    }

    private static void settle() {
        // Two seconds of main-looper time, long enough for sheet animations and posted work to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The newest entry; throws if the list is still empty.
     */
    private int last(List<Integer> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void snapDescriptionSheetSlidesUpShowingItsTextAndItsCloseButtonTakesItAway() {
        Bundle args = new Bundle();
        args.putString("text", "a long description");
        layout.startBottomFragment(SnapDescBottomFragment.class, args);
        settle();

        // The description sheet is the only fragment, so index 0 is it.
        SnapDescBottomFragment sheet = (SnapDescBottomFragment) activity.getSupportFragmentManager().getFragments().get(0);
        View view = sheet.getView();
        assertSame(layout, view.getParent());
        // The dim view and this one sheet: the fragment's view was made once and added once.
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.isShow());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, last(states));
        // Shorter than the peek height, the sheet stands wholly on screen at the bottom.
        assertEquals(layout.getHeight(), view.getBottom());
        assertEquals("a long description",
                ((TextView) view.findViewById(R.id.bottom_fragment_snap_desc_ev)).getText().toString());

        view.findViewById(R.id.bottom_fragment_snap_desc_close).performClick();
        settle();

        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // Only the dim view is left once the sheet is removed.
        assertEquals(1, layout.getChildCount());
        assertFalse(layout.isShow());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, last(states));
        // -1 is the offset reported at the hidden state.
        assertEquals(-1f, offsets.get(offsets.size() - 1), 0f);
    }

    @Test
    public void closingASheetWithAResultHandsItToTheSheetBelowWhichComesBackWithoutReloading() {
        Sheet below = new Sheet();
        layout.startBottomFragment(below);
        settle();
        assertEquals(1, below.lazyLoads);
        // Kept to check that the lower sheet returns to the same top.
        int belowTop = below.getView().getTop();

        Sheet above = new Sheet();
        // Half the lower sheet's height, so the covered sheet must move down to hide behind it.
        above.height = 100;
        layout.startBottomFragment(above);
        settle();
        assertFalse(below.shown());
        // The covered sheet went down behind the lower new one.
        assertEquals(above.getView().getTop(), below.getView().getTop());
        assertEquals(1, above.lazyLoads);

        Bundle result = new Bundle();
        result.putStringArray("array", new String[]{"tag"});
        // Closing the top sheet with a result hands the bundle to the sheet below.
        above.finishWithResult(result);
        settle();

        // The same Bundle instance reaches the lower sheet.
        assertSame(result, below.result);
        assertTrue(below.shown());
        // Coming back shows the lower sheet again without a second onLazyLoad.
        assertEquals(1, below.lazyLoads);
        assertEquals(belowTop, below.getView().getTop());
        assertNull(above.getView());
        // Only the top sheet went: the session goes on, and no hidden state reached the screen.
        assertTrue(layout.isShow());
        assertFalse(states.contains(BottomSheetBehavior.STATE_HIDDEN));
    }

    @Test
    public void draggingAListSheetUpRaisesTheSheetToFullHeightBeforeTheListScrolls() {
        ListSheet sheet = new ListSheet();
        layout.startBottomFragment(sheet);
        settle();
        RecyclerView list = (RecyclerView) sheet.getView();
        int top = list.getTop();
        // A list sheet opens at the layout's default height, not its full height.
        assertEquals(layout.getHeight() - layout.getDefaultHeight(), top);

        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // 250 px below the sheet's top, inside the list.
        float y = top + 250;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // 20 moves of 10 px each carry the finger 200 px up before the release at the same point.
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y - 200, 0));
        settle();

        assertEquals(0, list.getTop());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, last(states));
        // Offset 1 means the sheet reached full height.
        assertEquals(1f, sheet.offset, 0f);
        // The finger went further than the sheet could: the rest scrolled the list.
        assertTrue(list.canScrollVertically(-1));
    }

    @Test
    public void defaultSheetIsPulledUpByADragAndBackHidesItButKeepsIt() {
        Sheet sheet = new Sheet();
        // A default sheet starts below the screen and is not lazy-loaded until it is first pulled
        // up.
        layout.setDefaultBottomFragment(sheet);
        settle();
        assertFalse(layout.isShow());
        assertEquals(layout.getHeight(), sheet.getView().getTop());
        assertEquals(0, sheet.lazyLoads);

        // As the story view passes a finger moving up: a few steps, then the release.
        for (int i = 0; i < 3; i++) {
            // Three steps of 40 px raise the sheet by 120 px.
            layout.scroll(40);
        }
        assertEquals(BottomSheetBehavior.STATE_DRAGGING, last(states));
        assertEquals(layout.getHeight() - 120, sheet.getView().getTop());
        // Releasing lets the sheet settle at the collapsed state, its bottom at the layout's
        // bottom, and loads it once.
        layout.stopScroll();
        settle();

        assertTrue(layout.isShow());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, last(states));
        assertEquals(layout.getHeight(), sheet.getView().getBottom());
        assertEquals(1, sheet.lazyLoads);

        // The first back hides the default sheet and reports that it was handled.
        assertTrue(layout.onBackStack());
        settle();
        assertFalse(layout.isShow());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, last(states));
        // Hidden but kept: the default sheet stays in the fragment manager for the next pull.
        assertTrue(activity.getSupportFragmentManager().getFragments().contains(sheet));
        // Already hidden, back is left to the screen.
        assertFalse(layout.onBackStack());
    }
}
