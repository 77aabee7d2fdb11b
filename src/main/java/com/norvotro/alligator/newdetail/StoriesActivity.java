/*
 * Shows a full-screen, swipeable pager of stories, opened either from a single story id or from a
 * list handed over by the launching screen. initData picks the source, puts the list into the
 * activity-scoped StoryManager view model and builds a pager whose pages are StoryFragment
 * instances that receive only their index. Both the StoryManager's finishActivity signal and an
 * empty list close the activity, and the back key goes to the pager first.
 */
package com.norvotro.alligator.newdetail;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.WindowManager;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.detail.StoryFragment;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.view.CubeOutTransformer;
import com.norvotro.alligator.view.story.StoryControlViewPager;
import com.norvotro.alligator.view.story.StoryManager;

import java.util.ArrayList;
import java.util.List;

public class StoriesActivity extends BaseLayoutActivity {

    private StoryControlViewPager viewPager;

    @Override
    protected BaseLayoutActivity.TOOLBAR_MODE getViewMode() {
        return TOOLBAR_MODE.FULL_SCREEN_OVERLY_NOTCH;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This keeps the display from timing out while the stories are being viewed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);

        viewPager = findViewById(R.id.view_pager);
        initData();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // An id wins over the list. The story_id extra is read first and is replaced by the last
        // path segment of the intent data when a URI started the activity. With an id, a single
        // placeholder Story flagged isOnlyId is built and position stays 0. Without one, the list
        // and start position come from the intent through LargerDataIntent.
        String id = getIntent().getStringExtra("story_id");
        if (getIntent().getData() != null) {
            id = getIntent().getData().getLastPathSegment();
        }

        int position = 0;
        List<Story> storyList = null;
        if (!TextUtils.isEmpty(id)) {
            Story story = new Story();
            story.setId(id);
            story.isOnlyId = true;

            story.formUri = getIntent().getDataString();
            story.isAlbum = "album".equals(getIntent().getStringExtra("TYPE"));

            storyList = new ArrayList<>();
            storyList.add(story);
        } else {
            position = getIntent().getIntExtra("position", 0);
            storyList = (List<Story>) LargerDataIntent.take(getIntent(), "feed_datas");
        }

        // A missing or empty list ends the activity at once, before any pager or adapter is set
        // up.
        if (storyList == null || storyList.size() == 0) {
            finish();
            return;
        }

        viewPager.setPageTransformer(true, new CubeOutTransformer());
        // ViewModelProviders.of(this) scopes the manager to this activity, so any request made
        // with the same activity scope gets this same instance holding the list.
        StoryManager storyManager = ViewModelProviders.of(this).get(StoryManager.class);
        storyManager.setStoryList(storyList, true);
        storyManager.finishActivity.observe(this, aBoolean -> {
            finish();
        });
        // The page count is fixed here from the list size, so the adapter does not see later
        // changes to the list.
        viewPager.setAdapter(new StoriesPagerAdapter(getSupportFragmentManager(), storyList.size()));
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {
        // Back reaches the default handling, which finishes the activity, only when the pager's
        // onBackPress returns false.
        if (!viewPager.onBackPress())
            super.onBackPressed();
    }

    private class StoriesPagerAdapter extends FragmentPagerAdapter {
        private int count;

        StoriesPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Fragment getItem(int i) {
            return StoryFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
