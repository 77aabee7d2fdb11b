/*
 * Discovery screen with a scrollable tab strip over a view pager of DiscoveryItemFragment pages.
 * It loads the tab list through DiscoveryViewModel.loadTab(), and the results come back through
 * the invalidate callbacks. The pager adapter starts with zero pages, and each successful load
 * replaces its data and rebuilds the tabs with a custom bold text view. A search button navigates
 * with a shared-element transition.
 */
package com.norvotro.alligator.discovery;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseTabFragment;
import com.norvotro.alligator.framework.widget.nav.FragmentNavigator;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

public class DiscoveryFragment extends BaseTabFragment implements ViewInvalidateSectionV2<Resource<List<TabInfo>>> {

    DiscoveryViewModel viewModel;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter must exist before task() starts, because invalidateSuccess writes into
        // pagerAdapter.
        viewModel = ViewModelProviders.of(this).get(DiscoveryViewModel.class);
        initView();
        task(viewModel.loadTab(), this);
    }

    private void initView() {

        // Keeps up to three pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(3);

        // getCount is 0 until setData, so the pager shows no pages before the first load.
        viewPager.setAdapter(pagerAdapter = new PagerAdapter(getChildFragmentManager()));

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @OnClick(R.id.search)
    public void onClick(View v) {
        // Shares the clicked view under its own transition name, so the destination can animate it
        // when it uses the same name.
        FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                .addSharedElement(v, ViewCompat.getTransitionName(v))
                .build();
        Navigation.findNavController(v)
                .navigate(R.id.search,
                        null,
                        null,
                        extras
                );
    }

    @Override
    public void invalidateSuccess(Resource<List<TabInfo>> resource) {
        pagerAdapter.setData(resource.data);
        // Called after setData so the tabs are rebuilt from the new page count and titles. Each
        // call then replaces every tab's view with a fresh custom text view.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.item_profile_tab);
            TextView tabText = (TextView) tab.getCustomView();
            // The loop index is copied into a final local so the click lambda can capture it.
            // Tapping the custom text jumps straight to that page.
            int finalI = i;
            tabText.setText(pagerAdapter.getPageTitle(i));
            tabText.getPaint().setFakeBoldText(true);
            tabText.setOnClickListener(view -> viewPager.setCurrentItem(finalI));
        }
    }

    @Override
    public void invalidateError(Resource<List<TabInfo>> resource) {
    }

    @Override
    public void invalidateEmpty(Resource<List<TabInfo>> resource) {

    }

    @Override
    public void invalidateLoading(Resource<List<TabInfo>> resource) {
        // When the loading state already carries data, the tabs are built right away; a later
        // success rebuilds them again with the final data.
        if (resource.data != null) {
            invalidateSuccess(resource);
        }
    }

    /**
     * The state adapter can destroy off-screen page fragments and restore them later from saved
     * state.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {

        private List<TabInfo> tabInfoList;

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<TabInfo> tabInfoList) {
            this.tabInfoList = tabInfoList;
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment receives its TabInfo through newInstance arguments.
            return DiscoveryItemFragment.newInstance(tabInfoList.get(position));
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, which is what the pager sees before the first
            // setData.
            return tabInfoList == null ? 0 : tabInfoList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            TabInfo tabInfo = tabInfoList.get(position);
            // Any other type yields an empty title.
            String tabName = "";
            switch (tabInfo.getType()) {
                case TabInfo.TYPE_HASHTAG:
                    // This reads hashTag, so hashtag tabs must have it set.
                    tabName = tabInfo.hashTag.getName();
                    break;
                case TabInfo.TYPE_HOT:
                    tabName = ResUtils.getString(R.string.hot);
                    break;
                case TabInfo.TYPE_RECOMMEND:
                    tabName = ResUtils.getString(R.string.choice);
                    break;
            }
            return tabName;
        }
    }
}
