/*
 * Shows a bottom sheet of send options as three sections of one RecyclerView adapter: two header
 * toggles (publish to my story, save to album), a paged list of hashtags and a paged list of
 * users. Tapping a list row flips a flag on that item and calls addHashTag or addUser, which
 * builds the selection lists. Tapping a header row flips defaultOptState and reruns
 * checkSendState. Data comes from ShareSnapViewModel tasks, whose results reach the two invalidate
 * callbacks, and those callbacks switch the loading overlay. Pressing send turns the two flags
 * into Draft action bits and posts them, with the selections, on the EventBus.
 */
package com.norvotro.alligator.edit.sendoption;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.SectionItemLoadAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.SectionLoadMoreView;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.publish.FinishShareTask;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SendOptionsBottomFragment extends BaseModelViewFragment {

    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;
    @BindView(R.id.send_btn_parent)
    FrameLayout sendBtnParent;
    @BindView(R.id.send_btn)
    TextView sendBtn;
    @BindView(R.id.progress_view)
    ProgressBar progress;
    @BindView(R.id.error_text)
    TextView errorView;
    @BindView(R.id.loadView)
    FrameLayout loadView;

    /**
     * Set in onLazyLoad before any load starts; the user load-more row also reads its held-back
     * placeholder user.
     */
    ShareSnapViewModel viewModel;
    /**
     * Root adapter; initView stacks the header, hashtag and user sections under keys 0, 1 and 2,
     * in that order.
     */
    BaseSectionLoadAdapter mAdapter = new BaseSectionLoadAdapter();


    /**
     * Hashtag section; it passes the fragment to each holder so that row taps can update
     * hashTagList.
     */
    SectionItemLoadAdapter<HashTag, HashTagViewHolder> hashTagAdapter
            = new SectionItemLoadAdapter<HashTag, HashTagViewHolder>(R.layout.item_option_hash_tag) {
        @Override
        public void convert(@NonNull HashTagViewHolder holder, @NonNull HashTag item, int position) {
            holder.convert(item, SendOptionsBottomFragment.this);
        }
    };

    /**
     * Header section holding the items 0 and 1; each item value is both the switch case and the
     * index into defaultOptState.
     */
    SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>> headerAdapter =
            new SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>>(R.layout.send_potions_item) {
                @Override
                public void convert(@NonNull BaseMvViewHolder<Integer> holder, @NonNull Integer item, int position) {
                    switch (item) {
                        case 0:
                            // Case 0 is the publish option, shown with the current user's avatar
                            // cropped to a circle.
                            Glide.with(getContext()).load(AccountStore.getCurrentUser()
                                    .getAvatar_url()).apply(new RequestOptions().circleCrop())
                                    .into(holder.getImageView(R.id.item_image));
                            holder.getTextView(R.id.item_title1).setText(R.string.publish_to_my_jiying);
                            holder.getTextView(R.id.item_title2).setText(R.string.publish_to_my_jiying_tips);
                            AppCompatRadioButton publishRadio = holder.getView(R.id.item_radio);
                            publishRadio.setChecked(defaultOptState[item]);
                            // The listener is set again on every bind, so a recycled row toggles
                            // the flag of the item it now shows.
                            holder.itemView.setOnClickListener(v -> {
                                defaultOptState[item] = !defaultOptState[item];
                                publishRadio.setChecked(defaultOptState[item]);
                                checkSendState();
                            });
                            break;
                        case 1:
                            // mutate() gives this drawable its own state, so the color filter does
                            // not tint other drawables loaded from the same resource.
                            Drawable drawable = ResUtils.getDrawable(R.drawable.ic_save).mutate();
                            // A LightingColorFilter with multiply 0 and add blue drops the icon's
                            // own RGB and paints it in the primary blue; alpha is not changed.
                            drawable.setColorFilter(new LightingColorFilter(0, ResUtils.getColor(R.color.color_blue_primary)));
                            holder.getImageView(R.id.item_image).setImageDrawable(drawable);
                            holder.getTextView(R.id.item_title1).setText(R.string.auto_save_to_album);
                            holder.getTextView(R.id.item_title2).setText(R.string.auto_save_to_album_tips);
                            AppCompatRadioButton saveRadio = holder.getView(R.id.item_radio);
                            saveRadio.setChecked(defaultOptState[item]);
                            holder.itemView.setOnClickListener(v -> {
                                defaultOptState[item] = !defaultOptState[item];
                                saveRadio.setChecked(defaultOptState[item]);
                                checkSendState();
                            });
                            break;
                    }
                }
            };

    /**
     * User section; like the hashtag section, it passes the fragment so that row taps reach
     * addUser.
     */
    SectionItemLoadAdapter<User, UserViewHolder> userAdapter
            = new SectionItemLoadAdapter<User, UserViewHolder>(R.layout.item_option_user) {
        @Override
        public void convert(@NonNull UserViewHolder holder, @NonNull User item, int position) {
            holder.convert(item, SendOptionsBottomFragment.this);
        }
    };
    /**
     * Index 0 is publish to my story and index 1 is save to album; checkSendState and sendFinish
     * read them, and the header rows toggle them.
     */
    final boolean[] defaultOptState = new boolean[2];
    /**
     * Selections in tap order, kept by addHashTag and addUser and given to FinishShareTask on
     * send.
     */
    private final List<HashTag> hashTagList = new ArrayList<>();
    private final List<User> userList = new ArrayList<>();
    /**
     * Bit flags taken from the "id" argument; stays 0 when there are no arguments, and is used
     * only to seed option 1.
     */
    private int sendAction;

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_send_options, container, false);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    public void onLazyLoad(@NonNull View view,
                           @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(view, savedInstanceState);
        if (getArguments() != null) {
            sendAction = getArguments().getInt("id");
        }
        // Must come before initData, which starts tasks on this view model.
        viewModel = VM(ShareSnapViewModel.class);
        // Publishing always starts switched on; only the album default depends on sendAction.
        defaultOptState[0] = true;
        // True only when sendAction has no bit other than Draft.SEND_TYPE_SAVE_LOCAL: 0 or 2 give
        // true, 1 or 3 give false.
        defaultOptState[1] = (sendAction | Draft.SEND_TYPE_SAVE_LOCAL) == Draft.SEND_TYPE_SAVE_LOCAL;
        // The order matters: the flags are set before initView calls checkSendState, the sections
        // are attached before initListener adds their load-more rows, and only then does initData
        // fill them.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        // The two header rows are fixed; only the hashtag and user lists come from the network.
        headerAdapter.setItem(Arrays.asList(0, 1));
        // One overlay serves both loads, so whichever callback arrives first hides it.
        showLoading();
        task(viewModel.loadHashTag(true), this::hashTagViewInvalidate);
        task(viewModel.loadUserNew(), this::userViewInvalidate);
    }

    private void hashTagViewInvalidate(Resource<List<HashTag>> listResource) {
        // Hides the overlay for any status; ERROR then shows it again with the error text, so a
        // failure in either list covers the whole sheet.
        hideLoadView();
        switch (listResource.status) {
            case SUCCESS:
                // LOAD_NEW replaces the section's items (first page or refresh), while LOAD_MORE
                // appends a page.
                if (listResource.loadType == LoadType.LOAD_NEW) {
                    hashTagAdapter.setItem(listResource.data);
                } else if (listResource.loadType == LoadType.LOAD_MORE) {
                    hashTagAdapter.addItem(listResource.data);
                }
                // hasMore comes from the view model's checkHasMore test; when it is false,
                // loadMoreEnd ends paging for this section.
                if (!listResource.hasMore) {
                    this.hashTagAdapter.loadMoreEnd();
                }
                break;
            case ERROR:
                showError();
                break;
        }
    }

    /**
     * Same flow as hashTagViewInvalidate, for the user section; here hasMore allows for the one
     * user the view model holds back.
     */
    private void userViewInvalidate(Resource<List<User>> listResource) {
        hideLoadView();
        switch (listResource.status) {
            case SUCCESS:
                if (listResource.loadType == LoadType.LOAD_NEW) {
                    userAdapter.setItem(listResource.data);
                } else if (listResource.loadType == LoadType.LOAD_MORE) {
                    userAdapter.addItem(listResource.data);
                }
                if (!listResource.hasMore) {
                    userAdapter.loadMoreEnd();
                }
                break;
            case ERROR:
                showError();
                break;
        }
    }

    private void initListener() {
        // Hashtag paging calls loadHashTag(false), which keeps the stored next token instead of
        // clearing it.
        hashTagAdapter.setMoreView(hashTagMoreView(), () -> task(viewModel.loadHashTag(false), this::hashTagViewInvalidate));
        // User paging goes through loadUserMore, which continues from the offset the view model
        // keeps.
        userAdapter.setMoreView(userMoreView(), () -> task(viewModel.loadUserMore(), this::userViewInvalidate));
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.addItemAdapter(0, headerAdapter);
        mAdapter.addItemAdapter(1, hashTagAdapter);
        mAdapter.addItemAdapter(2, userAdapter);
        recyclerView.setAdapter(mAdapter);
        // Brings the send button in line with the starting flags before any tap.
        checkSendState();
    }

    final void checkSendState() {
        // The button is enabled and blue while at least one of the two options is on, and disabled
        // and grey when both are off.
        if (defaultOptState[0] || defaultOptState[1]) {
            sendBtn.setBackgroundTintList(ResUtils.getTintList(R.color.color_blue_primary));
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setBackgroundTintList(ResUtils.getTintList(R.color.color_uncheck_btn));
            sendBtn.setEnabled(false);
        }
    }

    @OnClick({R.id.send_btn, R.id.error_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_btn:
                sendFinish();
                break;
            // Retry from the error text: loadHashTag(true) clears the next token, loadUserNew
            // resets the offset and placeholder, and the spinner replaces the error.
            case R.id.error_text:
                viewModel.loadHashTag(true);
                viewModel.loadUserNew();
                showLoading();
                break;
        }
    }

    private void sendFinish() {
        // Selected hashtags or users need option 0 switched on; otherwise a toast is shown and
        // nothing is posted.
        if ((hashTagList.size() > 0 || userList.size() > 0) && !defaultOptState[0]) {
            Toast.makeText(getContext(), "必须选中 添加到我的即影 才可以分享哦", Toast.LENGTH_SHORT).show();
            return;
        }
        // Draft.SEND_TYPE_UPLOAD is set when option 1 (save to album) is off; with it on, action
        // stays 0.
        int action = 0;
        if (!defaultOptState[1]) {
            action |= Draft.SEND_TYPE_UPLOAD;
        }
        // Draft.SEND_TYPE_SAVE_LOCAL is set when option 0 (publish to my story) is off: the draft
        // is only saved.
        if (!defaultOptState[0]) {
            action |= Draft.SEND_TYPE_SAVE_LOCAL;
        }
        // The task receives the two selection lists that this fragment holds.
        FinishShareTask task = new FinishShareTask(hashTagList, userList);
        // The fragment sends nothing itself; the action bits and the task go to subscribers of
        // MediaEditSendEvent.
        EventBus.getDefault().post(new Events.MediaEditSendEvent(action, task));
    }

    /**
     * Overlay shown with the spinner and with the error text hidden.
     */
    private void showLoading() {
        loadView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Overlay shown with the error text, whose tap retries through onClick.
     */
    private void showError() {
        loadView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideLoadView() {
        loadView.setVisibility(View.GONE);
    }

    /**
     * Both load-more rows use the item_hash_tag_more layout and the same loading, default and
     * error ids; the user row also fills in an avatar.
     */
    private SectionLoadMoreView hashTagMoreView() {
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
            protected int getLoadDefaultViewId() {
                return R.id.default_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.error_view;
            }
        };
    }

    private SectionLoadMoreView userMoreView() {
        return new SectionLoadMoreView() {
            @Override
            public void convert(BaseViewHolder holder) {
                super.convert(holder);
                User user = viewModel.getNextPlaceholderUser();
                if (user == null) {
                    return;
                }
                holder.getTextView(R.id.item_text).setText(R.string.expand_more_users);
                Glide.with(getContext()).load(user.getAvatar_url())
                        .apply(new RequestOptions().circleCrop())
                        .into(holder.getImageView(R.id.item_avatar));
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_hash_tag_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.loading_view;
            }

            @Override
            protected int getLoadDefaultViewId() {
                return R.id.default_view;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.error_view;
            }
        };
    }

    @Override
    protected void onBottomScrollOffset(float offset) {
        // Called as the sheet is dragged; the send panel and the overlay both follow the same
        // offset.
        offsetBottomPanel(offset);
        offsetLoadView(offset);
    }

    private void offsetLoadView(float offset) {
        // With a non-negative offset, the overlay grows by the extra height times the offset. For
        // example, a default of 1000px, a view of 1600px, 122dp = 366px and offset 0.5 give 1000 -
        // 366 + 600*0.5 = 934px. A negative offset pins the height to the default minus 122dp.
        if (offset >= 0) {
            int deltaHeight = getView().getHeight() - getDefaultHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadView.getLayoutParams();
            layoutParams.height = (int) (getDefaultHeight() - STools.dip2px(122) + deltaHeight * offset);
            loadView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadView.getLayoutParams();
            layoutParams.height = getDefaultHeight() - STools.dip2px(122);
            loadView.setLayoutParams(layoutParams);
        }
    }

    private void offsetBottomPanel(float offset) {
        // Keeps the send panel 10dp above the sheet's visible bottom. For example, a default of
        // 1000px, a panel of 150px, 10dp = 30px, extra height 600px and offset 1 give a topMargin
        // of 1000 - 150 - 30 + 600 = 1420px.
        if (offset >= 0) {
            int deltaHeight = getView().getHeight() - getDefaultHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sendBtnParent.getLayoutParams();
            layoutParams.topMargin = (int) (getDefaultHeight() - sendBtnParent.getHeight() - STools.dip2px(10) + deltaHeight * offset);
            sendBtnParent.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sendBtnParent.getLayoutParams();
            layoutParams.topMargin = getDefaultHeight() - sendBtnParent.getHeight() - STools.dip2px(10);
            sendBtnParent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called after HashTagViewHolder flips isSend: true appends the item, and false removes the
     * first entry equal to it.
     */
    public void addHashTag(HashTag item) {
        if (item.isSend) {
            hashTagList.add(item);
        } else {
            hashTagList.remove(item);
        }
    }

    /**
     * Called after UserViewHolder flips isSend: true appends the user, and false removes the first
     * entry equal to it.
     */
    public void addUser(User item) {
        if (item.isSend) {
            userList.add(item);
        } else {
            userList.remove(item);
        }
    }
}
