/*
 * Shows a bottom sheet for sharing or reporting a snap. One RecyclerView holds a sectioned adapter
 * with three sections: fixed share and copy rows, a paged list of users loaded through
 * ShareSnapViewModel, and a single report row. onCreate binds the views, reads the snap and story
 * id from the arguments, wires the adapters and listeners, and then starts the first user load
 * behind a loading overlay. The view model's user feed drives the rest: a new page fills the users
 * and the report row, errors show a tappable retry text, and later pages are appended. As the
 * sheet is dragged, the send button bar and the loading overlay are resized from the same offset.
 */
package com.norvotro.alligator.view.story.sharebottom;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.SectionItemLoadAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.SectionLoadMoreView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.common.FeedDataObservable;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.Arrays;
import java.util.List;

public class ShareOtherSnapBottomFragment extends BaseModelViewFragment implements BottomShareAction {

    /**
     * ButterKnife.bind in onCreate fills these six views, so they are null before that and again
     * after unbind.
     */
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
     * Created in onCreate; supplies the user pages and the avatar shown on the load-more row.
     */
    ShareSnapViewModel viewModel;
    /**
     * Outer adapter that holds the three section adapters registered in initView; rows call
     * notifyItemChanged on it with their adapter position.
     */
    BaseSectionLoadAdapter mAdapter = new BaseSectionLoadAdapter();
    /**
     * Header rows are the integers 0, 1 and 2 set in initData; each value picks an icon, a label
     * and a button text, and headerState decides whether the button shows the done text.
     */
    SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>> headerAdapter = new SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>>(R.layout.item_share) {
        @Override
        public void convert(BaseMvViewHolder<Integer> holder, Integer item, int position) {
            switch (item) {
                case 0:
                    holder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_share_wechat));
                    holder.getTextView(R.id.item_user_name).setText("分享到微信");
                    holder.getTextView(R.id.item_btn_send).setText(headerState[0] ? ResUtils.getString(R.string.shared) : ResUtils.getString(R.string.share));
                    break;
                case 1:
                    holder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_share_wechat_moments));
                    holder.getTextView(R.id.item_user_name).setText("分享到微信朋友圈");
                    holder.getTextView(R.id.item_btn_send).setText(headerState[1] ? ResUtils.getString(R.string.shared) : ResUtils.getString(R.string.share));
                    break;
                case 2:
                    holder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_copy_link));
                    holder.getTextView(R.id.item_user_name).setText("复制链接");
                    holder.getTextView(R.id.item_btn_send).setText(ResUtils.getString(headerState[2] ? R.string.copied : R.string.copy));
                    break;
            }
            // Records the tap in headerState and rebinds the row, so its button switches to the
            // shared or copied text.
            holder.itemView.setOnClickListener(v -> {
                switch (item) {
                    case 0:
                        headerState[0] = true;
                        break;
                    case 1:
                        headerState[1] = true;
                        break;
                    case 2:
                        headerState[2] = true;
                        break;
                }
                mAdapter.notifyItemChanged(holder.getAdapterPosition());
            });
        }
    };
    /**
     * One flag per header row, indexed by the row value. The flags are read only at bind time, so
     * declaring them after headerAdapter is fine, and nothing here resets them.
     */
    boolean[] headerState = new boolean[3];
    /**
     * UserViewHolder gets the snap and this fragment as its BottomShareAction, so a send from a
     * user row can reveal the bottom button.
     */
    SectionItemLoadAdapter<User, UserViewHolder> userAdapter = new SectionItemLoadAdapter<User, UserViewHolder>(R.layout.item_share_user) {
        @Override
        public void convert(UserViewHolder holder, User item, int position) {
            holder.convert(item, snap, ShareOtherSnapBottomFragment.this);
        }
    };
    /**
     * A single row whose item value is ignored. Its label and selected button follow isReport, and
     * a tap opens the dialog of report reasons.
     */
    SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>> reportAdapter = new SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>>(R.layout.item_share) {
        @Override
        public void convert(BaseMvViewHolder<Integer> holder, Integer item, int position) {
            holder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_report));
            holder.getTextView(R.id.item_user_name).setText(isReport ? ResUtils.getString(R.string.reported) : ResUtils.getString(R.string.report));
            holder.getTextView(R.id.item_btn_send).setText(ResUtils.getString(R.string.report));
            holder.getTextView(R.id.item_btn_send).setBackgroundTintList(ResUtils.getColorStateList(R.color.follow_btn_yellow_bg_selected));
            holder.getTextView(R.id.item_btn_send).setSelected(isReport);
            holder.itemView.setOnClickListener(v -> {
                showReportDialog(holder.getAdapterPosition());
            });
        }
    };
    /**
     * Set once a reason is picked; nothing clears it.
     */
    boolean isReport;
    private Snap snap;
    private String storyId;

    /**
     * Picking a reason sends that reason's text with the snap id, marks the row reported, closes
     * the dialog and rebinds the row at the position captured when it was tapped.
     */
    private void showReportDialog(int position) {
        CharSequence[] items = ResUtils.getStringArray(R.array.report_array);

        new BottomDialog.Builder(getContext())
                .items(items)
                .itemClickListener((dialog, which) -> {
                    CommonApi.reportSnap(snap.getId(), items[which].toString());
                    isReport = true;
                    dialog.cancel();
                    mAdapter.notifyItemChanged(position);
                })
                .fullScreen()
                .show();
    }

    public ShareOtherSnapBottomFragment(Context context) {
        super(context);
    }

    @Override
    public int getDefaultHeight() {
        // Collapsed sheet height, 290dp in pixels; the offset math below measures growth from this
        // height.
        return STools.dip2px(290);
    }

    @Override
    protected View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_bottom, container, false);
    }

    @Override
    public void onCreate(View root) {
        // Order matters: views must be bound before initView uses recyclerView, snap and storyId
        // must be read before rows or listeners use them, and initData runs last so the user
        // observer exists when the first load starts.
        super.onCreate(root);
        ButterKnife.bind(this, root);

        viewModel = new ShareSnapViewModel(AlligatorApplication
                .getContext());

        handleIntent();

        initView();

        initListener();

        initData();

    }

    private void initData() {
        // Three header rows: values 0 and 1 are the two share targets and 2 copies the link.
        headerAdapter.setItem(Arrays.asList(0, 1, 2));
        showLoading();
        // Requests the first page of users; the result comes back through the observer set in
        // initListener.
        viewModel.loadUsersNew();
    }

    private void initListener() {
        // Runs the action for each header value; both shares and the copied link are built from
        // snap and storyId.
        headerAdapter.setOnItemClickListener((integer, position) -> {
            switch (integer) {
                case 0:
                    ShareUtils.shareSnapToWx(snap, storyId);
                    break;
                case 1:
                    ShareUtils.shareSnapToWxTl(snap, storyId);
                    break;
                case 2:
                    CommonUtils.copyToClipboard(ShareUtils.getShareLink(snap, storyId));
                    break;
            }
        });
        // Footer for the user section; reaching it asks for the next page, which comes back as
        // onMoreData or onMoreError.
        userAdapter.setMoreView(userMoreView(), () -> {
            viewModel.loadUsersMore();
        });
        viewModel.user.observe(this, new FeedDataObservable.ObserverStatus<List<User>>() {

            @Override
            public void onNewData(List<User> data) {
                // A new first page replaces the users and only then adds the report row (value
                // 10), so the report row appears once data exists.
                userAdapter.setItem(data);
                reportAdapter.setItem(Arrays.asList(10));
                hideLoadView();
            }

            @Override
            public void onNewError(String errorMsg) {
                // Keeps the overlay up with the retry text in place of the spinner; tapping it
                // goes to onClick.
                showError();
            }

            @Override
            public void onMoreData(List<User> data) {
                userAdapter.addItem(data);
            }

            @Override
            public void onMoreError(String errorMsg) {
                // Switches the footer to its fail view.
                userAdapter.loadMoreError();
            }
        });
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Sections are registered under keys 0, 1 and 2 for the header, the users and the report
        // row.
        mAdapter.addItemAdapter(0, headerAdapter);
        mAdapter.addItemAdapter(1, userAdapter);
        mAdapter.addItemAdapter(2, reportAdapter);
        recyclerView.setAdapter(mAdapter);
    }

    private void handleIntent() {
        // Expects the snap as JSON under "snap" and the story id under "story_id";
        // Bundle.getString returns null for a missing key.
        String snapJson = getArguments().getString("snap");
        snap = JsonUtil.getInstance().fromJsonSafe(snapJson, Snap.class);
        storyId = getArguments().getString("story_id");
    }

    /**
     * send_btn closes the sheet; error_text reloads by snap id and brings the spinner back.
     */
    @OnClick({R.id.send_btn, R.id.error_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_btn:
                finish();
                break;
            case R.id.error_text:
                viewModel.load(snap.getId());
                showLoading();
                break;
        }
    }

    /**
     * Footer that reuses item_hash_tag_more and points at its loading, fail and default child
     * views.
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
            protected int getLoadFailViewId() {
                return R.id.error_view;
            }

            @Override
            protected int getLoadDefaultViewId() {
                return R.id.default_view;
            }
        };
    }

    @Override
    public void showBottomBtn() {
        // Runs once: after the send button is visible, later calls return here.
        if(sendBtn.getVisibility() == View.VISIBLE){
            return;
        }

        // The bar starts transparent and shifted down by its own height, then fades and slides
        // into place over 150 ms.
        sendBtnParent.setAlpha(0f);
        sendBtnParent.setTranslationY(sendBtnParent.getHeight());

        sendBtnParent.setBackgroundColor(ResUtils.getColor(R.color.color_card_bg));
        sendBtn.setVisibility(View.VISIBLE);
        sendBtnParent.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(150)
                .start();

        // Adds a 56dp bottom margin so the bar does not cover the last rows of the list.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        lp.bottomMargin = STools.dip2px(56);
        recyclerView.setLayoutParams(lp);
    }

    @Override
    protected void onBottomScrollOffset(float offset) {
        offsetBottomPanel(offset);

        offsetLoadView(offset);
    }

    private void offsetLoadView(float offset) {
        // For offsets from 0 upward, the height is the collapsed height minus 122dp plus offset
        // times the extra height the view has beyond the collapsed one. For example, a 1000px
        // view, an 800px default, 300px for 122dp and offset 0.5 give 800 - 300 + 200 * 0.5 =
        // 600px. Negative offsets keep the collapsed size.
        if (offset >= 0) {
            int deltaH = getView().getHeight() - getDefaultHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadView.getLayoutParams();
            layoutParams.height = (int) (getDefaultHeight()
                    - STools.dip2px(122) + deltaH * offset);
            loadView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadView.getLayoutParams();
            layoutParams.height = getDefaultHeight() - STools.dip2px(122);
            loadView.setLayoutParams(layoutParams);
        }
    }

    private void showLoading() {
        loadView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showError() {
        loadView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the overlay is hidden; the spinner and the error text keep their visibility until the
     * next showLoading or showError.
     */
    private void hideLoadView() {
        loadView.setVisibility(View.GONE);
    }

    /**
     * Footer for the user section. After the base binding, it sets the label and loads the view
     * model's next placeholder avatar, cropped to a circle; when there is no placeholder, it stops
     * after the base binding.
     */
    private SectionLoadMoreView userMoreView() {
        return new SectionLoadMoreView() {
            @Override
            public void convert(BaseViewHolder holder) {
                super.convert(holder);
                User placeholderUser = viewModel.getNextPlaceholderUser();

                if (placeholderUser == null) {
                    return;
                }
                holder.getTextView(R.id.item_text).setText("展开更多用户...");

                Glide.with(getContext())
                        .load(placeholderUser.getAvatar_url())
                        .apply(new RequestOptions()
                                .circleCrop())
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
            protected int getLoadFailViewId() {
                return R.id.error_view;
            }

            @Override
            protected int getLoadDefaultViewId() {
                return R.id.default_view;
            }
        };
    }

    private void offsetBottomPanel(float offset) {
        // The top margin places the bar so its bottom sits 10dp above defaultHeight + deltaH *
        // offset. For example, an 800px default, a 150px bar, 25px for 10dp, deltaH 200 and offset
        // 1 give 800 - 150 - 25 + 200 = 825. Negative offsets hold the collapsed position.
        if (offset >= 0) {
            int deltaH = getView().getHeight() - getDefaultHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sendBtnParent.getLayoutParams();
            layoutParams.topMargin = (int) (getDefaultHeight()
                    - sendBtnParent.getHeight()
                    - STools.dip2px(10)
                    + deltaH * offset);
            sendBtnParent.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sendBtnParent.getLayoutParams();
            layoutParams.topMargin = getDefaultHeight()
                    - sendBtnParent.getHeight()
                    - STools.dip2px(10);
            sendBtnParent.setLayoutParams(layoutParams);
        }
    }
}
