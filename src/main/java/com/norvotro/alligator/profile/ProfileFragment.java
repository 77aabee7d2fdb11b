/*
 * Shows one user's profile: a header with avatar, name, bio and follow or edit controls, a
 * collapsing app bar that fades in a small toolbar avatar, and three paged tabs listing the user's
 * timeline, following and followers. OnViewCreated works out which user to show (a JSON user
 * argument, a user_id argument, or the current account) and sets isMe. It then builds the views
 * and tabs and starts ProfileViewModel.loadUserTask, whose results reach invalidate and are drawn
 * by initUserInfo. EventBus subscriptions, registered in onCreateView and removed in onDestroy,
 * update the recommend badge, patch header fields or reload the user. The settings and share
 * bottom dialogs map visible row indexes to OPTION_* codes, so rows can be left out without
 * shifting the actions.
 */
package com.norvotro.alligator.profile;

import android.content.Intent;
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
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.base.BaseTabFragment;
import com.norvotro.alligator.framework.widget.dialog.AgDialog;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.edit.ProfileEditActivity;
import com.norvotro.alligator.profile.followed.ProfileFollowedFragment;
import com.norvotro.alligator.profile.followed.ProfileFollowingFragment;
import com.norvotro.alligator.profile.timeline.ProfileTimeLineFragment;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.ui.backup.BackupActivity;
import com.norvotro.alligator.ui.recommend.RecommendUserActivity;
import com.norvotro.alligator.ui.share.ShareActivity;
import com.norvotro.alligator.ui.share.ShareOptions;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.StringUtils;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.resdownload.AgDownloadManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends BaseTabFragment implements ViewInvalidateSection<Resource<User>> {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.header_avatar)
    ImageView headerAvatar;
    @BindView(R.id.header_name)
    TextView headerName;
    @BindView(R.id.header_Desc)
    TextView headerDesc;
    @BindView(R.id.header_follow)
    FollowButton headerFollow;
    @BindView(R.id.header_edit)
    TextView headerEdit;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar_avatar)
    ImageView toolbarAvatar;
    @BindView(R.id.toolbar_follow)
    FollowButton toolbarFollow;
    @BindView(R.id.btn_more)
    ImageView btnMore;
    @BindView(R.id.btn_setting)
    ImageView btnSetting;
    @BindView(R.id.btn_dm)
    ImageView btnDm;

    @BindView(R.id.recommend_root)
    View recommendRoot;
    @BindView(R.id.recommend_unread)
    TextView recommendUnread;
    @BindView(R.id.toolbar_edit)
    TextView toolbarEdit;

    @BindView(R.id.loading_progress)
    View loadingView;

    /**
     * Action codes for the settings dialogs, kept apart from row positions. The QQ, WX and ZHIHU
     * codes serve both the bind rows in showProfileOptions and the unbind rows in
     * showBindManagerOptions.
     */
    private static final int OPTION_QQ = 1;
    private static final int OPTION_WX = 2;
    private static final int OPTION_ZHIHU = 3;
    private static final int OPTION_ACCOUNT_BIND = 4;
    private static final int OPTION_CLEAR_CACHE = 5;
    private static final int OPTION_LOGIN_OUT = 6;
    private static final int OPTION_BACKUP = 7;

    /**
     * Rebuilt by initUserInfo on every user update; entry i is the label for tab position i.
     */
    private List<String> tabTitles = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    /**
     * Last user shown, set from the arguments, from initUserInfo and from the view model's user
     * LiveData; the DM, share and copy-link actions read it.
     */
    private User mUser;
    /**
     * Set to true in OnViewCreated when userId matches the current account id; it decides which
     * header and toolbar controls appear.
     */
    boolean isMe;
    private String userId;
    /**
     * True unless the fromProfileActivity argument is true, so a missing argument counts as hosted
     * on the home screen; show() then does not forward to the current tab.
     */
    private boolean ifFromHome;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binding comes before EventBus registration because the sticky subscribers below run at
        // registration and write to the bound views.
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // After a rotation or process restart the child fragment manager recreates the old tab
        // fragments. Removing them synchronously with commitNow, before the new adapter is
        // attached, makes the pager build fresh pages for the current userId.
        if (savedInstanceState != null) {
            //有旋转或者回收重启现象 取消所有Fragment
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }

        if (getArguments() != null) {
            this.userId = getArguments().getString("user_id");
            // A parsable JSON user takes precedence over user_id: its id replaces userId, and the
            // header is filled at once instead of showing the loading spinner.
            String json = getArguments().getString("user");
            if (!TextUtils.isEmpty(json)) {
                mUser = JsonUtil.getInstance().fromJsonSafe(json, User.class);
                if (mUser != null) {
                    userId = mUser.getId();
                }
            }
            ifFromHome = !getArguments().getBoolean("fromProfileActivity", false);

            boolean isFromProfile = getArguments().getBoolean("fromProfileActivity", false);
            // When opened from a standalone activity, a tinted back arrow finishes the host
            // activity and the recommend entry is hidden.
            if (isFromProfile) {
                //ProfileActivity 重设返回键
                Drawable backDrawable = ResUtils.getDrawable(R.drawable.ic_back);
                backDrawable.setTint(ResUtils.getColor(R.color.nav_icon_dark_color));
                toolbar.setNavigationIcon(backDrawable);
                recommendRoot.setVisibility(View.GONE);
                toolbar.setNavigationOnClickListener(view1 -> getActivity().finish());
            } else {
                recommendRoot.setVisibility(View.VISIBLE);
            }
        }

        // With no id given, the screen shows the signed-in account. For example, with no arguments
        // at all, userId becomes the current account id and isMe turns true.
        if (TextUtils.isEmpty(userId)) {
            //默认加载自己的信息
            userId = AccountStore.currentAccountId();
        }

        if (AccountStore.currentAccountId().equals(userId)) {
            isMe = true;
        }

        // Order matters here: isMe must be known before initViewByOwner and the offset listener
        // read it, and initUserTab must attach the tab custom views before initUserInfo writes
        // titles into them.
        initView();
        initViewByOwner();
        initUserTab();
        if (mUser != null) {
            initUserInfo(mUser);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

        // Passing this as the ViewInvalidateSection makes invalidate the receiver of the load's
        // results. The LiveData observer below also keeps mUser current for the click handlers.
        task(VM(ProfileViewModel.class).loadUserTask(userId), this);

        VM(ProfileViewModel.class).user.observe(this, user -> mUser = user);
    }

    @Override
    public void invalidate(Resource<User> data) {
        switch (data.status) {
            case SUCCESS:
            case ERROR:
            case LOADING:
                if (data.data != null) {
                    initUserInfo(data.data);
                }
                break;
        }
    }

    private void initUserInfo(User user) {
        mUser = user;
        Glide.with(getContext()).load(mUser.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(headerAvatar);
        Glide.with(getContext()).load(mUser.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(toolbarAvatar);
        headerFollow.bindUser(mUser);
        toolbarFollow.bindUser(mUser);
        // The toolbar follow button always starts hidden and transparent here; the app bar offset
        // listener shows it only when the bar is fully collapsed.
        toolbarFollow.setAlpha(0);
        toolbarFollow.setVisibility(View.GONE);
        headerName.setText(user.getNickname());
        headerDesc.setText(user.getBio());
        // For other users the hint is cleared, so an empty bio shows nothing. The own profile
        // keeps the layout's hint, and tapping it there opens the editor (see onClick).
        if (!isMe) {
            headerDesc.setHint("");
        }
        loadingView.setVisibility(View.GONE);
        String[] titles = getContext().getResources().getStringArray(R.array.profile_tab_title);
        tabTitles.clear();
        for (int i = 0; i < titles.length; i++) {
            switch (i) {
                case 0:
                    // A count of zero fills the title format with an empty string; a nonzero count
                    // goes through StringUtils.showNumber. Indexes 0, 1 and 2 are snaps, following
                    // and followers, matching the order in getItem. Any array entries past index 2
                    // are ignored.
                    tabTitles.add(String.format(titles[0], mUser.getSnaps_count() == 0 ? "" : StringUtils.showNumber(mUser.getSnaps_count())));
                    break;
                case 1:
                    tabTitles.add(String.format(titles[1], mUser.getFollowing_count() == 0 ? "" : StringUtils.showNumber(mUser.getFollowing_count())));
                    break;
                case 2:
                    tabTitles.add(String.format(titles[2], mUser.getFollowers_count() == 0 ? "" : StringUtils.showNumber(mUser.getFollowers_count())));
                    break;
            }
        }
        // Each tab's custom view is the TextView inflated from item_profile_tab in initUserTab. A
        // null tab ends the method early. tabTitles must hold at least as many entries as there
        // are tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                return;
            }
            TextView tabTitle = (TextView) tab.getCustomView();
            tabTitle.setText(tabTitles.get(i));
            tabTitle.getPaint().setFakeBoldText(true);
        }
    }

    private void initUserTab() {
        // A limit of 3 keeps the two pages next to the current one alive, so none of the three tab
        // fragments is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        this.pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so the custom views can only be
        // attached after it. Each custom view gets a click listener that selects its captured page
        // index.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.item_profile_tab);
            int position = i;
            tab.getCustomView().setOnClickListener(view -> viewPager.setCurrentItem(position));
        }
    }

    @OnClick({R.id.btn_dm, R.id.btn_more, R.id.btn_setting, R.id.header_Desc,
            R.id.header_edit, R.id.toolbar_edit, R.id.recommend_root})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_more:
                showProfileMoreOptions();
                break;
            case R.id.btn_setting:
                showProfileOptions();
                break;
            case R.id.btn_dm:
                // The viewed user is wrapped in a SendMessageParam, serialized to JSON under
                // "send_msg_param", and placed in a nested bundle extra named "bundle".
                Intent intent = new Intent(getContext(), QuickReplayActivity.class);
                Bundle bundle = new Bundle();
                SendMessageParam param = new SendMessageParam();
                param.bindContext(getContext());
                param.user = mUser;
                bundle.putString("send_msg_param", JsonUtil.getInstance().toJson(param));
                intent.putExtra("bundle", bundle);
                getContext().startActivity(intent);
                break;
            case R.id.header_Desc:
                // Tapping the bio opens the editor only on the user's own profile and only while
                // the bio is empty; otherwise the tap does nothing.
                if (isMe) {
                    if (TextUtils.isEmpty(headerDesc.getText())) {
                        Intent intent1 = new Intent(getContext(), ProfileEditActivity.class);
                        getContext().startActivity(intent1);
                    }
                }
                break;
            case R.id.header_edit:
            case R.id.toolbar_edit:
                Intent intent1 = new Intent(getContext(), ProfileEditActivity.class);
                getContext().startActivity(intent1);
                break;
            case R.id.recommend_root:
                Intent explore = new Intent(getContext(), RecommendUserActivity.class);
                getContext().startActivity(explore);
                break;
        }
    }

    private void showProfileMoreOptions() {
        String[] items;
        // The own profile uses the share array as it is. Another user's profile needs mUser to be
        // loaded, and fills the first item's format with a pronoun chosen by isFemale.
        if (isMe) {
            items = ResUtils.getStringArray(R.array.share_profile_me);
        } else {
            if (mUser == null) {
                return;
            }
            items = ResUtils.getStringArray(R.array.share_profile_other);
            items[0] = String.format(items[0], mUser.isFemale() ? "她" : "他");
        }

        new BottomDialog.Builder(getContext())
                .items(items)
                .itemClickListener((dialog, index) -> {
                    // Index 0 shares the user as JSON through ShareActivity, and index 1 copies
                    // the share link. Any other index just closes the dialog.
                    switch (index) {
                        case 1:
                            //复制用户连接
                            CommonUtils.copyToClipboard(ShareUtils.getShareLink(mUser));
                            break;
                        case 0:
                            //转发用户
                            Bundle args = new Bundle();
                            args.putString("user", JsonUtil.getInstance().toJson(mUser));
                            ShareActivity.create(getActivity(), ShareOptions.shareUser(args));
                            break;
                    }
                    dialog.dismiss();
                })
                .show();
    }

    //个人主页设置 -退出登录 清除缓存 账号管理 绑定Q微知乎
    private void showProfileOptions() {
        // Bind rows appear only for accounts that are not yet bound, followed by four rows that
        // are always present. For example, with only QQ bound the rows are WX 0, ZHIHU 1, account
        // manager 2, backup 3, clear cache 4 and logout 5, so tapping row 2 looks up
        // OPTION_ACCOUNT_BIND.
        List<String> titles = new ArrayList<>();
        SparseIntArray positionMap = new SparseIntArray();
        int index = 0;

        if (!AccountStore.getCurrentUser().isBindQQ()) {
            titles.add(ResUtils.getString(R.string.bind_qq));
            positionMap.put(index++, OPTION_QQ);
        }

        if (!AccountStore.getCurrentUser().isBindWx()) {
            titles.add(ResUtils.getString(R.string.bind_wechat));
            positionMap.put(index++, OPTION_WX);
        }

        if (!AccountStore.getCurrentUser().isBindZhihu()) {
            titles.add(ResUtils.getString(R.string.bind_zhihu));
            positionMap.put(index++, OPTION_ZHIHU);
        }

        titles.add(ResUtils.getString(R.string.account_bind_manager));
        positionMap.put(index++, OPTION_ACCOUNT_BIND);

        titles.add("备份内容到本地");
        positionMap.put(index++, OPTION_BACKUP);

        titles.add(ResUtils.getString(R.string.clear_cache));
        positionMap.put(index++, OPTION_CLEAR_CACHE);

        titles.add(ResUtils.getString(R.string.login_out));
        positionMap.put(index++, OPTION_LOGIN_OUT);

        new BottomDialog.Builder(getContext())
                .items(titles.toArray(new String[0]))
                .itemClickListener((dialog, i) -> {
                    // An index missing from the map returns -1, which matches no case, so the
                    // dialog just closes.
                    switch (positionMap.get(i, -1)) {
                        case OPTION_QQ:
                            VM(ProfileViewModel.class).bindQQ(this);
                            break;
                        case OPTION_WX:
                            VM(ProfileViewModel.class).bindWx();
                            break;
                        case OPTION_ZHIHU:
                            VM(ProfileViewModel.class).bindZhihu(getActivity());
                            break;
                        case OPTION_ACCOUNT_BIND:
                            showBindManagerOptions();
                            break;
                        case OPTION_CLEAR_CACHE:
                            // Glide requires clearDiskCache to run off the main thread. The
                            // clearing therefore runs inside map on the io scheduler, and the
                            // toast is shown back on the main thread.
                            Observable.just(0)
                                    .map(ignored -> {
                                        Glide.get(AlligatorApplication.getApplication()).clearDiskCache();
                                        AgDownloadManager.clearCache();
                                        return ignored;
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(r -> UIManager.showToast("清除成功"));
                            break;
                        case OPTION_LOGIN_OUT:
                            AccountStore.loginOut();
                            break;
                        case OPTION_BACKUP:
                            startActivity(new Intent(getActivity(), BackupActivity.class));
                            break;
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Lists only the accounts that are bound, so every row here is an unbind action.
     */
    private void showBindManagerOptions() {
        List<String> titles = new ArrayList<>();
        SparseIntArray positionMap = new SparseIntArray();
        int index = 0;

        if (AccountStore.getCurrentUser().isBindQQ()) {
            titles.add(ResUtils.getString(R.string.unbind_qq));
            positionMap.put(index++, OPTION_QQ);
        }

        if (AccountStore.getCurrentUser().isBindWx()) {
            titles.add(ResUtils.getString(R.string.unbind_wechat));
            positionMap.put(index++, OPTION_WX);
        }

        if (AccountStore.getCurrentUser().isBindZhihu()) {
            titles.add(ResUtils.getString(R.string.unbind_zhihu));
            positionMap.put(index++, OPTION_ZHIHU);
        }

        //当前只有一个绑定方式 弹窗警告
        boolean originBind = index == 1;

        new BottomDialog.Builder(getContext())
                .items(titles.toArray(new String[0]))
                .itemClickListener((dialog, i) -> {
                    //取消绑定
                    if (originBind) {
                        showOnlyBindDialog(positionMap.get(i, -1));
                    } else {
                        switch (positionMap.get(i, -1)) {
                            case OPTION_QQ:
                                VM(ProfileViewModel.class).unbindQQ();
                                break;
                            case OPTION_WX:
                                VM(ProfileViewModel.class).unbindWX();
                                break;
                            case OPTION_ZHIHU:
                                VM(ProfileViewModel.class).unbindZhihu();
                                break;
                        }
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Turns an action code into the account's display name; an unknown code leaves an empty name.
     * The message format takes that name twice, and the single button only cancels the dialog.
     */
    private void showOnlyBindDialog(int type) {
        String target = "";
        switch (type) {
            case OPTION_QQ:
                target = "QQ";
                break;
            case OPTION_WX:
                target = "微信";
                break;
            case OPTION_ZHIHU:
                target = "知乎";
                break;
        }

        new AgDialog.Builder(getContext()).content(String.format(ResUtils.getString(R.string.unbind_cannot_msg), target, target))
                .setPositiveButton("我知道了", ResUtils.getColor(R.color.color_blue_primary), (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * The owner gets the settings and edit buttons; a visitor gets the follow and DM buttons. The
     * toolbar follow button made visible here is hidden again by initUserInfo until the app bar
     * collapses.
     */
    private void initViewByOwner() {
        if (isMe) {
            btnSetting.setVisibility(View.VISIBLE);
            btnDm.setVisibility(View.GONE);
            headerEdit.setVisibility(View.VISIBLE);
            headerFollow.setVisibility(View.GONE);
        } else {
            headerEdit.setVisibility(View.GONE);
            headerFollow.setVisibility(View.VISIBLE);
            toolbarFollow.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.GONE);
            btnDm.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        toolbarAvatar.setAlpha(0f);
        toolbarFollow.setAlpha(0f);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean showAvatar = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is negative while scrolling up, so the sum is zero only when the
                // bar is fully collapsed, for example a height of 600 with an offset of -600.
                // showAvatar only mirrors that test, and every offset callback animates toward the
                // matching state.
                if (verticalOffset + appBarLayout.getHeight() == 0) {
                    if (!showAvatar) {
                        showAvatar = true;
                    }
                } else {
                    if (showAvatar) {
                        showAvatar = false;
                    }
                }
                if (showAvatar) {
                    toolbarAvatar.setVisibility(View.VISIBLE);
                    toolbarAvatar.animate().alpha(1f).setDuration(150).start();

                    if (!isMe) {
                        toolbarFollow.setVisibility(View.VISIBLE);
                        toolbarFollow.animate().alpha(1f).setDuration(150).start();
                    } else {
                        toolbarEdit.setVisibility(View.VISIBLE);
                        toolbarEdit.animate().alpha(1f).setDuration(150).start();
                    }
                } else {
                    // The fade-out sets GONE when the animation ends, so the hidden toolbar views
                    // take no space or touches. The fade-in sets VISIBLE first so the alpha change
                    // can be seen.
                    toolbarAvatar.animate().alpha(0f).setDuration(150).withEndAction(() -> toolbarAvatar.setVisibility(View.GONE)).start();

                    if (!isMe) {
                        toolbarFollow.animate().alpha(0f).setDuration(150).withEndAction(() -> toolbarFollow.setVisibility(View.GONE)).start();
                    } else {
                        toolbarEdit.animate().alpha(0f).setDuration(150).withEndAction(() -> toolbarEdit.setVisibility(View.GONE)).start();
                    }

                }
            }
        });
    }

    /**
     * Runs the same load as OnViewCreated; the results again arrive in invalidate.
     */
    public void onRefresh() {
        task(VM(ProfileViewModel.class).loadUserTask(userId), this);
    }

    public void show() {
        super.show();
        // Only when the fragment was opened from ProfileActivity is the show call passed on to the
        // tab page that setPrimaryItem last recorded.
        if (ifFromHome) {
            return;
        }

        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMessage(Events.NewUnReadExploreUserEvent event) {
        int count = event.count;
        if (count > 0) {
            recommendUnread.setVisibility(View.VISIBLE);
            recommendUnread.setText("" + count);
        } else {
            recommendUnread.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMessage(Events.ProfileUserDataChange event) {
        changeData(event.data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.ProfileUserRefreshChange event) {
        task(VM(ProfileViewModel.class).loadUserTask(userId), this);
    }

    private void changeData(User user) {
        Glide.with(getContext()).load(user.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(headerAvatar);
        Glide.with(getContext()).load(user.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(toolbarAvatar);
        headerName.setText(user.getNickname());
        headerDesc.setText(user.getBio());
    }

    /**
     * Serves a fixed three pages, each built with the userId in effect when getItem runs.
     * FragmentPagerAdapter calls getItem only when no fragment already exists for that position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public BaseFragment currentFragment;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ProfileTimeLineFragment.newInstance(userId);
                case 1:
                    return ProfileFollowingFragment.newInstance(userId);
                case 2:
                    return ProfileFollowedFragment.newInstance(userId);
            }

            return null;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }
}
