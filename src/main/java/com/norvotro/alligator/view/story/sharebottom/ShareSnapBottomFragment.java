/*
 * Shows a bottom sheet for sharing one snap. A single composite adapter drives one RecyclerView
 * with three sections: fixed share actions, hashtags and users, the last two filled by
 * ShareSnapViewModel. onCreate binds the views, reads the snap and story id from the arguments,
 * builds the sections and listeners, then starts the first load; handleIntent must run first
 * because later steps dereference snap. Rows call back through BottomShareAction.showBottomBtn to
 * reveal a button that closes the sheet. onBottomScrollOffset keeps that button and the loading
 * overlay placed as the sheet is dragged.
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
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.common.FeedDataObservable;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.Arrays;
import java.util.List;

public class ShareSnapBottomFragment extends BaseModelViewFragment implements BottomShareAction {

  /**
   * Assigned by ButterKnife in onCreate and set back to null by the binding's unbind, so they are
   * only usable between the two.
   */
  @BindView(R.id.recycler_view) AlligatorRecyclerView recyclerView;
  @BindView(R.id.send_btn_parent) FrameLayout sendBtnParent;
  @BindView(R.id.send_btn) TextView sendBtn;
  @BindView(R.id.progress_view) ProgressBar progress;
  @BindView(R.id.error_text) TextView errorView;
  @BindView(R.id.loadView) FrameLayout loadView;

  /**
   * Created in onCreate; loads hashtags and users for the snap's id and publishes them through the
   * hashTag and user observables.
   */
  ShareSnapViewModel viewModel;

  /**
   * Parsed in handleIntent from the "snap" JSON argument; every load, share and send in this sheet
   * uses it.
   */
  private Snap snap;
  private String storyId;

  /**
   * Outer adapter that concatenates the three section adapters registered in initView; positions
   * reported by row holders are positions in this adapter.
   */
  BaseSectionLoadAdapter mAdapter = new BaseSectionLoadAdapter();

  /**
   * One flag per header row, indexed by the row's integer value 0..2; set on tap and read in
   * convert to switch the button label to its done form.
   */
  boolean[] headerState = new boolean[3];

  /**
   * Header rows are the integers 0, 1 and 2 set in initData; the number alone chooses icon, label
   * and button text.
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
          // Row 2 uses the copy/copied strings instead of share/shared.
          holder.getTextView(R.id.item_btn_send).setText(ResUtils.getString(headerState[2] ? R.string.copied : R.string.copy));
          break;

        default:
          break;
      }

      // Tapping a row only records it as done and rebinds it. For example, tapping row 1 sets
      // headerState[1], so the next convert shows R.string.shared.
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

          default:
            break;
        }
        // getAdapterPosition is the row's position in the outer adapter, so mAdapter, not
        // headerAdapter, is notified.
        mAdapter.notifyItemChanged(holder.getAdapterPosition());
      });
    }
  };

  /**
   * Binding is delegated to HashTagViewHolder, which also receives the snap and this fragment as
   * its BottomShareAction.
   */
  SectionItemLoadAdapter<HashTag, HashTagViewHolder> hashTagAdapter = new SectionItemLoadAdapter<HashTag, HashTagViewHolder>(R.layout.item_hash_tag) {
    @Override
    public void convert(HashTagViewHolder holder, HashTag item, int position) {
      holder.convert(item, snap, ShareSnapBottomFragment.this);
    }
  };

  /**
   * UserViewHolder sends the snap to the user on tap and then calls showBottomBtn on this
   * fragment.
   */
  SectionItemLoadAdapter<User, UserViewHolder> userAdapter = new SectionItemLoadAdapter<User, UserViewHolder>(R.layout.item_share_user) {

    @Override
    public void convert(UserViewHolder holder, User item, int position) {
      holder.convert(item, snap, ShareSnapBottomFragment.this);
    }
  };

  public ShareSnapBottomFragment(Context context) {
    super(context);
  }

  @Override
  protected View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_share_bottom, container, false);
  }

  @Override
  public void onCreate(View view) {
    super.onCreate(view);
    ButterKnife.bind(this, view);
    viewModel = new ShareSnapViewModel(AlligatorApplication.getContext());
    handleIntent();
    initView();
    initListener();
    // Order matters: views must be bound and snap parsed before listeners and data are set up, and
    // observers are registered before the first load is requested.
    initData();
  }

  /**
   * The header is fixed and needs no loading. The overlay shown here is hidden by the first
   * successful page of either section, or switched to the error state.
   */
  private void initData() {
    headerAdapter.setItem(Arrays.asList(0, 1, 2));

    showLoading();
    viewModel.load(snap.getId());
  }

  private void initListener() {
    // Performs the share for the header value: 0 and 1 call the two ShareUtils share methods with
    // snap and storyId, and 2 copies the share link to the clipboard.
    headerAdapter.setOnItemClickListener((item, position) -> {
      switch (item) {
        case 0:
          ShareUtils.shareSnapToWx(snap,storyId);
          break;

        case 1:
          ShareUtils.shareSnapToWxTl(snap,storyId);
          break;

        case 2:
          CommonUtils.copyToClipboard(ShareUtils.getShareLink(snap,storyId));
          break;

        default:
          break;
      }
    });

    // Load-more footers: hashtag paging is keyed by the snap id, while user paging takes no
    // argument and relies on state held in the view model.
    hashTagAdapter.setMoreView(hashTagMoreView(), () -> viewModel.loadHashTagMore(snap.getId()));

    userAdapter.setMoreView(userMoreView(), () -> viewModel.loadUsersMore());

    // onNewData replaces the section's list, onMoreData appends a page, and onMoreError marks the
    // footer as failed.
    viewModel.hashTag.observe(this, new FeedDataObservable.ObserverStatus<List<HashTag>>() {
      @Override
      public void onNewData(List<HashTag> data) {
        hashTagAdapter.setItem(data);
        // Whichever section's first page arrives first hides the overlay, even while the other
        // section is still loading.
        hideLoadView();
      }

      @Override
      public void onMoreData(List<HashTag> moreData) {
        hashTagAdapter.addItem(moreData);
      }

      @Override
      public void onMoreError(String error) {
        hashTagAdapter.loadMoreError();
      }

      @Override
      public void onNewError(String error) {
        // A failed first load of either section brings back the overlay in its error state;
        // tapping the error text retries through onClick.
        showError();
      }
    });
    viewModel.user.observe(this, new FeedDataObservable.ObserverStatus<List<User>>() {
      @Override
      public void onNewData(List<User> data) {
        userAdapter.setItem(data);
        hideLoadView();
      }

      @Override
      public void onNewError(String error) {
        showError();
      }

      @Override
      public void onMoreData(List<User> moreData) {
        userAdapter.addItem(moreData);
      }

      @Override
      public void onMoreError(String error) {
        userAdapter.loadMoreError();
      }
    });
  }

  private void initView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // The three sections are registered under keys 0, 1 and 2 before the composite adapter is
    // attached to the list.
    mAdapter.addItemAdapter(0, headerAdapter);
    mAdapter.addItemAdapter(1, hashTagAdapter);
    mAdapter.addItemAdapter(2, userAdapter);


    recyclerView.setAdapter(mAdapter);
  }

  private void handleIntent() {
    // Expects arguments holding a "snap" JSON string and a "story_id" string.
    String snapStr = getArguments().getString("snap");
    snap = JsonUtil.getInstance().fromJsonSafe(snapStr, Snap.class);
    storyId = getArguments().getString("story_id");
  }

  /**
   * send_btn closes the sheet; error_text repeats the first load and shows the progress state
   * again.
   */
  @OnClick({R.id.send_btn, R.id.error_text}) public void onClick(View view) {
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
   * Footer for the hashtag section; maps the default, failed and loading states to views inside
   * item_hash_tag_more.
   */
  private SectionLoadMoreView hashTagMoreView() {
    return new SectionLoadMoreView() {
      @Override
      public int getLayoutId() {
        return R.layout.item_hash_tag_more;
      }

      @Override
      protected int getLoadDefaultViewId() {
        return R.id.default_view;
      }

      @Override
      protected int getLoadFailViewId() {
        return R.id.error_view;
      }

      @Override
      protected int getLoadingViewId() {
        return R.id.loading_view;
      }
    };
  }

  /**
   * The user footer reuses the hashtag footer layout but also previews a pending user's avatar
   * beside a "show more" text.
   */
  private SectionLoadMoreView userMoreView() {
    return new SectionLoadMoreView() {
      @Override
      public void convert(BaseViewHolder helper) {
        super.convert(helper);
        // Asks the view model which user to preview. If there is none, the footer keeps the
        // placeholder icon and the layout's own text.
        User user = viewModel.getNextPlaceholderUser();
        helper.getImageView(R.id.item_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_place_holder));
        if (user == null) {
          return;
        }
        helper.getTextView(R.id.item_text).setText("展开更多用户...");
        // Glide replaces the placeholder with the user's avatar, cropped to a circle.
        Glide.with(ShareSnapBottomFragment.this.getContext()).load(user.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(helper.getImageView(R.id.item_avatar));
      }

      @Override
      public int getLayoutId() {
        return R.layout.item_hash_tag_more;
      }

      @Override
      protected int getLoadDefaultViewId() {
        return R.id.default_view;
      }

      @Override
      protected int getLoadFailViewId() {
        return R.id.error_view;
      }

      @Override
      protected int getLoadingViewId() {
        return R.id.loading_view;
      }
    };
  }

  @Override
  public void showBottomBtn() {
    // Returns early once the button is visible, so repeated sends do not restart the animation or
    // reset the margin.
    if (sendBtn.getVisibility() == View.VISIBLE) {
      return;
    }


    sendBtnParent.setAlpha(0);
    // The panel starts transparent and moved down by its own height, then fades and slides into
    // place over 150 ms.
    sendBtnParent.setTranslationY(sendBtnParent.getHeight());
    sendBtnParent.setBackgroundColor(ResUtils.getColor(R.color.color_card_bg));
    sendBtn.setVisibility(View.VISIBLE);

    sendBtnParent.animate().alpha(1).translationY(0).setDuration(150).start();
    // A 56dp bottom margin keeps the last rows of the list from sitting under the revealed button
    // panel.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
    layoutParams.bottomMargin = STools.dip2px(56);
    recyclerView.setLayoutParams(layoutParams);
  }

  @Override
  protected void onBottomScrollOffset(float offset) {
    // Receives the sheet's drag offset and repositions both the button panel and the loading
    // overlay.
    offsetBottomPanel(offset);
    offsetLoadView(offset);
  }

  private void offsetLoadView(float offset) {
    // A non-negative offset means the sheet is stretched past its default height. The overlay
    // grows linearly from the default height minus 122dp. With a 648dp view, offsetHeight is
    // 200dp, so at offset 0.5 the overlay is 448 - 122 + 100 = 426dp tall.
    if (offset >= 0) {
      int offsetHeight = getView().getHeight() - getDefaultHeight();
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadView.getLayoutParams();
      layoutParams.height = (int) (getDefaultHeight() - STools.dip2px(122) + offsetHeight * offset);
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

  private void hideLoadView() {
    loadView.setVisibility(View.GONE);
  }

  private void offsetBottomPanel(float offset) {
    // The top margin places the panel 10dp above the bottom of the default-height area and moves
    // it down by offsetHeight * offset. At offset 1 it sits 10dp above the bottom of the whole
    // view.
    if (offset >= 0) {
      int offsetHeight = getView().getHeight() - getDefaultHeight();
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sendBtnParent.getLayoutParams();
      layoutParams.topMargin = (int) (getDefaultHeight() - sendBtnParent.getHeight() - STools.dip2px(10) + offsetHeight * offset);
      sendBtnParent.setLayoutParams(layoutParams);
    } else {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sendBtnParent.getLayoutParams();
      layoutParams.topMargin = getDefaultHeight() - sendBtnParent.getHeight() - STools.dip2px(10);
      sendBtnParent.setLayoutParams(layoutParams);
    }
  }

  /**
   * The 448dp default height is the base for both offset calculations above.
   */
  @Override
  public int getDefaultHeight() {
    return STools.dip2px(448);
  }
}
