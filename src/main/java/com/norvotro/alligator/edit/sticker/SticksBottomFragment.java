/*
 * Hosts the sticker panel: a tab strip over a ViewPager with four sticker lists, plus a search
 * fragment laid over the tabs on request. All setup happens in onLazyLoad. The pager's fragments
 * are built in initFragments before the adapter is attached, and the last selected tab is stored
 * in Setting under "id" and restored on the next load. The shared SticksBottomViewModel sends
 * one-shot commands: startSearchCommand shows the search overlay and hides the tab content, and
 * toLocalCommand opens the album in add-sticker mode.
 */
package com.norvotro.alligator.edit.sticker;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.album.AlbumBottomFragment;
import com.norvotro.alligator.databinding.FragmentSticksBinding;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸页面
 */
public class SticksBottomFragment extends BaseModelViewFragment {

    private FragmentSticksBinding mBinding;
    /**
     * Order must match TAB_TITLE, because getPageTitle indexes TAB_TITLE by the same pager
     * position.
     */
    private final List<BaseVPTabFragment> fragmentList = new ArrayList<>();
    private SearchGifStickerFragment searchGifStickerFragment;
    /**
     * The titles read mine, default, hot and newest.
     */
    private final CharSequence[] TAB_TITLE = {"我的", "默认", "热门", "最新"};

    @Override
    protected View getLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, com.norvotro.alligator.R.layout.fragment_sticks, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onLazyLoad(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(rootView, savedInstanceState);
        mBinding.setViewModel(VM(SticksBottomViewModel.class));
        mBinding.tabLayout.setupWithViewPager(mBinding.sticksVp);
        setViewPager(mBinding.sticksVp);

        mBinding.sticksVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change is saved so the panel reopens on the same tab.
                Setting.getInstance().saveInt("id", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run before the adapter is set below, since getCount reads the size of fragmentList.
        initFragments();

        VM(SticksBottomViewModel.class).startSearchCommand.observe(this, aVoid -> showSearchFragment());
        VM(SticksBottomViewModel.class).toLocalCommand.observe(this, aVoid -> toAlbum());
        // Defaults to 3, so the first visit opens the newest tab.
        int lastTab = Setting.getInstance().loadInt("id", 3);
        mBinding.sticksVp.setAdapter(new SticksPagerAdapter(getChildFragmentManager()));
        mBinding.sticksVp.setCurrentItem(lastTab);
    }

    private void showSearchFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
        // A new search fragment is created on each request; the field keeps the latest one so
        // hideSearchFragment can remove it.
        searchGifStickerFragment = new SearchGifStickerFragment();
        // Added to the back stack under its class name, so a back press pops the overlay.
        beginTransaction.add(mBinding.searchParent.getId(), searchGifStickerFragment, searchGifStickerFragment.getClass().getName()).addToBackStack(searchGifStickerFragment.getClass().getName());
        beginTransaction.commit();
        mBinding.tabContent.setVisibility(View.GONE);
    }

    private void toAlbum() {
        Bundle extras = new Bundle();
        // The action extra tells the album fragment which mode to open in.
        extras.putInt("action", AlbumBottomFragment.ACTION_ADD_STICKS);
        startBottomFragment(AlbumBottomFragment.class, extras);
    }

    /**
     * Must follow showSearchFragment, since it removes the fragment stored there; it then shows
     * the tabs again.
     */
    void hideSearchFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
        beginTransaction.remove(searchGifStickerFragment);
        beginTransaction.commit();
        mBinding.tabContent.setVisibility(View.VISIBLE);
    }

    @Override
    public int getBackgroundColor() {
        return ResUtils.getColor(com.norvotro.alligator.R.color.album_bottom_fragment_bg);
    }

    /**
     * Hands out the prebuilt instances from fragmentList instead of creating fragments on demand.
     */
    public class SticksPagerAdapter extends FragmentStatePagerAdapter {

        SticksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLE[position];
        }
    }

    private void initFragments() {

        fragmentList.add(new MineStickerFragment());

        fragmentList.add(new DefaultStickerFragment());

        fragmentList.add(new HotStickerFragment());

        fragmentList.add(new NewStickerFragment());
    }
}
