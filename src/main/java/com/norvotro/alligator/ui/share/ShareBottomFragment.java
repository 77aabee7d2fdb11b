/*
 * Builds a bottom share panel whose list is split into sections chosen by ShareOptions and fed by
 * ShareBottomViewModel. create packs the options into fragment arguments. onViewCreated makes the
 * view model, then onLazyLoad binds views, passes the arguments to it and observes the options it
 * publishes. initByShareOptions builds one adapter per recognised section code, records them in
 * itemAdapterMap and starts the hash tag and user loads, whose results return through
 * hashTagInvalidate and userInvalidate. Adapters call showBottomBtn after a send or report.
 */
package com.norvotro.alligator.ui.share;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.ShareFragmentBottomBinding;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.SectionItemLoadAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.loadmore.SectionLoadMoreView;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;
import com.norvotro.alligator.view.story.sharebottom.BottomShareAction;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareBottomFragment extends BaseModelViewFragment implements BottomShareAction {

  /**
   * ShareOptions.bundle is transient, so the Bundle is stored again as a Parcelable under
   * "bundle", and ShareBottomViewModel.init puts it back on the options.
   */
  public static void create(BottomModelLayout layout, ShareOptions shareOptions) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("shareoption", shareOptions);
    arguments.putParcelable("bundle", shareOptions.bundle);
    layout.startBottomFragment(ShareBottomFragment.class, arguments);
  }

  ShareBottomViewModel viewModel;
  BaseSectionLoadAdapter mAdapter = new BaseSectionLoadAdapter();

  @BindView(R.id.recycler_view)
  AlligatorRecyclerView recyclerView;

  @BindView(R.id.send_btn_parent)
  FrameLayout sendBtnParent;

  @BindView(R.id.send_btn)
  TextView sendBtn;

  /**
   * Keyed by SHARE_TO_* code. A missing key means that section is not shown, and later steps check
   * for it before touching a section.
   */
  private final SparseArray<SectionItemLoadAdapter> itemAdapterMap = new SparseArray<>();
  private IShareAction shareAction;
  private ShareOptions shareOptions;

  @Override protected View getLayoutView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.share_fragment_bottom, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ShareFragmentBottomBinding binding = DataBindingUtil.bind(view);
    // The view model is set here, so onLazyLoad, which uses it, must run after this.
    // ViewModelProviders.of(this) scopes it to this fragment.
    viewModel = ViewModelProviders.of(this).get(ShareBottomViewModel.class);
    binding.setViewModel(viewModel);
  }

  @Override public void onLazyLoad(@NonNull View lazyRootView, @Nullable Bundle savedInstanceState) {
    super.onLazyLoad(lazyRootView, savedInstanceState);
    // Bound views stay null until this call, and showBottomBtn reads them.
    ButterKnife.bind(this, lazyRootView);
    viewModel.init(getArguments());
    // init has already set a value, and LiveData still delivers the current value to this observer
    // once the fragment is active.
    viewModel.shareOptionsLive.observe(this, this::initByShareOptions);
    viewModel.finishCommand.observe(this, v -> this.finish());
  }

  /**
   * Called with each value shareOptionsLive delivers. One shareAction, built from shareType and
   * bundle, is shared by all section adapters, and each adapter also gets this fragment as its
   * BottomShareAction.
   */
  private void initByShareOptions(ShareOptions options) {
    this.shareOptions = options;
    shareAction = IShareAction.create(shareOptions.shareType, shareOptions.bundle);
    // The index given to addItemAdapter is the position in shareToArrays, not the section code.
    // With shareOtherSnap the first code has no case here, so app, users and report go in at 1, 2
    // and 3.
    for (int i = 0; i < options.shareToArrays.length; i++) {
      switch (options.shareToArrays[i]) {
        case ShareOptions.SHARE_TO_APP:
          ShareAppAdapter shareAppAdapter = new ShareAppAdapter(shareAction, this);
          itemAdapterMap.put(ShareOptions.SHARE_TO_APP, shareAppAdapter);
          mAdapter.addItemAdapter(i, shareAppAdapter);
          break;
        case ShareOptions.SHARE_TO_HASH_TAG:
          ShareHashTagAdapter shareHashTagAdapter = new ShareHashTagAdapter(shareAction, this);
          // Tapping the more-row requests the next page with the token kept from the previous one,
          // and the result goes through hashTagInvalidate like the first page.
          shareHashTagAdapter.setMoreView(hashTagMoreView(),
              () -> task(viewModel.loadHashTag(false), this::hashTagInvalidate));
          itemAdapterMap.put(ShareOptions.SHARE_TO_HASH_TAG, shareHashTagAdapter);
          mAdapter.addItemAdapter(i, shareHashTagAdapter);
          break;
        case ShareOptions.SHARE_TO_USERS:
          ShareUserAdapter shareUserAdapter = new ShareUserAdapter(shareAction, this);
          shareUserAdapter.setMoreView(userMoreView(),
              () -> task(viewModel.loadUserMore(), this::userInvalidate));
          itemAdapterMap.put(ShareOptions.SHARE_TO_USERS, shareUserAdapter);
          mAdapter.addItemAdapter(i, shareUserAdapter);
          break;
        case ShareOptions.SHARE_TO_REPORT:
          ShareReportAdapter shareReportAdapter = new ShareReportAdapter(shareAction, this);
          itemAdapterMap.put(ShareOptions.SHARE_TO_REPORT, shareReportAdapter);
          mAdapter.addItemAdapter(i, shareReportAdapter);
          break;
      }
    }
    viewModel.setAdapter(mAdapter);
    // The app and report sections are filled here; only hash tags and users are loaded through
    // tasks.
    SectionItemLoadAdapter shareAppAdapter = itemAdapterMap.get(ShareOptions.SHARE_TO_APP);
    if (shareAppAdapter != null) {
      shareAppAdapter.setItem(ShareAppAdapter.requestData());
    }
    SectionItemLoadAdapter shareReportAdapter = itemAdapterMap.get(ShareOptions.SHARE_TO_REPORT);
    if (shareReportAdapter != null) {
      // Gives the report section exactly one row; ShareReportAdapter.convert never reads the
      // value.
      shareReportAdapter.setItem(Arrays.asList(0));
    }
    // Loads start only for registered sections, which lets both invalidate methods cast the map
    // entry without a null check.
    if (itemAdapterMap.get(ShareOptions.SHARE_TO_HASH_TAG) != null) {
      task(viewModel.loadHashTag(true), this::hashTagInvalidate);
    }
    if (itemAdapterMap.get(ShareOptions.SHARE_TO_USERS) != null) {
      task(viewModel.loadUserNew(), this::userInvalidate);
    }
  }

  /**
   * Only LOAD_NEW results touch loading and error. loading is shared with the hash tag load, so
   * whichever first page lands first clears it. When hasMore is false an empty list follows the
   * page, and a LOAD_MORE error calls loadMoreEnd instead of setting error.
   */
  private void userInvalidate(Resource<List<User>> listResource) {
    ShareUserAdapter userAdapter =
        (ShareUserAdapter) itemAdapterMap.get(ShareOptions.SHARE_TO_USERS);
    switch (listResource.status) {
      case SUCCESS:
        if (listResource.loadType == LoadType.LOAD_NEW) {
          viewModel.loading.set(false);
          userAdapter.setItem(listResource.data);
          if (!listResource.hasMore) {
            userAdapter.addItem(new ArrayList<>());
          }
        } else if (listResource.loadType == LoadType.LOAD_MORE) {
          userAdapter.addItem(listResource.data);
          if (!listResource.hasMore) {
            userAdapter.addItem(new ArrayList<>());
          }
        }
        break;
      case EMPTY:
        if (listResource.loadType == LoadType.LOAD_NEW) {
          viewModel.loading.set(false);
          userAdapter.setItem(new ArrayList<>());
        } else if (listResource.loadType == LoadType.LOAD_MORE) {
          userAdapter.addItem(new ArrayList<>());
        }
        break;
      case ERROR:
        if (listResource.loadType == LoadType.LOAD_NEW) {
          viewModel.error.set(true);
        } else if (listResource.loadType == LoadType.LOAD_MORE) {
          userAdapter.loadMoreEnd();
        }
        break;
    }
  }

  /**
   * Same handling as userInvalidate, except that hasMore comes from whether the response carried a
   * next token.
   */
  private void hashTagInvalidate(Resource<List<HashTag>> listResource) {
    ShareHashTagAdapter shareHashTagAdapter =
        (ShareHashTagAdapter) itemAdapterMap.get(ShareOptions.SHARE_TO_HASH_TAG);
    switch (listResource.status) {
      case SUCCESS:
        if (listResource.loadType == LoadType.LOAD_NEW) {
          viewModel.loading.set(false);
          shareHashTagAdapter.setItem(listResource.data);
          if (!listResource.hasMore) {
            shareHashTagAdapter.addItem(new ArrayList<>());
          }
        } else if (listResource.loadType == LoadType.LOAD_MORE) {
          shareHashTagAdapter.addItem(listResource.data);
          if (!listResource.hasMore) {
            shareHashTagAdapter.addItem(new ArrayList<>());
          }
        }
        break;
      case EMPTY:
        if (listResource.loadType == LoadType.LOAD_NEW) {
          viewModel.loading.set(false);
          shareHashTagAdapter.setItem(new ArrayList<>());
        } else if (listResource.loadType == LoadType.LOAD_MORE) {
          shareHashTagAdapter.addItem(new ArrayList<>());
        }
        break;
      case ERROR:
        if (listResource.loadType == LoadType.LOAD_NEW) {
          viewModel.error.set(true);
        } else if (listResource.loadType == LoadType.LOAD_MORE) {
          shareHashTagAdapter.loadMoreEnd();
        }
        break;
    }
  }

  private SectionLoadMoreView hashTagMoreView() {
    return new SectionLoadMoreView() {
      @Override protected int getLoadingViewId() {
        return R.id.loading_view;
      }

      @Override protected int getLoadFailViewId() {
        return R.id.error_view;
      }

      @Override protected int getLoadDefaultViewId() {
        return R.id.default_view;
      }

      @Override public int getLayoutId() {
        return R.layout.item_hash_tag_more;
      }
    };
  }

  /**
   * Shares the hash tag more-row layout, but convert also shows the user the view model holds back
   * for the next page.
   */
  private SectionLoadMoreView userMoreView() {
    return new SectionLoadMoreView() {
      @Override public void convert(BaseViewHolder helper) {
        super.convert(helper);
        // Read at every bind, so the row follows the latest page. The default avatar is set first
        // so that a row bound with no placeholder keeps no earlier image.
        User placeholderUser = viewModel.getNextPlaceholderUser();
        helper.getImageView(R.id.item_avatar).setImageDrawable(
            ResUtils.getDrawable(R.drawable.ic_place_holder));
        if (placeholderUser == null) {
          return;
        }
        helper.getTextView(R.id.item_text).setText("展开更多用户...");
        Glide.with(ShareBottomFragment.this.getContext())
            .load(placeholderUser.getAvatar_url())
            .apply(new RequestOptions().circleCrop())
            .into(helper.getImageView(R.id.item_avatar));
      }

      @Override protected int getLoadingViewId() {
        return R.id.loading_view;
      }

      @Override protected int getLoadFailViewId() {
        return R.id.error_view;
      }

      @Override protected int getLoadDefaultViewId() {
        return R.id.default_view;
      }

      @Override public int getLayoutId() {
        return R.layout.item_hash_tag_more;
      }
    };
  }

  /**
   * Reveals the bar once: after sendBtn turns visible, later calls return at the guard. The bar
   * starts transparent and one height lower, then slides up and fades in over 150 ms.
   */
  @Override public void showBottomBtn() {
    if (sendBtn.getVisibility() == View.VISIBLE) {
      return;
    }
    sendBtnParent.setAlpha(0);
    sendBtnParent.setTranslationY(sendBtnParent.getHeight());
    sendBtnParent.setBackgroundColor(ResUtils.getColor(R.color.color_card_bg));
    sendBtn.setVisibility(View.VISIBLE);
    sendBtnParent.animate()
        .alpha(1)
        .translationY(0)
        .setDuration(150)
        .start();
    FrameLayout.LayoutParams layoutParams =
        (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
    // A 56dp bottom margin keeps the last rows clear of the bar. The cast requires the list's
    // parent to give it FrameLayout params.
    layoutParams.bottomMargin = STools.dip2px(56);
    recyclerView.setLayoutParams(layoutParams);
  }
}
