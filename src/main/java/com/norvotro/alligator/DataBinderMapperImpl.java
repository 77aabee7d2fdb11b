/*
 * Turns Android layout resource ids and root-view tags into generated ViewDataBinding objects for
 * nineteen layouts. getDataBinder first maps a resource id through INTERNAL_LAYOUT_ID_LOOKUP to a
 * small local constant. It then checks that the root view's tag names the same layout before
 * building the matching binding class. getLayoutId works the other way, from a tag string to a
 * resource id, through InnerLayoutIdLookup, and convertBrIdToString turns a binding variable id
 * into its name. All lookup tables are static, filled once during class initialization, and only
 * read afterward.
 */
package com.norvotro.alligator;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.norvotro.alligator.databinding.ActivityAlbumManagerBindingImpl;
import com.norvotro.alligator.databinding.ActivityBackupBindingImpl;
import com.norvotro.alligator.databinding.ActivityLoginBindingImpl;
import com.norvotro.alligator.databinding.ActivitySnapSendFinishBindingImpl;
import com.norvotro.alligator.databinding.FragmentFeedNewBindingImpl;
import com.norvotro.alligator.databinding.FragmentSnapMessageBottomBindingImpl;
import com.norvotro.alligator.databinding.FragmentStickerHotBindingImpl;
import com.norvotro.alligator.databinding.FragmentStickerMineBindingImpl;
import com.norvotro.alligator.databinding.FragmentStickerNewBindingImpl;
import com.norvotro.alligator.databinding.FragmentStickerSearchBindingImpl;
import com.norvotro.alligator.databinding.FragmentSticksBindingImpl;
import com.norvotro.alligator.databinding.FragmentStoryBottomBindingImpl;
import com.norvotro.alligator.databinding.ItemAlbumManagerItemBindingImpl;
import com.norvotro.alligator.databinding.ItemSnapMessageBindingImpl;
import com.norvotro.alligator.databinding.LayoutStoryAnimBindingImpl;
import com.norvotro.alligator.databinding.LayoutTimeLinePlayerBindingImpl;
import com.norvotro.alligator.databinding.NewUserActivityRecommendBindingImpl;
import com.norvotro.alligator.databinding.NewUserItemUserBindingImpl;
import com.norvotro.alligator.databinding.ShareFragmentBottomBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binding mapper for this module's layouts; collectDependencies hands back two further mappers
 * from other packages.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants run from 1 to 19 with no gaps. They start at 1 because
   * SparseIntArray.get returns 0 for a missing key, so 0 has to mean "not one of ours" in
   * getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYALBUMMANAGER = 1;

  private static final int LAYOUT_ACTIVITYBACKUP = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYSNAPSENDFINISH = 4;

  private static final int LAYOUT_FRAGMENTFEEDNEW = 5;

  private static final int LAYOUT_FRAGMENTSNAPMESSAGEBOTTOM = 6;

  private static final int LAYOUT_FRAGMENTSTICKERHOT = 7;

  private static final int LAYOUT_FRAGMENTSTICKERMINE = 8;

  private static final int LAYOUT_FRAGMENTSTICKERNEW = 9;

  private static final int LAYOUT_FRAGMENTSTICKERSEARCH = 10;

  private static final int LAYOUT_FRAGMENTSTICKS = 11;

  private static final int LAYOUT_FRAGMENTSTORYBOTTOM = 12;

  private static final int LAYOUT_ITEMALBUMMANAGERITEM = 13;

  private static final int LAYOUT_ITEMSNAPMESSAGE = 14;

  private static final int LAYOUT_LAYOUTSTORYANIM = 15;

  private static final int LAYOUT_LAYOUTTIMELINEPLAYER = 16;

  private static final int LAYOUT_NEWUSERACTIVITYRECOMMEND = 17;

  private static final int LAYOUT_NEWUSERITEMUSER = 18;

  private static final int LAYOUT_SHAREFRAGMENTBOTTOM = 19;

  /**
   * Resource id to local constant, sized for the 19 entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Adding a layout takes three matching edits: a put here, a case in getDataBinder's switch,
    // and a tag entry in InnerLayoutIdLookup. If one is left out, that layout either returns null
    // or fails the tag check.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_album_manager, LAYOUT_ACTIVITYALBUMMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_backup, LAYOUT_ACTIVITYBACKUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_snap_send_finish, LAYOUT_ACTIVITYSNAPSENDFINISH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_feed_new, LAYOUT_FRAGMENTFEEDNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_snap_message_bottom, LAYOUT_FRAGMENTSNAPMESSAGEBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sticker_hot, LAYOUT_FRAGMENTSTICKERHOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sticker_mine, LAYOUT_FRAGMENTSTICKERMINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sticker_new, LAYOUT_FRAGMENTSTICKERNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sticker_search, LAYOUT_FRAGMENTSTICKERSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sticks, LAYOUT_FRAGMENTSTICKS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_story_bottom, LAYOUT_FRAGMENTSTORYBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_album_manager_item, LAYOUT_ITEMALBUMMANAGERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_snap_message, LAYOUT_ITEMSNAPMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_story_anim, LAYOUT_LAYOUTSTORYANIM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_time_line_player, LAYOUT_LAYOUTTIMELINEPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_user_activity_recommend, LAYOUT_NEWUSERACTIVITYRECOMMEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_user_item_user, LAYOUT_NEWUSERITEMUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_fragment_bottom, LAYOUT_SHAREFRAGMENTBOTTOM);
  }

  /**
   * Builds the binding for a single root view. The return value is null when the layout id is not
   * in this mapper's table.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_login maps to 3 (LAYOUT_ACTIVITYLOGIN). Any id not in the
    // table, including 0, maps to 0, which skips the block and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view of a known layout must carry a tag. A missing tag is reported as an error
      // rather than as a null result, so an untagged view of a known layout always throws.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "layout/<name>_0" tag for its own layout. Any other tag value
      // throws IllegalArgumentException with the layout name and the tag received, so a view
      // inflated from a different layout cannot be bound by mistake.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYALBUMMANAGER: {
          // The string literal is the receiver of equals, so a tag that is not a String simply
          // fails the comparison and reaches the throw, instead of causing a ClassCastException.
          if("layout/activity_album_manager_0".equals(tag)) {
            return new ActivityAlbumManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_album_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBACKUP: {
          if("layout/activity_backup_0".equals(tag)) {
            return new ActivityBackupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_backup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSNAPSENDFINISH: {
          if("layout/activity_snap_send_finish_0".equals(tag)) {
            return new ActivitySnapSendFinishBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_snap_send_finish is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFEEDNEW: {
          if("layout/fragment_feed_new_0".equals(tag)) {
            return new FragmentFeedNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feed_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSNAPMESSAGEBOTTOM: {
          if("layout/fragment_snap_message_bottom_0".equals(tag)) {
            return new FragmentSnapMessageBottomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_snap_message_bottom is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTICKERHOT: {
          if("layout/fragment_sticker_hot_0".equals(tag)) {
            return new FragmentStickerHotBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sticker_hot is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTICKERMINE: {
          if("layout/fragment_sticker_mine_0".equals(tag)) {
            return new FragmentStickerMineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sticker_mine is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTICKERNEW: {
          if("layout/fragment_sticker_new_0".equals(tag)) {
            return new FragmentStickerNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sticker_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTICKERSEARCH: {
          if("layout/fragment_sticker_search_0".equals(tag)) {
            return new FragmentStickerSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sticker_search is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTICKS: {
          if("layout/fragment_sticks_0".equals(tag)) {
            return new FragmentSticksBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sticks is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTORYBOTTOM: {
          if("layout/fragment_story_bottom_0".equals(tag)) {
            return new FragmentStoryBottomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_story_bottom is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALBUMMANAGERITEM: {
          if("layout/item_album_manager_item_0".equals(tag)) {
            return new ItemAlbumManagerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_album_manager_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSNAPMESSAGE: {
          if("layout/item_snap_message_0".equals(tag)) {
            return new ItemSnapMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_snap_message is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSTORYANIM: {
          if("layout/layout_story_anim_0".equals(tag)) {
            return new LayoutStoryAnimBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_story_anim is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTTIMELINEPLAYER: {
          if("layout/layout_time_line_player_0".equals(tag)) {
            return new LayoutTimeLinePlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_time_line_player is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWUSERACTIVITYRECOMMEND: {
          if("layout/new_user_activity_recommend_0".equals(tag)) {
            return new NewUserActivityRecommendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_user_activity_recommend is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWUSERITEMUSER: {
          if("layout/new_user_item_user_0".equals(tag)) {
            return new NewUserItemUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_user_item_user is invalid. Received: " + tag);
        }
        case  LAYOUT_SHAREFRAGMENTBOTTOM: {
          if("layout/share_fragment_bottom_0".equals(tag)) {
            return new ShareFragmentBottomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_fragment_bottom is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is unknown to this mapper. Callers must handle null here.
    return null;
  }

  /**
   * Multi-root variant. A null or empty array gives null. For a known layout only the first view's
   * tag is checked, and the method still returns null because no case here builds a binding from
   * several roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; the remaining views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check in getDataBinder. For example, "layout/fragment_sticks_0" returns
   * R.layout.fragment_sticks.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching the map. An unknown tag also yields 0 through the null
    // check below, so 0 always means "no match".
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Auto-unboxing a null Integer would throw NullPointerException, so the null case is turned
    // into 0 before unboxing.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Valid ids are 0 through 6; any other id, such as 7 or -1, yields null because
    // SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two adds below. The list order puts the base adapters mapper before
    // this package's framework mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // A new instance of each dependency mapper is created on every call; nothing is cached here.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.norvotro.alligator.framework.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding variable id to name. Seven ids, 0 through 6, are stored, with 0 being "_all". The
   * holder class is initialized by the JVM on its first use in convertBrIdToString, not when the
   * outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Raw SparseArray construction gives an unchecked assignment; the initial capacity of 8 leaves
     * one slot above the seven entries.
     */
    static final SparseArray<String> sKeys = new SparseArray(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "mSnap");
      sKeys.put(2, "isCheck");
      sKeys.put(3, "viewModel");
      sKeys.put(4, "message");
      sKeys.put(5, "user");
      sKeys.put(6, "snap");
    }
  }

  /**
   * Tag string to resource id, built on first use in getLayoutId. Keys must match exactly the tag
   * literals that getDataBinder compares against, including the "_0" suffix.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 19 equals the entry count. HashMap resizes once its load factor is passed,
     * so this is a sizing hint, not a limit.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      sKeys.put("layout/activity_album_manager_0", R.layout.activity_album_manager);
      sKeys.put("layout/activity_backup_0", R.layout.activity_backup);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_snap_send_finish_0", R.layout.activity_snap_send_finish);
      sKeys.put("layout/fragment_feed_new_0", R.layout.fragment_feed_new);
      sKeys.put("layout/fragment_snap_message_bottom_0", R.layout.fragment_snap_message_bottom);
      sKeys.put("layout/fragment_sticker_hot_0", R.layout.fragment_sticker_hot);
      sKeys.put("layout/fragment_sticker_mine_0", R.layout.fragment_sticker_mine);
      sKeys.put("layout/fragment_sticker_new_0", R.layout.fragment_sticker_new);
      sKeys.put("layout/fragment_sticker_search_0", R.layout.fragment_sticker_search);
      sKeys.put("layout/fragment_sticks_0", R.layout.fragment_sticks);
      sKeys.put("layout/fragment_story_bottom_0", R.layout.fragment_story_bottom);
      sKeys.put("layout/item_album_manager_item_0", R.layout.item_album_manager_item);
      sKeys.put("layout/item_snap_message_0", R.layout.item_snap_message);
      sKeys.put("layout/layout_story_anim_0", R.layout.layout_story_anim);
      sKeys.put("layout/layout_time_line_player_0", R.layout.layout_time_line_player);
      sKeys.put("layout/new_user_activity_recommend_0", R.layout.new_user_activity_recommend);
      sKeys.put("layout/new_user_item_user_0", R.layout.new_user_item_user);
      sKeys.put("layout/share_fragment_bottom_0", R.layout.share_fragment_bottom);
    }
  }
}
