package com.norvotro.alligator.framework.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norvotro.alligator.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists as the screens join them to an AlligatorRecyclerView. Paging as the screens drive it: a
 * load-more listener that appends each page with addData and never calls loadMoreComplete, and
 * loadMoreEnd / loadMoreFail from the screen's result handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {

    private static ListController.ListItem row(String text) {
        return new ListController.ListItem(android.R.layout.simple_list_item_1,
                helper -> helper.getTextView(android.R.id.text1).setText(text));
    }

    /**
     * A one-line list as the screens write theirs (for example HashTagMangerBottomFragment's).
     */
    private static class Rows extends BaseQuickAdapter<String, BaseViewHolder> {
        Rows() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.getTextView(android.R.id.text1).setText(item);
        }
    }

    private final List<List<String>> server = new ArrayList<>(Arrays.asList(
            Arrays.asList("b1", "b2"), Arrays.asList("c1", "c2")));
    private int requests;
    private boolean failNext;

    private Rows pagedList(ListScreen screen) {
        Rows adapter = new Rows();
        screen.view.setAdapter(adapter);
        adapter.setOnLoadMoreListener(() -> {
            requests++;
            if (failNext) {
                failNext = false;
                adapter.loadMoreFail();
            } else if (server.isEmpty()) {
                adapter.loadMoreEnd();
            } else {
                adapter.addData(server.remove(0));
            }
        });
        adapter.setNewData(new ArrayList<>(Arrays.asList("a1", "a2")));
        return adapter;
    }

    @Test
    public void pagesLoadPastTheSecondUntilTheEndShows() {
        ListScreen screen = ListScreen.linear();
        Rows adapter = pagedList(screen);
        screen.layout();

        assertEquals(Arrays.asList("a1", "a2", "b1", "b2", "c1", "c2", "-"), screen.texts(android.R.id.text1));
        assertEquals("two pages and the empty answer", 3, requests);
        assertTrue(screen.shown(6, R.id.load_more_load_end_view));
        assertFalse(screen.shown(6, R.id.load_more_loading_view));

        screen.layout();
        assertEquals("the end asks for nothing more", 3, requests);

        // a refresh starts paging over
        server.add(Arrays.asList("d1"));
        adapter.setNewData(new ArrayList<>(Arrays.asList("a1")));
        screen.layout();
        assertEquals(Arrays.asList("a1", "d1", "-"), screen.texts(android.R.id.text1));
        assertEquals(5, requests);
    }

    @Test
    public void aFailedPageIsAskedForAgainWhenItsRowIsTapped() {
        ListScreen screen = ListScreen.linear();
        failNext = true;
        pagedList(screen);
        screen.layout();
        assertEquals(1, requests);
        assertTrue(screen.shown(2, R.id.load_more_load_fail_view));

        screen.row(2).performClick();
        screen.layout();
        assertEquals(Arrays.asList("a1", "a2", "b1", "b2", "c1", "c2", "-"), screen.texts(android.R.id.text1));
    }

    @Test
    public void theListShowsItsEmptyStateUntilRowsComeAndStopsRefreshing() {
        ListScreen screen = ListScreen.linear();
        Rows adapter = new Rows();
        screen.view.setAdapter(adapter);
        adapter.setNewData(null);
        screen.layout();
        assertEquals(View.VISIBLE, screen.view.getEmptyView().getVisibility());

        screen.view.setRefreshing(true);
        screen.layout();
        adapter.addData(Arrays.asList("a1"));
        screen.layout();
        assertEquals(View.GONE, screen.view.getEmptyView().getVisibility());
        assertEquals(View.VISIBLE, screen.list().getVisibility());
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) screen.view.findViewById(R.id.ptr_layout)).isRefreshing());
    }

    @Test
    public void rowsOfEachItemUseTheirOwnLayout() {
        ListScreen screen = ListScreen.linear();
        ListController.BindView twoLines = helper -> {
            helper.getTextView(android.R.id.text1).setText("title");
            helper.getTextView(android.R.id.text2).setText("subtitle");
        };
        screen.view.setAdapter(ListController.list(row("plain"),
                new ListController.ListItem(android.R.layout.simple_list_item_2, twoLines), row("plain too")));
        screen.layout();

        assertEquals(Arrays.asList("plain", "title", "plain too"), screen.texts(android.R.id.text1));
        assertEquals("subtitle", ((TextView) screen.row(1).findViewById(android.R.id.text2)).getText().toString());
        assertEquals(null, screen.row(0).findViewById(android.R.id.text2));
    }

    @Test
    public void theHeaderAndLoadMoreRowsTakeAWholeGridLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ListScreen grid = new ListScreen(new GridLayoutManager(activity, 3));
        pagedList(grid).loadMoreEnd();
        server.clear();
        grid.layout();
        assertEquals(360, grid.row(0).getWidth());
        assertEquals(1080, grid.row(2).getWidth());

        ListScreen staggered = new ListScreen(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        Rows adapter = pagedList(staggered);
        View header = new View(activity);
        adapter.addHeaderView(header);
        staggered.layout();
        assertEquals(1080, staggered.row(0).getWidth());
        assertEquals(360, staggered.row(1).getWidth());
    }
}
