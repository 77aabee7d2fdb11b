/*
 * Shows one hashtag's detail screen: a header with avatar, name, bio and follow toggle, a
 * collapsing toolbar, and two timeline tabs. onCreate binds the views, then builds the toolbar,
 * then the tabs, then reads the intent and starts the load. A successful load comes back through
 * invalidateSuccess, which stores hashTag. Click handlers do nothing until hashTag is set.
 */
package com.norvotro.alligator.hashtag;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.ui.share.ShareActivity;
import com.norvotro.alligator.ui.share.ShareOptions;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.view.HashTagStateAvatar;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.ResUtils;

import org.greenrobot.eventbus.EventBus;

public class HashTagDetailActivity extends BaseLayoutActivity implements ViewInvalidateSectionV2<Resource<HashTag>> {
    @BindView(R.id.header_avatar)
    HashTagStateAvatar headerAvatar;
    @BindView(R.id.toolbar_avatar)
    ImageView toolbarAvatar;
    @BindView(R.id.header_name)
    TextView headerName;
    @BindView(R.id.header_follow)
    FrameLayout headerFollow;
    @BindView(R.id.header_follow_text)
    TextView headerFollowText;
    @BindView(R.id.toolbar_follow)
    FollowButton toolbarFollow;
    @BindView(R.id.loading_progress)
    View loaddingView;
    @BindView(R.id.header_desc)
    TextView headerDesc;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private HashTagDetailViewModel viewModel;
    private HashTag hashTag;
    private String hashTagName;

    /**
     * Taken from the "id" extra, but replaced by the last path segment when the intent carries a
     * data URI.
     */
    private String id;

    /**
     * Only the value "hot" has an effect: it opens the second tab.
     */
    private String sort;

