/*
 * Renders the feed's header row as a nested vertical list of shortcut rows and runs each row's tap
 * action. FeedViewModel builds the HeaderRecommendItem list, which arrives through setData. The
 * setters for unread recommend users, the invite count and the download state only store a value
 * and call notifyItemChanged(0) on the outer adapter. That rebind runs convert, which builds a
 * fresh inner adapter, so every row is redrawn from the current fields. Taps start activities or,
 * for the new-version row, move it from download to downloading to install, and each step triggers
 * another rebind.
 */
package com.norvotro.alligator.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.alligator.R;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.detail.StoriesActivity;
import com.norvotro.alligator.feed.model.HeaderRecommendItem;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.provider.BaseItemProvider;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.services.UnReadMsgManager;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.active.InviteFriendsActiveActivity;
import com.norvotro.alligator.ui.recommend.RecommendUserActivity;
import com.norvotro.alligator.utils.AppMD5Util;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.MySimpleRecycleAdapter;
import com.norvotro.alligator.view.UnreadSwitchUserAvatarView;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.io.File;
import java.util.List;

/**
 * Feed header row (view type ITEM_VIEW_HEADER) that lists shortcut items in a vertical list.
 * Every state change calls notifyItemChanged(0), so this header must stay at position 0 of the
 * outer adapter.
 */
public class FeedRecommendHeader extends BaseItemProvider<Story, BaseViewHolder> {
    /**
     * Rows of the inner list in display order. setData replaces the list, and it is read only when
     * convert next builds the inner adapter.
     */
    private List<HeaderRecommendItem> mDataList;

    /**
     * Number of unread recommended users. Any value above zero swaps the recommend row's icon for
     * the avatar view.
     */
    private int recommendUnReadCount;
    /**
     * Users shown in that avatar view. setNewRecommendCount clears this list when the count drops
     * to zero.
     */
    private List<RecommendUser> recommendUserList;

    /**
     * Used as a local file path: installApk wraps it in a File and hands that file to the package
     * installer.
     */
    private String downloadUrl;
    /**
     * Height in pixels shared by the header title and by every inner row.
     */
    int itemHeight;
    /**
     * Invited-user count shown on the invite-friends row. It starts from the UnReadMsgManager
     * value and is replaced by setActiveUserCount.
     */
    int activeUserCount;

    /**
     * The outer feed adapter. Every state change here calls its notifyItemChanged(0) to rebind
     * this header.
     */
    BaseQuickAdapter adapter;

    FeedRecommendHeader(BaseQuickAdapter adapter, int cellHeight) {
        this.adapter = adapter;
        // Each row is one sixth of the feed cell's height after 16dp is taken off. For example, a
        // 1080px screen at density 3 has 864px cells, which give (864 - 48) / 6 = 136px.
        itemHeight = (cellHeight - STools.dip2px(16)) / 6;
        activeUserCount = UnReadMsgManager.getInstance().getActiveCount();
    }

    @Override
    public int viewType() {
        return FeedAdapter.ITEM_VIEW_HEADER;
    }

    @Override
    public int layout() {
        return R.layout.item_recommend_header;
    }

