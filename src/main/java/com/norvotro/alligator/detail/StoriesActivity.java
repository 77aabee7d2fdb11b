/*
 * Shows stories full screen in a pager with a cube page transition. It builds the story list
 * either from a single id (from an intent extra or the last segment of a data URI) or from a list
 * passed through LargerDataIntent. The list goes to the activity-scoped StoryManager, whose
 * finishActivity event closes the screen. Each page is a StoryFragment that receives only its
 * index. Every exit goes through finish(), which plays the same slide animation used on entry.
 */
package com.norvotro.alligator.detail;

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
    private StoriesPagerAdapter pagerAdapter;
    private StoryControlViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the screen stays on for as long as the window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);
        overridePendingTransition(R.anim.anim_up, R.anim.anim_down);
        viewPager = findViewById(R.id.view_pager);
        initView();
    }

    private void initView() {
        // The data URI takes precedence: when present, its last path segment replaces the
        // "story_id" extra.
        String id = getIntent().getStringExtra("story_id");

        if (getIntent().getData() != null) {
            id = getIntent().getData().getLastPathSegment();
        }

        List<Story> stories;
        int position = 0;

        // Single-id case: a placeholder Story that carries only the id (isOnlyId) and the source
        // URI. It is marked as an album when the TYPE extra is "album", and the position stays 0.
        if (!TextUtils.isEmpty(id)) {
            Story fakeStory = new Story();
            fakeStory.setId(id);
            fakeStory.isOnlyId = true;
            fakeStory.formUri = getIntent().getDataString();
            fakeStory.isAlbum = "album".equals(getIntent().getStringExtra("TYPE"));
            stories = new ArrayList<>();
            stories.add(fakeStory);
        } else {
            position = getIntent().getIntExtra("position", 0);
            // List case: the starting page comes from "position" and the stories from the
            // "feed_datas" entry of LargerDataIntent.
            stories = (List<Story>) LargerDataIntent.take(getIntent(), "feed_datas");
        }

        // With nothing to show, the activity closes before the pager or the view model is touched.
        if (stories == null || stories.size() == 0) {
            finish();
            return;
        }

        viewPager.setPageTransformer(true, new CubeOutTransformer());

        // Scoped to this activity, so any other holder that asks through the same activity gets
        // this same StoryManager instance.
        StoryManager storyManager = ViewModelProviders.of(this).get(StoryManager.class);

        storyManager.setStoryList(stories, true);
        // The lambda refers to StoriesActivity.this, so the event closes this activity through the
        // overridden finish().
        storyManager.finishActivity.observe(this, event -> StoriesActivity.this.finish());

        // The page count is fixed at creation from the list size and does not follow later changes
        // to the list.
        pagerAdapter = new StoriesPagerAdapter(getSupportFragmentManager(), stories.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.setFinishNoAnim();
    }

    @Override
    public void finish() {
        super.finish();
        // Playing the transition here covers every exit path: the back key, the finishActivity
        // event and the empty-list case.
        overridePendingTransition(R.anim.anim_up, R.anim.anim_down);
    }

    @Override
    public void onBackPressed() {
        // The pager gets the first chance at the back key; the activity closes only when the pager
        // does not consume it.
        if (!viewPager.onBackPress())
            super.onBackPressed();
    }

    @Override
    protected TOOLBAR_MODE getViewMode() {
        return TOOLBAR_MODE.FULL_SCREEN_OVERLY_NOTCH;
    }

    /**
     * Each position maps to a StoryFragment created from its index alone.
     */
    private class StoriesPagerAdapter extends FragmentPagerAdapter {
        private int count;

        StoriesPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            return StoryFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return count;
        }
    }

}
