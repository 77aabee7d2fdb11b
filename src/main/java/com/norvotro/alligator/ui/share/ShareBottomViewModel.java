/*
 * Holds the share panel's state: it restores ShareOptions from the fragment arguments and
 * publishes them, builds paged load tasks, and exposes loading, error and adapter fields to the
 * layout. Hash tags page by a server token. Users page by offset, with one user of each page held
 * back to show on the more-row and then prepended to the next page.
 */
package com.norvotro.alligator.ui.share;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.framework.widget.recyclerview.BaseSectionLoadAdapter;
import com.norvotro.alligator.model.HashTag;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.SingleLiveEvent;

import java.util.ArrayList;
import java.util.List;

public class ShareBottomViewModel extends BaseViewModel {
  private static final int COUNT = 15;
  public final ObservableField<BaseSectionLoadAdapter> adapterField = new ObservableField<>();
  public final ObservableBoolean loading = new ObservableBoolean(true);
  public final ObservableBoolean error = new ObservableBoolean(false);
  final MutableLiveData<ShareOptions> shareOptionsLive = new MutableLiveData<>();
  private final ShareRepository repository = new ShareRepository();
  SingleLiveEvent<Void> finishCommand = new SingleLiveEvent<>();
  /**
   * Cleared by a new load, then replaced by each result's next_token.
   */
  String hashTagNextToken;
  private ShareOptions options;
  private int offset;
  /**
   * Held-back user; the user more-row reads it through getNextPlaceholderUser.
   */
  private User nextUserPlaceHolder;

  public ShareBottomViewModel(@NonNull Application application) {
    super(application);
  }

  public void init(Bundle arguments) {
    options = (ShareOptions) arguments.getSerializable("shareoption");
    Bundle parcelable = arguments.getParcelable("bundle");
    options.bundle = parcelable;
    shareOptionsLive.setValue(options);
  }

  /**
   * 请求Hash Tag
   */
  AlligatorLoadTask<List<HashTag>> loadHashTag(boolean loadNew) {
    if (loadNew) {
      hashTagNextToken = null;
    }
    // Needs the "snap" JSON in the options bundle, so init must have run first.
    String snapJson = options.bundle.getString("snap");
    Snap snap = JsonUtil.getInstance().fromJsonSafe(snapJson, Snap.class);
    return  repository.loadHashTagTask(snap.getId(), hashTagNextToken, 5)
        .loadType(loadNew ? LoadType.LOAD_NEW : LoadType.LOAD_MORE)
        .hockAgResult(hashSnapResult -> hashTagNextToken = hashSnapResult.next_token)
        .checkHasMore(hashSnapResult -> !TextUtils.isEmpty(hashSnapResult.next_token));
  }

  /**
   * Example: a full page of 15 shows 14, holds the 15th, moves offset to 15, and 14 >= 15 - 1
   * reports more. A page of 10 stays whole, and 10 < 15 reports none.
   */
  AlligatorLoadTask<List<User>> loadUserNew() {
    offset = 0;
    nextUserPlaceHolder = null;
    return repository.loadUser(offset, COUNT)
        .loadType(LoadType.LOAD_NEW)
        .hockAgResult(agResult -> {
          offset += COUNT;
          // A short first page is the only one: none of its users is held back for a next page.
          agResult.data = agResult.data.size() < COUNT ? agResult.data : fitPlaceHolder(agResult.data);
        })
        .checkHasMore(agResult -> agResult.data.size() >= (COUNT - (nextUserPlaceHolder != null ? 1 : 0)));
  }

  /**
   * A full page shows the previous placeholder, then 14 new users, and holds the 15th again. A
   * short page of 3 gives the placeholder, the first 2, then the 3rd appended; nothing stays held,
   * and 4 < 15 reports no more.
   */
  AlligatorLoadTask<List<User>> loadUserMore() {
    return repository.loadUser(offset, COUNT)
        .loadType(LoadType.LOAD_MORE)
        .hockAgResult(agResult -> {
          offset += COUNT;
          if (agResult.data.size() < COUNT) {
            List<User> placeholderList = fitPlaceHolder(agResult.data);
            if (nextUserPlaceHolder != null && !placeholderList.contains(nextUserPlaceHolder)) {
              placeholderList.add(nextUserPlaceHolder);
            }
            nextUserPlaceHolder = null;
            agResult.data = placeholderList;
          } else {
            agResult.data = fitPlaceHolder(agResult.data);
          }
        })
        .checkHasMore(agResult -> agResult.data.size() >= (COUNT - (nextUserPlaceHolder != null ? 1 : 0)));
  }

  /**
   * Returns the previous placeholder, if any, then all of data but its last user, which becomes
   * the new placeholder. A list of fewer than 2 is taken whole and leaves none held.
   */
  private List<User> fitPlaceHolder(List<User> data) {
    List<User> placeholderList = new ArrayList<>();
    if (nextUserPlaceHolder != null) {
      placeholderList.add(nextUserPlaceHolder);
      nextUserPlaceHolder = null;
    }
    if (data.size() >= 2) {
      nextUserPlaceHolder = data.get(data.size() - 1);
      placeholderList.addAll(data.subList(0, data.size() - 1));
    } else {
      placeholderList.addAll(data);
    }
    return placeholderList;
  }

  public void setAdapter(BaseSectionLoadAdapter adapter) {
    adapterField.set(adapter);
  }

  User getNextPlaceholderUser() {
    return nextUserPlaceHolder;
  }

  public void finish() {
    finishCommand.call();
  }
}
