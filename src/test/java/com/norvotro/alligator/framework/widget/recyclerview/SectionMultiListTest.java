package com.norvotro.alligator.framework.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.widget.CheckedTextView;

import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.ui.recommend.RecommendItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The recommend list's items (first-commit RecommendItem) in a sectioned multi-type adapter set up
 * as RecommendUserAdapter is, in a 3-column grid as the discovery list uses. Section headers have
 * item type 0, the same as invite rows, and must still get the header layout and a whole line.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionMultiListTest {

    private static class RecommendRows extends BaseSectionMultiItemQuickAdapter<RecommendItem, BaseViewHolder> {
        RecommendRows() {
            super(android.R.layout.simple_list_item_1, null);
            addItemType(RecommendItem.TYPE_USER, android.R.layout.simple_list_item_2);
            addItemType(RecommendItem.TYPE_HEADER, android.R.layout.simple_list_item_checked);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, RecommendItem item) {
            helper.getTextView(android.R.id.text1).setText("# " + item.header);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecommendItem item) {
            helper.getTextView(android.R.id.text1).setText(item.type == RecommendItem.TYPE_USER ? "user" : item.msg);
        }
    }

    @Test
    public void headersUseTheHeaderLayoutAndAWholeLineWhateverTheirType() {
        ListScreen screen = new ListScreen(new GridLayoutManager(Robolectric.buildActivity(Activity.class).get(), 3));
        RecommendRows adapter = new RecommendRows();
        screen.view.setAdapter(adapter);
        adapter.setNewData(Arrays.asList(
                new RecommendItem(true, "Invite"),
                new RecommendItem(0, "wechat", RecommendItem.ACTION_WEIXIN),
                new RecommendItem(true, "People"),
                new RecommendItem(new RecommendUser()),
                new RecommendItem(new RecommendUser())));
        screen.layout();

        assertEquals(Arrays.asList("# Invite", "wechat", "# People", "user", "user"), screen.texts(android.R.id.text1));
        assertTrue("an invite row has its own layout", screen.row(1) instanceof CheckedTextView);
        assertEquals(1080, screen.row(0).getWidth());
        assertEquals(1080, screen.row(2).getWidth());
        assertEquals(360, screen.row(3).getWidth());
    }
}