    private ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag_detail);
        ButterKnife.bind(this);
        // initTab must run before initData, because initData may call viewPager.setCurrentItem,
        // which needs the adapter.
        initView();
        initTab();
        initData();
    }

    private void initData() {
        hashTagName = getIntent().getStringExtra("hash_tag_name");
        id = getIntent().getStringExtra("id");
        sort = getIntent().getStringExtra("sort");
        // The share link (https://share.example/hashtag/<id>) names the hashtag by its last segment
        if (getIntent().getData() != null) {
            id = getIntent().getData().getLastPathSegment();
        }
        viewModel = ViewModelProviders.of(this).get(HashTagDetailViewModel.class);
        // The activity is passed as the receiver of the load results, which arrive in the
        // invalidate callbacks below.
        task(viewModel.loadHashTag(hashTagName, id), this);
        // A null or missing sort fails the equals test, so the pager stays on page 0 (recent).
        if(!TextUtils.isEmpty(sort)&&"hot".equals(sort)){
            viewPager.setCurrentItem(1);
        }

    }

    @OnClick({R.id.btn_more, R.id.header_follow})
    public void onClick(View view) {
        // hashTag stays null until a load succeeds, so clicks made before then are dropped.
        if (hashTag == null) return;
        switch (view.getId()) {
            case R.id.header_follow:
                // Sends the current state before flipping it locally, and the UI updates without
                // waiting for the request. For example, with subscribed true the call is
                // followHashTag(id, true), and then the header shows unselected with
                // R.string.following.
                viewModel.followHashTag(hashTag.getId(), hashTag.isIs_viewer_subscribed());
                hashTag.setIs_viewer_subscribed(!hashTag.isIs_viewer_subscribed());
                headerFollow.setSelected(hashTag.isIs_viewer_subscribed());
                headerFollowText.setText(ResUtils.getString(hashTag.isIs_viewer_subscribed() ? R.string.followed : R.string.following));
                break;
            case R.id.btn_more:
                showMoreOptions();
                break;
        }
    }

    private void showMoreOptions() {
        String text[] = ResUtils.getStringArray(R.array.share_hashtag);
        // Item 0 opens ShareActivity with the hashtag serialized as JSON under "hash_tag". Item 1
        // copies the share link. The dialog is dismissed for every choice.
        new BottomDialog.Builder(this).items(text).itemClickListener((dialog, which) -> {
            switch (which) {
                case 0:
                    Bundle arg = new Bundle();
                    arg.putString("hash_tag", JsonUtil.getInstance().toJson(hashTag));
                    ShareActivity.create(HashTagDetailActivity.this, ShareOptions.shareHashTag(arg));
                    break;
                case 1:
                    CommonUtils.copyToClipboard(ShareUtils.getShareLink(hashTag));
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }).show();
    }

    private void initTab() {
        // setupWithViewPager creates one tab per adapter page, so the loops below cover two tabs.
        viewPager.setAdapter(pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.item_profile_tab);
            // A copy of i is needed because the lambda can only capture an effectively final
            // value.
            int finalI = i;
            tab.getCustomView().setOnClickListener(v -> viewPager.setCurrentItem(finalI));
        }
        String[] tabs = getResources().getStringArray(R.array.hash_tag_detail_tab);
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            // Casts the custom view to TextView, so item_profile_tab's root must be a TextView.
            // The hash_tag_detail_tab array also needs at least as many entries as there are tabs.
            TextView textView = (TextView) tabLayout.getTabAt(i).getCustomView();
            textView.setText(tabs[i]);
            textView.getPaint().setFakeBoldText(true);
        }
    }

    private void initHashTagView(HashTag hashTag) {
        // Storing the hashtag here is what enables the follow and more buttons.
        this.hashTag = hashTag;
        toolbarFollow.setAlpha(0);
        headerName.setText(hashTag.getName());
        headerDesc.setText(hashTag.getBio());
        loaddingView.setVisibility(View.GONE);
        // A limit of 2 keeps both timeline pages alive when switching tabs.
        this.viewPager.setOffscreenPageLimit(2);
        headerAvatar.bindHashTag(hashTag);
        Glide.with(this).load(hashTag.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(toolbarAvatar);
        headerFollow.setSelected(hashTag.isIs_viewer_subscribed());
        headerFollowText.setText(ResUtils.getString(hashTag.isIs_viewer_subscribed() ? R.string.followed : R.string.following));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        Drawable drawable = ResUtils.getDrawable(R.drawable.ic_back);
        drawable.setTint(ResUtils.getColor(R.color.nav_icon_dark_color));
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(ignored -> finish());
        toolbarAvatar.setAlpha(0f);
        toolbarFollow.setAlpha(0f);
        // The bar is fully collapsed when the offset equals minus its height. For example, with
        // height 600 and offset -600 the sum is 0. Every offset callback starts a new 150 ms fade
        // toward the target alpha, not only a change of state.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean showAvatar = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // 完全折叠的时候
                if (verticalOffset + appBarLayout.getHeight() == 0) {
                    if (!showAvatar) {
                        showAvatar = true;
                    }
                } else if (showAvatar) {
                    showAvatar = false;
                }
                // 折叠时显示头像和关注按钮，否则隐藏
                if (showAvatar) {
                    toolbarAvatar.animate().alpha(1).setDuration(150).start();
                    toolbarFollow.animate().alpha(1).setDuration(150).start();
                } else {
                    toolbarAvatar.animate().alpha(0).setDuration(150).start();
                    toolbarFollow.animate().alpha(0).setDuration(150).start();
                }
            }
        });
    }

    @Override
    public void invalidateSuccess(Resource<HashTag> resource) {
        // resource.data is used as is; initHashTagView reads fields from it, so it must not be
        // null here.
        initHashTagView(resource.data);
    }

    /**
     * Loading, error and empty leave the screen unchanged. The loading view is hidden only by a
     * successful load.
     */
    @Override
    public void invalidateLoading(Resource<HashTag> resource) {
    }

    @Override
    public void invalidateError(Resource<HashTag> resource) {
    }

    @Override
    public void invalidateEmpty(Resource<HashTag> resource) {
    }

    /**
     * Page 0 is created with SORT_BY_RECENT, and page 1 and any other position with SORT_BY_HOT.
     * hashTagName and id are read when a page is created, not when the adapter is built.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Updated whenever the pager makes a page primary. The cast requires every page from
         * getItem to be a BaseFragment.
         */
        public BaseFragment currentFragment;

        @Override
        public android.support.v4.app.Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return HashTagTimeLineFragment.newInstance(hashTagName, id, HashTagTimeLineFragment.SORT_BY_RECENT);
                case 1:
                    return HashTagTimeLineFragment.newInstance(hashTagName, id, HashTagTimeLineFragment.SORT_BY_HOT);
                default:
                    return HashTagTimeLineFragment.newInstance(hashTagName, id, HashTagTimeLineFragment.SORT_BY_HOT);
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
