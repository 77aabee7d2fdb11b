/*
 * Shows one story's snaps full screen: a header with author, follow button, hashtag and music tags
 * and a progress bar, a caption, and a bottom panel. onSnapLoaderChange rebuilds all of these for
 * the loader's snap. For the viewer's own snaps it picks BottomPanelAdapterByMe (share, save or
 * delete, upload state and retry); for others' snaps it picks BottomPanelAdapterByOther (emoji
 * reactions, reply, share). initView must run before any snap callback, because it finds the
 * views, builds both panels and wires the header listeners. When the hosting context implements
 * ActivityAnimUtils.AnimCallBack, entry and exit shared-element animations are handed to it, with
 * the participating views passed as a name-to-view map.
 */
package com.norvotro.alligator.view.story;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.R;
import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.dialog.AgDialog;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.ui.common.CommonDetailActivity;
import com.norvotro.alligator.ui.share.ShareBottomFragment;
import com.norvotro.alligator.ui.share.ShareOptions;
import com.norvotro.alligator.utils.ActivityAnimUtils;
import com.norvotro.alligator.utils.DateUtils;
import com.norvotro.alligator.utils.FileManager;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.StringUtils;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.view.MySimpleRecycleAdapter;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.story.snapmessage.SnapMessageBottomFragment;
import com.norvotro.alligator.view.story.storybottom.HashTagMangerBottomFragment;
import com.norvotro.alligator.view.story.storybottom.StoryBottomFragment;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryView extends StoryBaseView implements IStoryView {
    private ImageView topAvatar;
    private ImageView closeBtn;
    private FollowButton followBtn;
    private View tagPlace;
    private TextView topHashTag;
    private TextView topMusicTag;
    private boolean needIntercept;


    /**
     * Stops the progress bar and moves it to the current index before anything else, so the old
     * snap's animation does not run into the new one.
     */
    @Override
    protected void onSnapLoaderChange(SnapLoader loader) {
        storiesProgress.stopProgress();
        storiesProgress.setCurrentSnap(getCurrentSnapIndex());

        final Snap snap = loader.getSnap();

        // The bottom fragment is created and registered only for the first own snap; later own
        // snaps reuse it through reset, so bottomModelLayout always holds one instance.
        if(snap.isMe()){
            if(defaultBottomFragment == null){
                defaultBottomFragment = new StoryBottomFragment();
                defaultBottomFragment.setSnap(snap);
                bottomModelLayout.setDefaultBottomFragment(defaultBottomFragment);
            }else{
                defaultBottomFragment.reset(snap);
            }
        }

        topTime.setText(DateUtils.getRelativeTime(snap.getPtime_ms()));

        // Visibility is first taken from the author's follow state and then overridden for own
        // snaps. For example, an author the viewer already follows gives GONE, and an own snap
        // gives GONE whatever the follow state.
        if (snap.getAuthor() != null) {
            followBtn.setVisibility(snap.getAuthor().isIs_viewer_followed() ? View.GONE : View.VISIBLE);
        }

        if (snap.isMe()) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.bindUser(snap.getAuthor());

            // A new listener is set for every snap. A follow schedules a fade to alpha 0 over 150
            // ms after a 2000 ms delay. The animator is stored in the button's tag so an unfollow,
            // or the next snap, can cancel it.
            followBtn.setFollowStateChangeListener(new FollowButton.FollowStateChangeListener() {
                @Override
                public void follow() {
                    ViewPropertyAnimator animator = followBtn.animate().alpha(0).setDuration(150).setStartDelay(2000);

                    followBtn.setTag(animator);
                    animator.start();
                }

                @Override
                public void unfollow() {
                    if (followBtn.getTag() instanceof ViewPropertyAnimator) {
                        ((ViewPropertyAnimator) followBtn.getTag()).cancel();
                    }

                    followBtn.setAlpha(1);
                }
            });

            // The button is reused across snaps, so any fade still pending from the previous snap
            // is cancelled and full opacity restored.
            if (followBtn.getTag() instanceof ViewPropertyAnimator) {
                ((ViewPropertyAnimator) followBtn.getTag()).cancel();
            }

            followBtn.setAlpha(1);
        }

        if (snap.getAuthor() != null) {
            topName.setText(snap.getAuthor().getNickname());

            // Glide loads the avatar cropped to a circle, showing the placeholder until it
            // arrives; snapDataLoading puts the same placeholder back between snaps.
            Glide.with(getContext())
                    .load(snap.getAuthor().getAvatar_url())
                    .apply((new RequestOptions().circleCrop()
                            .placeholder(R.drawable.ic_place_holder))).into(topAvatar);

            // Avatar and name both open the author's profile; the lambdas capture this snap, so
            // the listeners must be replaced on every snap change, as they are here.
            topAvatar.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtra("user_id", snap.getAuthor().getId());
                getContext().startActivity(intent);
            });

            topName.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtra("user_id", snap.getAuthor().getId());
                getContext().startActivity(intent);
            });
        }

        // Set when at least one of the hashtag or music rows is shown; the shared tag area is
        // hidden only when both are absent.
        boolean showTagPlace = false;

        List<Source> sources = snap.findSources("hashtag");
        //显示tag
        if (sources != null && sources.size() > 0) {
            topHashTag.setVisibility(View.VISIBLE);
            // getHashTagMsg is only reached with a non-empty list, which it relies on to pick a
            // name.
            String msg = getHashTagMsg(topHashTag, sources, adapter.story);
            topHashTag.setText(msg);

            topHashTagTouch.setVisibility(View.VISIBLE);
            showTagPlace = true;
        } else {
            // The hashtag text becomes INVISIBLE and keeps its space, while the music row below
            // becomes GONE; only the touch areas are fully removed in both cases.
            topHashTag.setVisibility(View.INVISIBLE);
            topHashTagTouch.setVisibility(View.GONE);
        }

        //显示bgm
        sources = snap.findSources("bgm");

        if (sources != null && sources.size() > 0) {
            topMusicTag.setVisibility(View.VISIBLE);
            String name = sources.get(0).getName();
            // The Source stored here is what the music tag click listener in initListener reads
            // back to open its detail page.
            topMusicTag.setTag(sources.get(0));
            topMusicTag.setText(name);
            topMusicTagTouch.setVisibility(View.VISIBLE);
            showTagPlace = true;
        } else {
            topMusicTagTouch.setVisibility(View.GONE);
            topMusicTag.setVisibility(View.GONE);
        }

        tagPlace.setVisibility(showTagPlace ? View.VISIBLE : View.GONE);

        //显示分享提示
        if (snap.isMe()) {
            // The share tip shows only on a finished own snap and only until the
            // IS_SHOWED_SHARE_TIPS preference is set, which happens the first time share is
            // pressed in the own-snap panel.
            if (!(snap instanceof UploadingSnap) && !Setting.getInstance().loadBoolean("IS_SHOWED_SHARE_TIPS", false)) {
                share_tips.setVisibility(VISIBLE);
            } else {
                share_tips.setVisibility(GONE);
            }

            // Exactly one of the two bottom panels is visible after this block; hide on the other
            // panel also clears its snap.
            bottomPanelAdapterByMe.show(snap);
            bottomPanelAdapterByOther.hide();
        } else {
            share_tips.setVisibility(GONE);
            bottomPanelAdapterByOther.show(snap);
            bottomPanelAdapterByMe.hide();
        }

        // Swipe guides are asked for only when the story has more than one snap and this view sits
        // directly in a StoryControlViewPager.
        if(adapter.getSnapSize() > 1){
            if(this.getParent() instanceof StoryControlViewPager){
                ((StoryControlViewPager) this.getParent()).showGuide(hasNextSnap(),hasPreSnap());
            }
        }

        if(!TextUtils.isEmpty(snap.getCaption())){
            snap_text_desc.setText(StringUtils.replaceNewLineChar(snap.getCaption()));
            snap_text_desc.setVisibility(View.VISIBLE);
        }else{
            snap_text_desc.setVisibility(View.GONE);
        }

        //进入动画
        if(getContext() instanceof ActivityAnimUtils.AnimCallBack){
            ActivityAnimUtils.AnimCallBack callBack = (ActivityAnimUtils.AnimCallBack) getContext();

            if(callBack.needStartAnim()){
                //保存初始信息
                Map<String,View> map = new HashMap<>();
                map.put("avatar",topAvatar);
                map.put("name",topName);
                map.put("cover",backGroundImageView);
                // The cover is made transparent before the animation so that the animation alone
                // reveals it.
                coverView().setAlpha(0);
                map.put("media",getMediaView());
                map.put("time",topTime);
                map.put("musictag",topMusicTag);
                map.put("hashtag",topHashTag);
                map.put("closeBtn",closeBtn);
                map.put("bottompannel",bottomPanel);
                map.put("storiesProgress",storiesProgress);
                map.put("headerMask",headerMask);
                map.put("bottomMask",bottomMask);

                // Media playback is moved to the host's start progress before the first frame, so
                // the animated media matches where the previous screen left off.
                mediaController.seekTo(callBack.getStartProgress());

                //布局完成后再开始动画
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        callBack.startShareElementAnim(map,getCurrentSnapIndex());

                        getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            }else{
                callBack.setCurrentPos(getCurrentSnapIndex());
            }
        }
    }

    public StoryView(@NonNull Context context) {
        super(context);
    }

    public StoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private EmojoAnimView emojoAnimView;

    private View top_view;

    private BottomPanelAdapterByOther bottomPanelAdapterByOther;
    private BottomPanelAdapterByMe bottomPanelAdapterByMe;
    private View share_tips;
    private TextView snap_text_desc;

    StoryBottomFragment defaultBottomFragment;

    /**
     * Hides a share tip that was showing on this page if the tip has since been dismissed
     * elsewhere, so a page brought back to the front does not show it again.
     */
    @Override
    public void setFront(boolean front) {
        super.setFront(front);
        if (front && Setting.getInstance().loadBoolean("IS_SHOWED_SHARE_TIPS", false)) {
            share_tips.setVisibility(GONE);
        }
    }

    @Override
    public void onTapLeftDown() {
        tapLeftMask.setVisibility(VISIBLE);
    }

    @Override
    public void onTapLeftUp() {
        tapLeftMask.setVisibility(GONE);
    }

    /**
     * Builds the header hashtag text. A story that is itself a hashtag shows its own name;
     * otherwise the first source's name is used, and an empty story name also falls back to it.
     * "..." is added when the list has more than one entry. For example, sources [a, b, c] in a
     * non-hashtag story give "a...", and a single source [a] gives "a". The chosen name is also
     * stored as the view's tag.
     */
    private static String getHashTagMsg(View view, List<Source> list, Story story) {
        String hTag = null;

        //如果自己是hashTag 那么按照hashtag + 标签
        if(story.isHashTag()){
            hTag = story.getSource().getName();
        }

        StringBuilder hash = new StringBuilder();

        int length = list.size();
        if(list.size() > 0){
            if(TextUtils.isEmpty(hTag)){
                hTag = list.get(0).getName();
            }
            length--;
        }

        hash.append(hTag);

        if(length > 0){
            hash.append("...");
        }

        view.setTag(hTag);
        return hash.toString();
    }

    /**
     * Reloads any unsent reply text, which may have changed while the reply screen was open.
     */
    @Override
    public void onResume() {
        super.onResume();
        bottomPanelAdapterByOther.notifyData();
    }

    @Override
    protected void onSnapSizeChange(int size) {
        storiesProgress.setSnapCount(size);
    }

    /**
     * Bottom panel for snaps by other users. It holds the current snap in snapItem only while
     * shown, and the emoji send, share and reply handlers all read that field.
     */
    class BottomPanelAdapterByOther {
        private View parent;
        private ImageView bottomShare;
        private TextView bottomCommentEdit;
        RecyclerView emojiRecycler;
        private Snap snapItem;

        BottomPanelAdapterByOther(View parent) {
            this.parent = parent;
            bottomShare = parent.findViewById(R.id.bottom_share);
            bottomCommentEdit = parent.findViewById(R.id.bottom_edit_comment);
            emojiRecycler = parent.findViewById(R.id.emojo_recycler);

            // While a finger is down on an emoji, the enclosing pager's scrolling is turned off so
            // that press-and-drag on an emoji does not swipe the story. UP and CANCEL turn it back
            // on. The listener consumes every event and forwards it to emojoAnimView.
            final View.OnTouchListener listener = (v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        getViewPager(StoryView.this.getParent()).setCanScroll(false);
                        break;

                    case MotionEvent.ACTION_UP:
                        getViewPager(StoryView.this.getParent()).setCanScroll(true);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        getViewPager(StoryView.this.getParent()).setCanScroll(true);
                        break;

                }

                emojoAnimView.onTouch(event, (TextView) v, topAvatar, emojiRecycler);
                return true;
            };

            this.parent.setOnClickListener(v -> {
                showComment();
            });

            // An emoji finished in emojoAnimView is sent as a message to the snap's author, tagged
            // with the snap id.
            emojoAnimView.setOnActionListener((msg) -> {
                SendMessageParam param = new SendMessageParam();
                param.user = snapItem.getAuthor();
                param.snap_id = snapItem.getId();
                SendMessageManager.send(param,msg);
            });

            bottomShare.setOnClickListener(v->{
                Bundle bundle = new Bundle();
                bundle.putString("snap", JsonUtil.getInstance().toJson(snapItem));
                bundle.putString("story_id", adapter.getStoryId());

                ShareBottomFragment.create(bottomModelLayout,ShareOptions.shareOtherSnap(bundle));
            });

            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            emojiRecycler.setLayoutManager(manager);
            emojiRecycler.setFocusable(false);

            // Fades the reply field out once the emoji row is scrolled away from its start and
            // back in at offset 0. hide records the current state, so each direction starts its
            // 150 ms animation only once instead of on every scroll event.
            emojiRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean hide = false;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (emojiRecycler.computeHorizontalScrollOffset() == 0) {
                        if (hide) {
                            hide = false;
                            bottomCommentEdit.animate().alpha(1).setDuration(150).start();
                        }

                    } else {
                        if (!hide) {
                            hide = true;
                            bottomCommentEdit.animate().alpha(0).setDuration(150).start();
                        }

                    }
                }
            });
            // The application's emoji list is copied before inserting the "header" placeholder at
            // index 0, so the shared list is left unchanged.
            List<String> emojoList = new ArrayList<>(AlligatorApplication.getEmojoList());
            emojoList.add(0,"header");

            emojiRecycler.setAdapter(new MySimpleRecycleAdapter<String>(emojoList,R.layout.item_bottom_emoji) {
                @Override
                public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                    String emoji = getItem(position);

                    TextView v = (TextView) holder.itemView;

                    // Row views are recycled, so each branch resets width, text and both
                    // listeners. The 60 dp blank header opens the reply screen on tap; the 36 dp
                    // emoji rows use only the press-and-drag touch listener.
                    if("header".equals(emoji)){
                        v.getLayoutParams().width = STools.dip2px(60);
                        v.setLayoutParams(v.getLayoutParams());
                        v.setText("");
                        v.setOnTouchListener(null);
                        v.setOnClickListener(v1 -> {
                            showComment();
                        });
                    }else{
                        v.getLayoutParams().width = STools.dip2px(36);
                        v.setLayoutParams(v.getLayoutParams());
                        v.setText(emoji);
                        v.setOnTouchListener(listener);
                        v.setOnClickListener(null);
                    }
                }
            });
        }

        public void hide() {
            parent.setVisibility(GONE);
            snapItem = null;
        }

        public void show(Snap snap) {
            parent.setVisibility(VISIBLE);
            this.snapItem = snap;
            bottomCommentEdit.setHint("回复...");

            notifyData();
        }

        /**
         * Restores the unsent reply text that the hosting BaseLayoutActivity keeps under the snap
         * id, and clears the field otherwise, so text typed for one snap never appears on another.
         */
        public void notifyData(){
            if(getContext() instanceof BaseLayoutActivity){
                if(snapItem != null){
                    String tempMsg = (String) ((BaseLayoutActivity) getContext()).getTempData(snapItem.getId());
                    if(!TextUtils.isEmpty(tempMsg)){
                        bottomCommentEdit.setText(tempMsg);
                    }else{
                        bottomCommentEdit.setText("");
                    }
                }
            }
        }

        /**
         * Works only while the panel is visible, which is also when snapItem is set. It packs
         * author, snap id and current draft text as JSON into the reply activity's bundle and
         * fades controlView out before launching.
         */
        public void showComment(){
            if(parent.getVisibility() == VISIBLE){
                Intent intent = new Intent(getContext(), QuickReplayActivity.class);
                Bundle bundle = new Bundle();
                SendMessageParam param = new SendMessageParam();
                param.bindContext(getContext());
                param.user = snapItem.getAuthor();
                param.snap_id = snapItem.getId();
                param.tempMsg = bottomCommentEdit.getText().toString();
                bundle.putString("send_msg_param", JsonUtil.getInstance().toJson(param));
                intent.putExtra("bundle", bundle);
                intent.putExtra("full_screen",true);

                controlView.animate().alpha(0).setDuration(100).start();
                getContext().startActivity(intent);
            }

        }
    }

    /**
     * Bottom panel for the viewer's own snaps. ButterKnife fills its fields and click routing in
     * the constructor; show, together with checkUploadState, switches the layout between normal,
     * uploading and failed.
     */
    class BottomPanelAdapterByMe {
        @BindView(R.id.bottom_collection_images)
        CollectionCircleImageView collectionCircleImageView;
        @BindView(R.id.bottom_watch)
        TextView videoWatchTime;
        @BindView(R.id.bottom_again_take)
        View bottomAgainTake;
        @BindView(R.id.bottom_share)
        View bottomShare;
        @BindView(R.id.bottom_more)
        View bottomMore;
        @BindView(R.id.upload_progress)
        View uploadProgress;
        @BindView(R.id.upload_text)
        TextView uploadText;
        @BindView(R.id.publish_fail_container)
        View publishFailContainer;
        @BindView(R.id.fail_text)
        TextView fail_text;
        @BindView(R.id.publish_fail_more)
        View publishFailMore;
        @BindView(R.id.bottom_comment)
        TextView bottomComment;
        private final View parent;
        private Snap snapItem;

        BottomPanelAdapterByMe(View parent) {
            this.parent = parent;
            ButterKnife.bind(this, parent);
        }

        @OnClick({R.id.bottom_again_take, R.id.bottom_more, R.id.publish_fail_more, R.id.bottom_comment, R.id.bottom_watch_parent, R.id.publish_fail_container, R.id.bottom_share})
        public void onClick(View v){
            switch (v.getId()){
                // Retake opens the camera and, when the context is an Activity, finishes it, so
                // this story screen leaves the stack.
                case R.id.bottom_again_take:
                    Intent intent = new Intent(getContext(), CameraActivity.class);
                    getContext().startActivity(intent);

                    if(getContext() instanceof Activity){
                        ((Activity) getContext()).finish();
                    }
                    break;
                // Pauses playback while the bottom menu is open and resumes it from the menu's
                // cancel listener. Item 0 saves the snap and item 1 asks for delete confirmation;
                // the save label depends on whether the snap is an image.
                case R.id.bottom_more:
                    onPause();
                    BottomDialog.Builder builder = new BottomDialog.Builder(getContext());
                    builder.items(new CharSequence[]{snapItem.isImage() ?"保存图片" : "保存视频","删除"},
                                    new int[]{R.drawable.ic_save_local,R.drawable.ic_delete})
                            .itemClickListener((dialog, which)->{
                                switch (which){
                                    case 0:
                                        saveSnap();
                                        dialog.cancel();
                                        break;
                                    case 1:
                                        showDeleteDialog(dialog);
                                        break;
                                }
                            }).cancelListener((dialog)->{
                                onResume();
                            }).fullScreen().show();
                    break;
                // The failed-publish menu offers the same save and delete choices as bottom_more.
                case R.id.publish_fail_more:
                    onPause();
                    builder = new BottomDialog.Builder(getContext());
                    builder.items(new CharSequence[]{snapItem.isImage() ?"保存图片" : "保存视频","删除"},
                                    new int[]{R.drawable.ic_save_local,R.drawable.ic_delete})
                            .itemClickListener((dialog, which)->{
                                switch (which){
                                    case 0:
                                        saveSnap();
                                        dialog.cancel();
                                        break;
                                    case 1:
                                        showDeleteDialog(dialog);
                                        break;
                                }
                            }).cancelListener((dialog)->{
                                onResume();
                            }).fullScreen().show();
                    break;
                case R.id.bottom_comment:
                    Bundle bundle = new Bundle();
                    bundle.putString("snap",JsonUtil.getInstance().toJson(snapItem));
                    bottomModelLayout.startBottomFragment(SnapMessageBottomFragment.class,bundle);
                    break;
                case R.id.bottom_watch_parent:
                    bottomModelLayout.show();
                    break;
                // Retry is only meaningful for a snap still backed by a draft; other snaps ignore
                // the click.
                case R.id.publish_fail_container:
                    if(snapItem instanceof UploadingSnap){
                        PublishManager.instance().retry(((UploadingSnap) snapItem).draft);
                    }
                    break;
                // Pressing share sets the preference that hides the share tip from now on, then
                // opens the share sheet with the snap JSON and story id.
                case R.id.bottom_share:
                    Setting.getInstance().saveBoolean("IS_SHOWED_SHARE_TIPS", true);
                    share_tips.setVisibility(View.GONE);

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("snap", JsonUtil.getInstance().toJson(snapItem));
                    bundle1.putString("story_id", adapter.getStoryId());

                    ShareBottomFragment.create(bottomModelLayout,ShareOptions.shareSnap(bundle1));
                    break;
            }
        }
        /**
         * An UploadingSnap can be saved only in STATE_UPLOADING and STATE_SUCCESS, which
         * checkUploadState treats as publishing and done. In any other state a toast says the
         * export is still running.
         */
        void saveSnap(){
            if(snapItem instanceof UploadingSnap){
                switch (((UploadingSnap) snapItem).draft.uploadState){
                    case Draft.STATE_UPLOADING:
                    case Draft.STATE_SUCCESS:
                        FileManager.saveSnap((UploadingSnap) snapItem);
                        break;
                    default:
                        UIManager.showToast("正在导出中，不能保存");
                        break;
                }
            }else{
                FileManager.saveSnap(snapItem);
            }
        }
        /**
         * Both buttons close the confirmation and then cancel the underlying bottom menu. Only the
         * positive button removes the snap, through the story adapter.
         */
        private void showDeleteDialog(DialogInterface dialog) {
            String type;
            if(snapItem.isImage()){
                type = "照片";
            }else{
                type = "视频";
            }


            new AgDialog.Builder(getContext())
                    .title("删除" + type + "？")
                    .content("你将无法再看到这个" + type)
                    .setPositiveButton(Html.fromHtml("<font color='#ff0000'>删除</font>"), (innerDialog, which) -> {
                        adapter.removeSnap(snapItem);
                        innerDialog.dismiss();
                        dialog.cancel();
                    })
                    .setNegativeButton("取消", (innerDialog, which) -> {
                        innerDialog.dismiss();
                        dialog.cancel();
                    })
                    .setCancelable(true)
                    .show();
        }

        public void show(Snap snap) {
            this.snapItem = snap;
            parent.setVisibility(VISIBLE);

            if (snap instanceof UploadingSnap) {
                checkUploadState();
                // These rows are hidden after checkUploadState runs. They stay hidden for an
                // UploadingSnap even in STATE_SUCCESS, where showNormal made them visible.
                collectionCircleImageView.setVisibility(GONE);
                videoWatchTime.setVisibility(GONE);
                bottomComment.setVisibility(GONE);

            } else {
                // Normal layout first, then data: showNormal does not touch the comment count, so
                // the branch below alone decides its visibility.
                showNormal();
                collectionCircleImageView.setImages(snap.getViews());
                // With zero views the text is cleared rather than showing a zero count.
                if (snap.getViews_count() > 0) {
                    videoWatchTime.setText(snap.getViews_count() + " 人看过");
                } else {
                    videoWatchTime.setText("");
                }

                // The comment count row is shown only when there is at least one message; the
                // count is formatted by StringUtils.showNumber into the resource string.
                if (snap.getMessages_count() > 0) {
                    bottomComment.setVisibility(VISIBLE);
                    bottomComment.setText(String.format(ResUtils.getString(R.string.snap_message_count), StringUtils.showNumber(snap.getMessages_count())));

                } else {
                    bottomComment.setVisibility(GONE);
                }
            }
        }

        /**
         * Upload state to panel: STATE_PREPARE and STATE_PROCESS show exporting, STATE_UPLOADING
         * shows publishing, STATE_SUCCESS shows the normal layout, STATE_FAIL shows the error. Any
         * other value leaves the panel as it was. Non-uploading snaps are ignored.
         */
        void checkUploadState() {
            if (snapItem instanceof UploadingSnap) {
                switch (((UploadingSnap) snapItem).getUploadState()) {
                    case Draft.STATE_PREPARE:
                        uploadText.setText(ResUtils.getString(R.string.exporting));
                        showUploading();
                        break;
                    case Draft.STATE_PROCESS:
                        uploadText.setText(ResUtils.getString(R.string.exporting));
                        showUploading();
                        break;
                    case Draft.STATE_UPLOADING:
                        uploadText.setText(ResUtils.getString(R.string.publishing));
                        showUploading();
                        break;
                    case Draft.STATE_SUCCESS:
                        showNormal();
                        break;
                    case Draft.STATE_FAIL:
                        showError();
                        break;
                }
            }
        }

        /**
         * Unlike the other panel's hide, snapItem is kept, so checkUploadState can still act on it
         * while the panel is hidden.
         */
        public void hide() {
            parent.setVisibility(GONE);
        }

        /**
         * The normal layout shows viewers, watch time, share and more, and hides every upload
         * indicator.
         */
        private void showNormal() {
            this.collectionCircleImageView.setVisibility(View.VISIBLE);
            this.videoWatchTime.setVisibility(View.VISIBLE);
            this.bottomShare.setVisibility(View.VISIBLE);
            this.bottomMore.setVisibility(View.VISIBLE);
            this.uploadProgress.setVisibility(View.GONE);
            this.publishFailContainer.setVisibility(View.GONE);
            this.uploadText.setVisibility(View.GONE);
        }

        /**
         * The failure text is taken from the draft's errorMsg; this layout is reached only through
         * checkUploadState, so snapItem is an UploadingSnap here.
         */
        private void showError() {
            this.publishFailContainer.setVisibility(View.VISIBLE);
            this.collectionCircleImageView.setVisibility(View.GONE);
            this.videoWatchTime.setVisibility(View.GONE);
            this.bottomShare.setVisibility(View.GONE);
            this.bottomMore.setVisibility(View.GONE);
            this.uploadText.setVisibility(View.GONE);
            this.uploadProgress.setVisibility(View.GONE);

            if (snapItem instanceof UploadingSnap) {
                this.fail_text.setText(((UploadingSnap) snapItem).draft.errorMsg);
            }
        }

        /**
         * More stays visible during export and upload, so the snap can still be saved or deleted
         * through saveSnap's state rules.
         */
        private void showUploading() {
            this.publishFailContainer.setVisibility(View.GONE);
            this.collectionCircleImageView.setVisibility(View.GONE);
            this.videoWatchTime.setVisibility(View.GONE);
            this.bottomShare.setVisibility(View.GONE);
            this.bottomMore.setVisibility(View.VISIBLE);
            this.uploadProgress.setVisibility(View.VISIBLE);
            this.uploadText.setVisibility(View.VISIBLE);
        }
    }

    private View tapLeftMask;
    private View headerMask;
    private View bottomMask;

    private View topHashTagTouch;
    private View topMusicTagTouch;
    private View bottomPanel;
    private TextView topName, topTime;
    private View headerPanel;
    private StoriesProgress storiesProgress;

    @Override
    protected void initView() {
        tapLeftMask = findViewById(R.id.tap_left_mask);
        // The left tap mask covers 20% of the screen width, for example 216 px on a 1080 px wide
        // screen. It stays hidden until onTapLeftDown.
        tapLeftMask.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth() * 0.2F);
        tapLeftMask.setLayoutParams(tapLeftMask.getLayoutParams());
        tapLeftMask.setVisibility(GONE);

        headerMask = findViewById(R.id.top_mask);
        top_view = findViewById(R.id.top_view);

        bottomMask = findViewById(R.id.bottom_mask);
        headerPanel = findViewById(R.id.top_panel);
        storiesProgress = findViewById(R.id.storiesProgress);
        topAvatar = findViewById(R.id.top_avatar);
        topName = findViewById(R.id.top_name);
        topTime = findViewById(R.id.top_time);

        closeBtn = findViewById(R.id.top_close);
        followBtn = findViewById(R.id.top_follow);
        tagPlace = findViewById(R.id.tag_place);
        topHashTag = findViewById(R.id.top_hash_tag);
        topMusicTag = findViewById(R.id.top_music_tag);

        topHashTagTouch = findViewById(R.id.hash_tag_touch);

        emojoAnimView = findViewById(R.id.emojo_anim_view);

        // Touches on the touch area that fall inside this rectangle, in the touch view's own
        // coordinates, are passed on to the tag text, which makes the tag easier to hit than its
        // text bounds.
        topHashTagTouch.setTouchDelegate(new TouchDelegate(new Rect(0, 0, 1080, 1920), topHashTag));
        topMusicTagTouch = findViewById(R.id.music_tag_touch);
        topMusicTagTouch.setTouchDelegate(new TouchDelegate(new Rect(0, 0, 1080, 1920), topMusicTag));

        share_tips = findViewById(R.id.share_tips);
        snap_text_desc = findViewById(R.id.snap_text_desc);

        bottomPanel = findViewById(R.id.bottom_panel_container);
        // Both panels are created and then hidden here; onSnapLoaderChange shows the right one
        // once a snap is available.
        bottomPanelAdapterByMe = new BottomPanelAdapterByMe(findViewById(R.id.bottom_panel_me));
        bottomPanelAdapterByOther = new BottomPanelAdapterByOther(findViewById(R.id.bottom_panel_other));

        bottomPanelAdapterByMe.hide();
        bottomPanelAdapterByOther.hide();

        initListener();

        // The header is moved down by the host's notch size, so it is not covered by a display
        // cutout.
        if(getContext() instanceof BaseLayoutActivity){
            int notch  = ((BaseLayoutActivity) getContext()).getNotchSize();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) top_view.getLayoutParams();
            layoutParams.topMargin = notch;
            top_view.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void resetStoryView() {
        super.resetStoryView();
        storiesProgress.stop();
    }

    private void initListener() {
        closeBtn.setOnClickListener((v) -> {
            startFinish();
        });

        // The hashtag can be INVISIBLE rather than GONE, so the guard stops clicks from opening
        // the hashtag fragment when there is no tag.
        topHashTag.setOnClickListener((v) -> {
            if (topHashTag.getVisibility() != VISIBLE) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("snap", JsonUtil.getInstance().toJson(snapLoader.getSnap()));
            bottomModelLayout.startBottomFragment(HashTagMangerBottomFragment.class, bundle);
        });

        topMusicTag.setOnClickListener((v) -> {
            // Relies on the Source that onSnapLoaderChange stored in the tag; the row is only
            // visible when a bgm source exists.
            Source source = (Source) topMusicTag.getTag();
            Intent intent = new Intent(getContext(), CommonDetailActivity.class);
            intent.putExtra("id", source.getId());

            getContext().startActivity(intent);
        });

        snap_text_desc.setOnClickListener(v->{
            showDescModelView();
        });
    }

    /**
     * Returns without action before any snap is loaded.
     */
    private void showDescModelView() {
        if(snapLoader == null || snapLoader.getSnap() == null){
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("text",snapLoader.getSnap().getCaption());
        bottomModelLayout.startBottomFragment(SnapDescBottomFragment.class,bundle);
    }

    /**
     * Clears header content and hides the follow button and tags while the next snap loads, so the
     * previous snap's details are not shown on it.
     */
    @Override
    protected void snapDataLoading() {
        super.snapDataLoading();

        storiesProgress.setCurrentSnap(getCurrentSnapIndex());
        topAvatar.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_place_holder));
        topName.setText("");
        topTime.setText("");
        followBtn.setVisibility(GONE);
        topHashTag.setVisibility(GONE);
        topMusicTag.setVisibility(GONE);
    }

    @Override
    protected void initProgress(long mediaDuration) {
        storiesProgress.init(getMediaDuration());
    }

    @Override
    protected void startProgress() {
        storiesProgress.start();
    }

    @Override
    protected void stopProgress() {
        storiesProgress.stop();
    }

    @Override
    public boolean switchPreSnap() {
        return adapter.requestPreSnap();
    }

    @Override
    public boolean switchNextSnap() {
        return adapter.requestNextSnap();
    }


    @Override
    public boolean hasPreSnap() {
        return adapter.hasPreSnap();
    }

    @Override
    public boolean needIntercept() {
        return needIntercept;
    }

    /**
     * Exit animation. An image snap reuses the cover drawable; otherwise a screenshot of the media
     * is used, falling back to the cover when none is returned. The "media" entry here is the
     * enclosing pager rather than the media view used on entry. Without an AnimCallBack host, a
     * BaseLayoutActivity host is simply finished.
     */
    @Override
    public void startFinish() {
        //结束动画
        if(getContext() instanceof ActivityAnimUtils.AnimCallBack){
            ActivityAnimUtils.AnimCallBack callBack = (ActivityAnimUtils.AnimCallBack) getContext();

            Map<String,View> map = new HashMap<>();
            map.put("avatar",topAvatar);
            map.put("name",topName);

            // With no snapLoader, the screenshot branch is taken.
            if(snapLoader != null && snapLoader.getSnap().isImage()){
                backGroundImageView.setImageDrawable(coverView().getDrawable());
            }else{
                Bitmap bitmap = mediaController.doScreenShot();
                if(bitmap != null){
                    backGroundImageView.setImageDrawable(new BitmapDrawable(bitmap));
                }else{
                    backGroundImageView.setImageDrawable(coverView().getDrawable());
                }
            }

            map.put("cover",backGroundImageView);
            map.put("media",getViewPager(getParent()));
            map.put("time",topTime);
            map.put("musictag",topMusicTag);
            map.put("hashtag",topHashTag);
            map.put("closeBtn",closeBtn);
            map.put("bottompannel",bottomPanel);
            map.put("storiesProgress",storiesProgress);
            map.put("headerMask",headerMask);
            map.put("bottomMask",bottomMask);

            callBack.endShareElementAnim(map,getCurrentSnapIndex());
        }else if(getContext() instanceof BaseLayoutActivity){
            ((BaseLayoutActivity)getContext()).finish();
        }
    }

    public boolean hasNextSnap() {
        return adapter.hasNextSnap();
    }

    @Override
    public void onLongPressStart() {
        // A long press fades the masks, header, bottom panel and progress bar out over 200 ms, and
        // onLongPressCancel fades them back.
        headerMask.animate().alpha(0).setDuration(200).start();
        bottomMask.animate().alpha(0).setDuration(200).start();
        headerPanel.animate().alpha(0).setDuration(200).start();
        bottomPanel.animate().alpha(0).setDuration(200).start();
        storiesProgress.animate().alpha(0).setDuration(200).start();
    }

    @Override
    public void onLongPressCancel() {
        headerMask.animate().alpha(1).setDuration(200).start();
        bottomMask.animate().alpha(1).setDuration(200).start();
        headerPanel.animate().alpha(1).setDuration(200).start();
        bottomPanel.animate().alpha(1).setDuration(200).start();
        storiesProgress.animate().alpha(1).setDuration(200).start();
    }

    @Override
    public void release() {
        super.release();
        storiesProgress.stop();

    }

    @Override
    public void pullUpGesture() {
        // Opens the reply screen from a pull-up gesture; showComment checks the other-user panel's
        // visibility, so nothing opens for an own snap.
        bottomPanelAdapterByOther.showComment();
    }

    @Override
    public void onSnapUploading() {
        // All three upload callbacks re-read the draft state through checkUploadState, which
        // chooses the matching layout.
        bottomPanelAdapterByMe.checkUploadState();
    }

    @Override
    public void onSnapUploadFail() {
        bottomPanelAdapterByMe.checkUploadState();
    }

    @Override
    public void onSnapUploadSuccess() {
        bottomPanelAdapterByMe.checkUploadState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_stories;
    }
}
