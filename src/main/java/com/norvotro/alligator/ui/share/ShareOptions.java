/*
 * Describes which kind of content is shared and which sections the share panel shows, in order.
 * shareType is passed to IShareAction.create, while each shareToArrays element is a SHARE_TO_*
 * code that ShareBottomFragment turns into a section. The factory methods fix these pairs: bgm,
 * user and hash tag shares all get the app and users sections.
 */
package com.norvotro.alligator.ui.share;

import android.os.Bundle;

import java.io.Serializable;

public class ShareOptions implements Serializable {
  public static final int SHARE_TYPE_SNAP = 0;
  public static final int SHARE_TYPE_BGM = 1;
  public static final int SHARE_TYPE_USER = 2;
  public static final int SHARE_TYPE_HASH_TAG = 3;
  public static final int SHARE_TO_APP = 0;
  public static final int SHARE_TO_HASH_TAG = 1;
  public static final int SHARE_TO_USERS = 2;
  public static final int SHARE_TO_REPORT = 3;
  public static final int SHARE_TO_RESPOST = 4;
  public final int shareType;
  public final int[] shareToArrays;
  /**
   * Transient, so it is left out when the options are serialized; the Bundle travels separately
   * and is reattached afterwards.
   */
  public transient Bundle bundle;

  /**
   * Private, so instances come only from the factory methods below.
   */
  private ShareOptions(int[] shareToArrays, int shareType, Bundle arguments) {
    this.shareToArrays = shareToArrays;
    this.shareType = shareType;
    this.bundle = arguments;
  }

  public static ShareOptions shareSnap(Bundle arguments) {
    int shareTo[] = new int[] { SHARE_TO_APP, SHARE_TO_HASH_TAG, SHARE_TO_USERS };
    return new ShareOptions(shareTo, SHARE_TYPE_SNAP, arguments);
  }

  public static ShareOptions shareOtherSnap(Bundle arguments) {
    int shareTo[] = new int[] { SHARE_TO_RESPOST, SHARE_TO_APP, SHARE_TO_USERS, SHARE_TO_REPORT };
    return new ShareOptions(shareTo, SHARE_TYPE_SNAP, arguments);
  }

  public static ShareOptions shareBgm(Bundle arguments) {
    int shareTo[] = new int[] { SHARE_TO_APP, SHARE_TO_USERS };
    return new ShareOptions(shareTo, SHARE_TYPE_BGM, arguments);
  }

  public static ShareOptions shareUser(Bundle arguments) {
    int shareTo[] = new int[] { SHARE_TO_APP, SHARE_TO_USERS };
    return new ShareOptions(shareTo, SHARE_TYPE_USER, arguments);
  }

  public static ShareOptions shareHashTag(Bundle arguments) {
    int shareTo[] = new int[] { SHARE_TO_APP, SHARE_TO_USERS };
    return new ShareOptions(shareTo, SHARE_TYPE_HASH_TAG, arguments);
  }
}
