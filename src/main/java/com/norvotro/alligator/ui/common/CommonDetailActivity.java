/*
 * Hosts a detail screen with a collapsing header and two timeline tabs, recent and hot. onCreate
 * binds the views, sets up the toolbar and the app bar fade, and builds the pager and tabs. It
 * then creates the type delegate, lets it read the intent and load the header, and selects the tab
 * the delegate prefers. Each content-specific step is handed to the delegate: header data,
 * timeline loads and stopping playback on pause. The pager also passes the delegate to each
 * fragment.
 */
package com.norvotro.alligator.ui.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.core.utils.ResUtils;

import org.greenrobot.eventbus.EventBus;

public class CommonDetailActivity extends BaseLayoutActivity {

    @BindView(R.id.toolbar_avatar)
    ImageView toolbarAvatar;
    @BindView(R.id.toolbar_follow)
    FollowButton toolbarFollow;
    @BindView(R.id.loading_progress)
    View loadingView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;

    private DetailTypeDelegate typeDelegate;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_detail);
        ButterKnife.bind(this);
        initView();
        initTab();
        initTypeDelegate();
        // init must run before the next line because getDefaultIndex reads the sort extra that
        // init stores.
        typeDelegate.init(this, getWindow().getDecorView());
        viewPager.setCurrentItem(typeDelegate.getDefaultIndex());
    }

    private void initTypeDelegate() {
        // Only the background-music delegate is created, so this activity always shows a track.
        typeDelegate = new BgmDetailTypeDelegate();
    }

    private void initTab() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab count comes from the adapter, which reports two pages; each tab gets the custom
        // layout and a click listener that selects its page.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            //noinspection all
            tab.setCustomView(R.layout.item_profile_tab);
            final int index = i;
            //noinspection all
            tab.getCustomView().setOnClickListener(v -> viewPager.setCurrentItem(index));
        }

        // The title array needs at least as many entries as there are tabs, and each custom view
        // is cast to TextView.
        String[] titles = getResources().getStringArray(R.array.hash_tag_detail_tab);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView view = (TextView) tabLayout.getTabAt(i).getCustomView();
            view.setText(titles[i]);
            view.getPaint().setFakeBoldText(true);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        //停止播放
        typeDelegate.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        typeDelegate.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        Drawable drawable = ResUtils.getDrawable(R.drawable.ic_back);
        // The back arrow is tinted before it becomes the navigation icon, and tapping it finishes
        // the activity.
        drawable.setTint(ResUtils.getColor(R.color.nav_icon_dark_color));

        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The toolbar avatar and follow button start hidden and fade in only when the header is
        // fully collapsed.
        toolbarAvatar.setAlpha(0f);
        toolbarFollow.setAlpha(0f);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean showAvatar = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // offset is zero when the bar is expanded and reaches minus its height when fully
                // collapsed; example: height 600 and offset -600 sum to 0, so the avatar shows.
                if (offset + appBarLayout.getHeight() == 0) {
                    if (!showAvatar) {
                        showAvatar = true;
                    }
                } else {
                    if (showAvatar) {
                        showAvatar = false;
                    }
                }

                // A 150 ms fade toward the current target alpha is started on every offset change.
                if (showAvatar) {

                    toolbarAvatar.animate().alpha(1f).setDuration(150).start();
                    toolbarFollow.animate().alpha(1f).setDuration(150).start();
                } else {
                    toolbarAvatar.animate().alpha(0f).setDuration(150).start();
                    toolbarFollow.animate().alpha(0f).setDuration(150).start();
                }
            }
        });

    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set in setPrimaryItem to the fragment of the page now shown.
         */
        public BaseFragment currentFragment;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // Position 0 passes SORT_BY_RECENT and position 1 passes SORT_BY_HOT. With
                // getDefaultIndex, "hot" opens position 1.
                case 0:
                    return CommonDetailTimeLineFragment.newInstance(typeDelegate, CommonDetailTimeLineFragment.SORT_BY_RECENT);
                case 1:
                    return CommonDetailTimeLineFragment.newInstance(typeDelegate, CommonDetailTimeLineFragment.SORT_BY_HOT);
                default:
                    // Any position past 1 also gets the hot timeline.
                    return CommonDetailTimeLineFragment.newInstance(typeDelegate, CommonDetailTimeLineFragment.SORT_BY_HOT);
            }
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }


        @Override
        public int getCount() {
            return 2;
        }
    }

}
