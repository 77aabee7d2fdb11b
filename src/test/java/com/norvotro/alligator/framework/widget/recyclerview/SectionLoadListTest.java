/*
 * Builds a BaseSectionLoadAdapter in a linear ListScreen from two TextSection instances: apps
 * under key 0, with no more row, and users under key 2, with a SectionLoadMoreView. The more row
 * uses the item_hash_tag_more layout, and its callback only counts requests, so each test feeds
 * pages itself through setItem, addItem, loadMoreError and loadMoreEnd. Clicks are recorded as the
 * item and its position within its own section. Rows are read as text1 per position, with "-" for
 * the more row.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.SectionLoadMoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A share sheet as ui.share.ShareBottomFragment builds it: a BaseSectionLoadAdapter in an
 * AlligatorRecyclerView, with a fixed section of app rows and a paged section of users whose
 * "more" row loads the next page when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionLoadListTest {

    /**
     * Each entry is item@position, where position counts within the section: cy, at list row 4, is
     * recorded as cy@2.
     */
    private final List<String> clicked = new ArrayList<>();
    private int moreRequests;

    /**
     * Binds each String into the text1 view of the platform's one-line list item.
     */
    private static class TextSection extends SectionItemLoadAdapter<String, BaseMvViewHolder<String>> {
        TextSection() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        public void convert(BaseMvViewHolder<String> holder, String item, int position) {
            holder.getTextView(android.R.id.text1).setText(item);
        }
    }

    private static SectionLoadMoreView moreView() {
        // Maps the default, loading and failure states to the three views of item_hash_tag_more.
        return new SectionLoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.item_hash_tag_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.loading_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.error_view;
            }

            @Override
            protected int getLoadDefaultViewId() {
                return R.id.default_view;
            }
        };
    }

    private final ListScreen screen = ListScreen.linear();
    private final BaseSectionLoadAdapter adapter = new BaseSectionLoadAdapter();
    private final TextSection apps = new TextSection();
    private final TextSection users = new TextSection();

    private void openSheet() {
        users.setMoreView(moreView(), () -> moreRequests++);
        apps.setOnItemClickListener((item, position) -> clicked.add(item + "@" + position));
        users.setOnItemClickListener((item, position) -> clicked.add(item + "@" + position));
        // sections are shown by key, whatever order they are added in
        adapter.addItemAdapter(2, users);
        // apps, under key 0, comes before users, under key 2, though it is added second.
        adapter.addItemAdapter(0, apps);
        // The adapter is set before any items, so the first layout shows the items set below.
        screen.view.setAdapter(adapter);
        apps.setItem(Arrays.asList("wechat", "copy"));
        users.setItem(Arrays.asList("ann", "bob"));
        screen.layout();
    }

    private List<String> rows() {
        return screen.texts(android.R.id.text1);
    }

    @Test
    public void usersPageInThroughTheMoreRowUntilAnEmptyPage() {
        openSheet();
        // Row 4, with no text1, is the users' more row, waiting in its default state.
        assertEquals(Arrays.asList("wechat", "copy", "ann", "bob", "-"), rows());
        assertTrue(screen.shown(4, R.id.default_view));

        // The second tap comes while the first request is loading, so it adds no request.
        screen.row(4).performClick();
        screen.row(4).performClick();
        screen.layout();
        assertEquals("a tap while loading asks once", 1, moreRequests);
        assertTrue(screen.shown(4, R.id.loading_view));

        // A page arriving puts the more row back in its default state after the new row.
        users.addItem(Collections.singletonList("cy"));
        screen.layout();
        assertEquals(Arrays.asList("wechat", "copy", "ann", "bob", "cy", "-"), rows());
        assertTrue("the next page can be asked for", screen.shown(5, R.id.default_view));
        screen.row(5).performClick();
        assertEquals(2, moreRequests);

        // An empty page ends the users' paging and removes the more row.
        users.addItem(Collections.<String>emptyList());
        screen.layout();
        assertEquals(Arrays.asList("wechat", "copy", "ann", "bob", "cy"), rows());

        screen.row(1).performClick();
        screen.row(4).performClick();
        // Row 1 is copy, at 1 in apps; row 4 is cy, at 2 in users.
        assertEquals(Arrays.asList("copy@1", "cy@2"), clicked);
    }

    @Test
    public void aFailedPageIsAskedForAgainByTappingTheMoreRow() {
        openSheet();
        screen.row(4).performClick();
        // The failure puts the more row in its error state, and the next tap asks again, making
        // request 2.
        users.loadMoreError();
        screen.layout();
        assertTrue(screen.shown(4, R.id.error_view));

        screen.row(4).performClick();
        screen.layout();
        assertEquals(2, moreRequests);
        assertTrue(screen.shown(4, R.id.loading_view));
    }

    @Test
    public void anEmptyFirstPageShowsNoMoreRowAndEndingRemovesIt() {
        openSheet();
        // An empty first page shows neither user rows nor a more row.
        users.setItem(Collections.<String>emptyList());
        screen.layout();
        assertEquals(Arrays.asList("wechat", "copy"), rows());

        users.setItem(Arrays.asList("dan"));
        // Ending paging after a page leaves that page's rows and drops the more row.
        users.loadMoreEnd();
        screen.layout();
        assertEquals(Arrays.asList("wechat", "copy", "dan"), rows());
    }
}
