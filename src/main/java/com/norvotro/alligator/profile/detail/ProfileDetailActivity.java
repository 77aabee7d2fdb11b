/*
 * Shows a full-screen pager of stories taken from the launching intent, with one fragment per item
 * and a cube page transition. Whether the intent's shared-element key resolves picks the window
 * transition. Without one, the screen slides in and out with anim_up and anim_down. With one, the
 * black background starts transparent and the system transition is turned off so StoryAnimAdapter
 * can animate the entry itself. The item list goes into a StoryManager view model scoped to this
 * activity, whose finishActivity event closes the screen. Animation callbacks go to
 * StoryAnimAdapter, except getStartProgress, which returns the progress passed in the intent.
 */
package com.norvotro.alligator.profile.detail;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.WindowManager;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.utils.ActivityAnimUtils;
import com.norvotro.alligator.utils.LargerDataIntent;
import com.norvotro.alligator.view.CubeOutTransformer;
import com.norvotro.alligator.view.story.StoryControlViewPager;
import com.norvotro.alligator.view.story.StoryManager;

import java.util.List;
import java.util.Map;

public class ProfileDetailActivity extends BaseLayoutActivity implements ActivityAnimUtils.AnimCallBack {
    private StoryControlViewPager viewPager;
    private StoriesPagerAdapter adapter;
    private StoryAnimAdapter animAdapter;
    private ActivityAnimUtils.ShareElementGet shareElement;
    private int storyCount = 0;
    private long currentProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is never cleared here, so the screen stays on for as long as this activity is
        // showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Opaque black background whose alpha StoryAnimAdapter's background animation moves
        // between 0 and 255.
        getWindow().getDecorView().setBackgroundColor(0xFF000000);
        String key = getIntent().getStringExtra("anim_share_element");
        shareElement = ActivityAnimUtils.findById(key);

        // With a shared element the background starts at alpha 0, so the adapter's fade runs from
        // fully transparent.
        if (shareElement == null) {
            overridePendingTransition(R.anim.anim_up, 0);
        } else {
            getWindow().getDecorView().getBackground().setAlpha(0);
            overridePendingTransition(0, 0);
        }
        setContentView(R.layout.activity_stories);
        viewPager = findViewById(R.id.view_pager);
        // The adapter is built before the pager has content, and its constructor hides the pager
        // (alpha 0) when a shared element is present.
        animAdapter = new StoryAnimAdapter(this, shareElement, viewPager);
        viewPager.setPageTransformer(true, new CubeOutTransformer());
        int position = getIntent().getIntExtra("position", 0);
        List dataList = (List) LargerDataIntent.take(getIntent(), "feed_datas");
        // When the large-data store holds no list under this key, the activity ends here before
        // any pager adapter is set.
        if (dataList == null) {
            finish();
            return;
        }
        currentProgress = getIntent().getLongExtra("progress", 0);
        StoryManager storyManager = ViewModelProviders.of(this).get(StoryManager.class);
        // The list is shared through the activity-scoped view model, so pages are built from their
        // index alone.
        storyManager.setStoryList(dataList, false);
        storyManager.finishActivity.observe(this, unused -> finish());
        // storyCount feeds getCount, so it must be set before setAdapter, which asks the adapter
        // for its count.
        storyCount = dataList.size();
        adapter = new StoriesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The position defaults to 0, and ViewPager clamps any value outside 0 to storyCount - 1.
        viewPager.setCurrentItem(position);
        if (shareElement == null) {
            viewPager.setFinishNoAnim();
        }

    }

    @Override
    public void onBackPressed() {
        // The pager gets the first chance to handle back; default back handling runs only when it
        // returns false.
        if (!viewPager.onBackPress()) {
            super.onBackPressed();
        }

    }


    @Override
    public void finish() {
        // The transition is chosen after super.finish(): anim_down mirrors the anim_up entrance,
        // and with a shared element it is none because the adapter has already animated the exit.
        super.finish();
        if (shareElement == null) {
            overridePendingTransition(0, R.anim.anim_down);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected TOOLBAR_MODE getViewMode() {
        return TOOLBAR_MODE.FULL_SCREEN_OVERLY_NOTCH;
    }


    @Override
    public boolean needStartAnim() {
        return animAdapter.needStartAnim();
    }


    @Override
    public long getStartProgress() {
        // This is the progress from the intent (0 when absent), unlike StoryAnimAdapter, which
        // always reports 0.
        return currentProgress;
    }


    @Override
    public void endShareElementAnim(Map<String, View> shareElements, int position) {
        animAdapter.endShareElementAnim(shareElements, position);
    }

    @Override
    public void setCurrentPos(int pos) {
        // The position goes only to the shared-element source; the adapter's own setCurrentPos
        // does nothing.
        if (shareElement != null) {
            shareElement.setCurrentPos(pos);
        }
    }


    @Override
    public void startShareElementAnim(Map<String, View> shareElements, int position) {
        animAdapter.startShareElementAnim(shareElements, position);
    }

    /**
     * The page count comes from storyCount, and each page is a StoryFragment created from its
     * index.
     */
    private class StoriesPagerAdapter extends FragmentPagerAdapter {

        StoriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {


            return StoryFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return storyCount;
        }
    }

}