    /**
     * Sets resId as the end compound drawable, tinted with the same color selector as the text.
     * Passing 0 clears the end drawable, which is how the recommend and new-version rows hide
     * their icon.
     */
    private void setTextViewStyle(TextView textView, @DrawableRes int resId) {
        Drawable drawable = null;
        if (resId != 0) {
            drawable = ResUtils.getDrawable(resId);
            drawable.setTintList(ResUtils.getColorStateList(R.color.feed_text_selector));
        }

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, null, null, drawable, null);
        textView.setTextColor(ResUtils.getColorStateList(R.color.feed_text_selector));
    }

    /**
     * Set once setDownloadFinish supplies a path. From then on the new-version row shows the
     * install text, and a tap installs instead of downloading.
     */
    boolean isInstallFinish;

    final void installApk(Context context) {
        try {
            File outputFile = new File(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uriForDownloadedFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数2 必须与 AndroidManifest.xml中provider节点的authorities属性一致
                uriForDownloadedFile = FileProvider.getUriForFile(context, "com.norvotro.alligator.fileprovider",
                        outputFile);

                //对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                //设置Uri,这里设置方式与7.0以下一致了
                intent.setDataAndType(uriForDownloadedFile, "application/vnd.android.package-archive");
            } else {
                uriForDownloadedFile = Uri.fromFile(outputFile);
                intent.setDataAndType(uriForDownloadedFile, "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "请在通知栏里点击安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the local path of the downloaded package, stores it, marks the download finished
     * and rebinds the header.
     */
    public void setDownloadFinish(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        isInstallFinish = true;
        adapter.notifyItemChanged(0);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(BaseViewHolder holder, Story data, int positionEx) {
        // The title gets one row height, and setLayoutParams is called again so the changed height
        // is applied.
        holder.getView(R.id.item_title).getLayoutParams().height = itemHeight;
        holder.getView(R.id.item_title).setLayoutParams(holder.getView(R.id.item_title).getLayoutParams());
        // A new layout manager and adapter are built on every bind, so the inner list always
        // reflects the fields as they are when the header is rebound.
        RecyclerView recyclerView = holder.getView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(holder.getContext()));
        recyclerView.setAdapter(new MySimpleRecycleAdapter<HeaderRecommendItem>(mDataList, 0) {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v;
                // View type 1 (invite-friends activity rows) uses the v2 layout with two text
                // lines. Every other type uses the single-line layout.
                if (viewType != 1) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_header_recommend, parent
                            , false);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_header_recommend_v2,
                            parent, false);
                }
                return new ViewHolder(v);
            }

            @Override
            public int getItemViewType(int position) {
                // invite-friends items use the second layout
                return getItem(position).type == HeaderRecommendItem.TYPE_INVITE_FRIEND_ACTIVITY ? 1 : 0;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final HeaderRecommendItem item = getItem(position);
                // Invite rows are bound here and skip bindDataToItem, so the selected styling,
                // divider and unread badge never apply to them. With activeUserCount 0 both lines
                // show fixed texts. Otherwise the second line shows the count followed by fixed
                // text.
                if (getItemViewType(position) == 1) {
                    holder.itemView.getLayoutParams().height = itemHeight;
                    holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
                    holder.getTextView(R.id.item_text).setText(activeUserCount == 0 ? "邀请好友加入" : "邀友有礼相赠");
                    holder.getTextView(R.id.item_text_2).setText(activeUserCount == 0 ? "邀友有礼相赠" : activeUserCount + "人受邀使用");
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.getTextView(R.id.item_text),
                            null, null, ResUtils.getDrawable(R.drawable.ic_friends), null);
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.getTextView(R.id.item_text_2
                    ), null, null, ResUtils.getDrawable(R.drawable.invite_portal_gift), null);
                } else {
                    bindDataToItem(holder, item, position, this);
                }

                // positionEx is the header's position in the outer adapter, captured from convert,
                // so notifyItemChanged(positionEx) rebinds this whole header.
                holder.itemView.setOnClickListener(v -> {
                    switch (item.type) {
                        case HeaderRecommendItem.TYPE_GUIDE:
                            Intent intent = new Intent(v.getContext(), StoriesActivity.class);
                            intent.putExtra("story_id", "tm-001");
                            v.getContext().startActivity(intent);
                            // On rebind a selected item is dimmed and shows a check. The saved
                            // flag is what FeedViewModel reads when deciding whether to build the
                            // guide row again.
                            item.selected = true;
                            adapter.notifyItemChanged(positionEx);
                            Setting.getInstance().saveBoolean("IS_VIEW_GUIDE", true);
                            break;
                        case HeaderRecommendItem.TYPE_FIRST_SNAP:
                            intent = new Intent(v.getContext(), CameraActivity.class);
                            v.getContext().startActivity(intent);
                            break;
                        case HeaderRecommendItem.TYPE_FEEDBACK:
                            String url = "https://support.qq.com/product/PRODUCT_ID?d-wx-push=1";
                            // The query sent with the page carries the URL-encoded nickname, a
                            // fixed avatar URL and an MD5 of the account id as openid, rather than
                            // the raw id.
                            String extra = "nickname=" + Uri.encode(AccountStore.getCurrentUser().getNickname()) +
                                    "&avatar=https://tucao.qq.com/static/desktop/img/products/def-product-logo" +
                                    ".png&openid=" + AppMD5Util.MD5(AccountStore.currentAccountId());
                            UIManager.openWeb(url, true, extra);
                            break;
                        case HeaderRecommendItem.TYPE_RECOMMEND_USERS:
                            intent = new Intent(v.getContext(), RecommendUserActivity.class);
                            v.getContext().startActivity(intent);
                            break;

                        case HeaderRecommendItem.TYPE_NEW_VERSION:
                            // The new-version row has three states. A finished download installs,
                            // a running download ignores taps, and otherwise the download starts.
                            if (isInstallFinish) {
                                installApk(v.getContext());
                                return;
                            }

                            if (item.hasNewApp.progress) {
                                return;
                            }
                            new ApkDownload(item.hasNewApp).download();
                            // progress is set on the shared App object rather than on the row. A
                            // list rebuilt by FeedViewModel from the same App therefore keeps the
                            // downloading state, and a second tap is ignored.
                            item.hasNewApp.progress = true;
                            adapter.notifyItemChanged(positionEx);
                            break;

                        case HeaderRecommendItem.TYPE_INVITE_FRIEND:
                            // Opens the same screen as the recommend-users row.
                            intent = new Intent(v.getContext(), RecommendUserActivity.class);
                            v.getContext().startActivity(intent);
                            break;

                        case HeaderRecommendItem.TYPE_INVITE_FRIEND_ACTIVITY:
                            intent = new Intent(v.getContext(), InviteFriendsActiveActivity.class);
                            v.getContext().startActivity(intent);
                            break;

                        case HeaderRecommendItem.TYPE_HASH_TAG:
                            intent = new Intent(v.getContext(), HashTagDetailActivity.class);
                            // Only the tag name is passed, under the hash_tag_name extra.
                            intent.putExtra("hash_tag_name", item.hashTag.getName());
                            v.getContext().startActivity(intent);
                            break;
                    }
                });

            }
        });
    }

    /**
     * Binds a standard row: row height, tinted icon and title, selected styling, the divider, and
     * extras that depend on the item type.
     */
    final void bindDataToItem(ViewHolder holder, HeaderRecommendItem item, int position,
                              MySimpleRecycleAdapter<HeaderRecommendItem> adapter) {
        holder.itemView.getLayoutParams().height = itemHeight;
        holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());
        setTextViewStyle(holder.getTextView(R.id.item_text), item.icon);
        holder.getTextView(R.id.item_text).setText(item.title);
        // Selected rows are drawn at half opacity, and a check icon replaces their own icon.
        if (item.selected) {
            holder.getTextView(R.id.item_text).setAlpha(0.5f);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.getTextView(R.id.item_text),
                    null, null, ResUtils.getDrawable(R.drawable.ic_camera_check), null);
        }
        // The divider below the row at index 4 is hidden. In a five-row list, for example, that is
        // the last row.
        holder.get(R.id.bottom_sp).setVisibility(position == 4 ? View.GONE : View.VISIBLE);

        UnreadSwitchUserAvatarView view = holder.get(R.id.recommend_unread);
        // Hidden by default. Only the recommend-users row may show it.
        view.setVisibility(View.GONE);
        switch (item.type) {
            case HeaderRecommendItem.TYPE_RECOMMEND_USERS:
                // With unread recommendations the icon is cleared and the avatar view shows the
                // count and users. At zero the icon returns and the view is emptied.
                if (recommendUnReadCount > 0) {
                    setTextViewStyle(holder.getTextView(R.id.item_text), 0);
                    view.setVisibility(View.VISIBLE);
                    view.setUnreadData(recommendUnReadCount, recommendUserList);
                } else {
                    setTextViewStyle(holder.getTextView(R.id.item_text), item.icon);
                    view.setVisibility(View.GONE);
                    view.setUnreadData(0, null);
                }
                break;
            case HeaderRecommendItem.TYPE_NEW_VERSION:
                // The icon is dropped while downloading. isInstallFinish is checked first, so once
                // the file is ready the install text wins over the downloading text. With neither
                // set, the item's own title stays.
                setTextViewStyle(holder.getTextView(R.id.item_text), item.hasNewApp.progress ? 0 : R.drawable
                        .ic_save_local);
                if (isInstallFinish) {
                    holder.getTextView(R.id.item_text).setText(R.string.click_new_version);
                } else if (item.hasNewApp.progress) {
                    holder.getTextView(R.id.item_text).setText(R.string.downloading_new_version);
                    holder.get(R.id.progress).setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates only the count. A non-zero count keeps whatever user list was stored before, while
     * zero discards the list so the avatar view cannot show stale users.
     */
    public void setNewRecommendCount(int curUnreadCount) {
        recommendUnReadCount = curUnreadCount;
        if (recommendUnReadCount == 0) {
            recommendUserList = null;
        }
        adapter.notifyItemChanged(0);
    }

    /**
     * Replaces count and user list together, then rebinds the header.
     */
    public void setRecommendMap(int curUnreadCount, List<RecommendUser> recommendUserList) {
        recommendUnReadCount = curUnreadCount;
        this.recommendUserList = recommendUserList;
        adapter.notifyItemChanged(0);
    }

    /**
     * Stores the list built by FeedViewModel. It takes effect when convert runs for the rebind.
     */
    public void setData(List<HeaderRecommendItem> mDataList) {
        this.mDataList = mDataList;
        adapter.notifyItemChanged(0);
    }

    /**
     * Refreshes the invite row's count. Like every setter here, it rebinds the whole header.
     */
    public void setActiveUserCount(int count) {
        activeUserCount = count;
        adapter.notifyItemChanged(0);
    }

}
