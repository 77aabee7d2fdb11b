/*
 * Runs the two snap-grid adapters in a ListScreen with an in-memory list of pages. pagedGrid
 * installs HashTagFeedAdapter with a load-more listener that counts requests, fails once when
 * failNext is set, and otherwise appends the next page, ending paging once the pages run out. Each
 * layout call lays out the grid, which shows the load-more row and so triggers the listener, until
 * the end row appears. rows reads item_username per position, giving "-" for the load-more row.
 * The last test does the same for ProfileFeedAdapter in a staggered grid with a header.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.hashtag.HashTagFeedAdapter;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.profile.timeline.ProfileFeedAdapter;
import com.norvotro.alligator.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paged snap grids as the screens join them to an AlligatorRecyclerView: HashTagTimeLineFragment's
 * HashTagFeedAdapter in a 3-column grid, whose load-more listener appends each page with addData,
 * never calls loadMoreComplete and ends paging with loadMoreEnd once the server has no more, and
 * ProfileTimeLineFragment's ProfileFeedAdapter in a staggered grid under the album header.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {

    /**
     * Each snap is parsed from JSON whose id and author nickname are both the given string, so the
     * username row shows it.
     */
    private static List<Snap> snaps(String... authors) {
        List<Snap> page = new ArrayList<>();
        for (String author : authors) {
            page.add(JsonUtil.getInstance().fromJsonSafe(
                    "{\"id\":\"" + author + "\",\"author\":{\"nickname\":\"" + author + "\"}}", Snap.class));
        }
        return page;
    }

    /**
     * Pages the listener hands out in order; remove(0) consumes them, and the listener ends paging
     * once none are left.
     */
    private final List<List<Snap>> server = new ArrayList<>(Arrays.asList(snaps("b1", "b2"), snaps("c1", "c2")));
    private int requests;
    /**
     * When set, the next request fails once and clears the flag, so the retry succeeds.
     */
    private boolean failNext;

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh screen, adapter
     * and page list.
     */
    private final ListScreen screen = ListScreen.grid(3);
    private final HashTagFeedAdapter adapter = new HashTagFeedAdapter();

    private void pagedGrid() {
        screen.view.setAdapter(adapter);
        adapter.setOnLoadMoreListener(() -> {
            requests++;
            if (failNext) {
                failNext = false;
                adapter.loadMoreFail();
                return;
            }
            adapter.addData(server.remove(0));
            if (server.isEmpty()) {
                adapter.loadMoreEnd();
            }
        });
        // setNewData runs after the listener is set, so the first layout can already ask for the
        // next page.
        adapter.setNewData(snaps("a1", "a2"));
    }

    private List<String> rows() {
        return screen.texts(R.id.item_username);
    }

    @Test
    public void pagesLoadPastTheSecondUntilTheEndShows() {
        pagedGrid();
        screen.layout();

        // Trace: a1, a2 fill the first page; request 1 adds b1, b2; request 2 adds c1, c2 and ends
        // paging; position 6 is the end row.
        assertEquals(Arrays.asList("a1", "a2", "b1", "b2", "c1", "c2", "-"), rows());
        assertEquals(2, requests);
        assertTrue(screen.shown(6, R.id.load_more_load_end_view));
        assertFalse(screen.shown(6, R.id.load_more_loading_view));
        // 1080 px over 3 columns leaves each snap at most 360 px wide.
        assertTrue("a snap takes one column", screen.row(0).getWidth() <= 360);
        assertEquals("the load-more row takes a whole grid line", 1080, screen.row(6).getWidth());

        screen.layout();
        assertEquals("the end asks for nothing more", 2, requests);

        // a refresh starts paging over
        server.add(snaps("d1"));
        adapter.setNewData(snaps("a1"));
        screen.layout();
        assertEquals(Arrays.asList("a1", "d1", "-"), rows());
        assertEquals(3, requests);
    }

    @Test
    public void aFailedPageIsAskedForAgainWhenItsRowIsTapped() {
        // The first request fails, so the load-more row follows a1, a2 at position 2 and shows the
        // failure view.
        failNext = true;
        pagedGrid();
        screen.layout();
        assertEquals(1, requests);
        assertTrue(screen.shown(2, R.id.load_more_load_fail_view));

        // The tap asks again; failNext is now false, so both pages load over the following layout
        // rounds.
        screen.row(2).performClick();
        screen.layout();
        assertEquals(Arrays.asList("a1", "a2", "b1", "b2", "c1", "c2", "-"), rows());
    }

    @Test
    public void theListShowsItsEmptyStateUntilRowsComeAndStopsRefreshing() {
        screen.view.setAdapter(adapter);
        // Null data leaves the adapter empty, which shows the empty view.
        adapter.setNewData(null);
        screen.layout();
        assertEquals(View.VISIBLE, screen.view.getEmptyView().getVisibility());

        // Rows arriving while refreshing turn the empty view off and stop the refresh indicator.
        screen.view.setRefreshing(true);
        screen.layout();
        adapter.addData(snaps("a1"));
        screen.layout();
        assertEquals(View.GONE, screen.view.getEmptyView().getVisibility());
        assertEquals(View.VISIBLE, screen.list().getVisibility());
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) screen.view.findViewById(R.id.ptr_layout)).isRefreshing());
    }

    @Test
    public void theHeaderAndLoadMoreRowsTakeAWholeStaggeredLine() {
        ListScreen staggered = new ListScreen(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        ProfileFeedAdapter timeline = new ProfileFeedAdapter();
        staggered.view.setAdapter(timeline);
        // The first load request ends paging, so the row after the snaps shows the end view.
        timeline.setOnLoadMoreListener(timeline::loadMoreEnd);
        timeline.setNewData(snaps("a1", "a2"));
        // The header is added after the data, yet it takes position 0, so the snaps sit at 1 and 2
        // and the load-more row at 3.
        timeline.addHeaderView(new View(staggered.view.getContext()));
        staggered.layout();

        assertEquals(1080, staggered.row(0).getWidth());
        assertTrue(staggered.row(1).getWidth() <= 360);
        assertTrue(staggered.shown(3, R.id.load_more_load_end_view));
        assertEquals(1080, staggered.row(3).getWidth());
    }
}
