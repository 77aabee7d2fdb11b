/*
 * Drives the background-music detail screen. It binds the header views, reads the track id and
 * sort from the launching intent, asks BgmDetailViewModel for the track, and fills the header once
 * that load succeeds. Clicks are ignored until the load has stored bgm. The avatar toggles
 * playback through AudioPlayerServices, the collect button flips its state at once and sends it to
 * the server, and the more button opens a share dialog. The hosting activity calls init first; the
 * timeline loads then reuse the id fixed there.
 */
package com.norvotro.alligator.ui.common;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.core.mvvm.BaseActivity;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.services.AudioPlayerServices;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.ui.share.ShareActivity;
import com.norvotro.alligator.ui.share.ShareOptions;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.FollowButton;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

public class BgmDetailTypeDelegate implements DetailTypeDelegate , ViewInvalidateSection<Resource<Bgm>> {

    BgmDetailViewModel viewModel;

    @BindView(R.id.header_avatar)
    ImageView headerAvatar;
    @BindView(R.id.header_play)
    ImageView headerPlay;
    @BindView(R.id.toolbar_avatar)
    ImageView toolbarAvatar;
    @BindView(R.id.header_name)
    TextView headerName;
    @BindView(R.id.header_follow)
    FrameLayout headerFollow;
    @BindView(R.id.header_follow_text)
    TextView headerFollowText;
    @BindView(R.id.toolbar_follow)
    FollowButton toolbarFollow;
    @BindView(R.id.loading_progress)
    View loadingView;
    @BindView(R.id.header_desc)
    TextView headerDesc;
    @BindView(R.id.btn_more)
    View btnMore;
    /**
     * Records whether a play request was the last one sent, so each avatar tap alternates between
     * play and stop; onPause resets it to false.
     */
    private boolean isPlaying;
    private Bgm bgm;
    private BaseActivity activity;
    /**
     * The track id, taken from the intent extra or the data URI; the detail request and both
     * timeline requests use it.
     */
    String id;
    /**
     * The raw sort extra, read only by getDefaultIndex.
     */
    private String sort;

    @Override
    public void init(BaseActivity activity, View rootView) {
        // Binding must come first because the next line already touches btnMore.
        ButterKnife.bind(this, rootView);
        this.activity = activity;
        btnMore.setVisibility(View.VISIBLE);

        Intent intent = activity.getIntent();
        id = intent.getStringExtra("id");
        sort = intent.getStringExtra("sort");
        // The share link (https://share.example/bgm/<id>) names the track by its last segment
        if (intent.getData() != null) {
            id = intent.getData().getLastPathSegment();
        }

        viewModel = ViewModelProviders.of(activity).get(BgmDetailViewModel.class);
        // The result arrives through invalidate, which acts only on SUCCESS.
        activity.task(viewModel.loadBgmDetail(id), this);
    }

    @Override
    public void onDestroy() {

    }

    @OnClick({R.id.header_avatar, R.id.header_follow, R.id.btn_more})
    public void onClick(View view) {
        // Until the detail load succeeds there is no track to play, collect or share, so every
        // click is dropped.
        if (bgm == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.header_avatar:
                // Sends "play" with the track's resource URL, or "stop" if play was last sent, and
                // swaps the overlay icon to match.
                if (!isPlaying) {
                    Intent intent1 = new Intent(activity, AudioPlayerServices.class);
                    intent1.setAction("play");
                    intent1.putExtra("music_path", bgm.getRes_url());
                    activity.startService(intent1);
                    isPlaying = true;
                    headerPlay.setImageDrawable(ResUtils.getDrawableV2(R.drawable.ic_media_pause,Color.WHITE));
                } else {
                    Intent intent = new Intent(activity, AudioPlayerServices.class);
                    intent.setAction("stop");
                    activity.startService(intent);
                    headerPlay.setImageResource(R.drawable.ic_play);
                    isPlaying = false;
                }
                break;
            case R.id.header_follow:
                // The UI shows the new collected state before the request returns;
                // collectedInvalidate flips it back if the request ends in ERROR.
                bgm.setIs_collected(!bgm.isIs_collected());
                headerFollow.setSelected(bgm.isIs_collected());
                headerFollowText.setText(ResUtils.getString(bgm.isIs_collected() ? R.string.collectioned : R.string.collection));
                activity.task(viewModel.collect(bgm.getId(), bgm.isIs_collected()), collectedInvalidate);
                break;
            case R.id.btn_more:
                showDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Playback stops whenever the screen pauses, and the icon and flag are reset so the next
        // tap plays again.
        Intent intent1 = new Intent(activity, AudioPlayerServices.class);
        intent1.setAction("stop");
        activity.startService(intent1);
        headerPlay.setImageResource(R.drawable.ic_play);
        isPlaying = false;
    }

    private void showDialog() {
        // The owner of the track and other users get different menu string arrays; only positions
        // 0 and 1 act in either case.
        boolean myCreated = AccountStore.currentAccountId().equals(bgm.getUser_id());
        SparseIntArray colorMap = new SparseIntArray();
        if (myCreated) {
            colorMap.put(4, Color.RED);
        }
        String[] items = ResUtils.getStringArray(myCreated ? R.array.dialog_bgm_me : R.array.dialog_bgm_other);
        new BottomDialog.Builder(activity)
                .items(items)
                .itemClickListener((dialog, which) -> {
                    // Position 0 serialises the track to JSON for the share screen and position 1
                    // copies its share link; any other position only dismisses the dialog.
                    switch (which) {
                        case 0:
                            Bundle bundle = new Bundle();
                            bundle.putString("bgm", JsonUtil.getInstance().toJson(bgm));
                            ShareActivity.create(activity, ShareOptions.shareBgm(bundle));
                            break;
                        case 1:
                            CommonUtils.copyToClipboard(ShareUtils.getBgmShareLink(bgm));
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Storing the track here is what lets clicks work; the method also hides the progress view and
     * loads the avatar, circle-cropped, into both the header and the toolbar.
     */
    private void initBgmView(Bgm bgm) {
        this.bgm = bgm;
        // Keeps the toolbar follow button invisible; CommonDetailActivity fades it in only when
        // the app bar is fully collapsed.
        toolbarFollow.setAlpha(0);
        headerName.setText(bgm.getName());
        headerDesc.setText(bgm.getBio());
        loadingView.setVisibility(View.GONE);
        Glide.with(activity).load(bgm.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(toolbarAvatar);
        Glide.with(activity).load(bgm.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(headerAvatar);
        headerFollow.setSelected(bgm.isIs_collected());
        headerFollowText.setText(ResUtils.getString(bgm.isIs_collected() ? R.string.collectioned : R.string.collection));
    }


    @Override
    public void invalidate(Resource<Bgm> resource) {
        // Any status other than SUCCESS leaves the progress view showing.
        switch (resource.status) {

            case SUCCESS:
                initBgmView(resource.data);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadTimeNew(boolean mostHot, ViewInvalidateSectionV2<Resource<List<Snap>>> invalidateSection) {
        // Both timeline loads pass the id set in init; mostHot chooses which of the view model's
        // two pagination cursors is used.
        activity.task(viewModel.loadBgmTlNew(mostHot,id), invalidateSection);
    }

    @Override
    public void loadTimeMore(boolean mostHot, ViewInvalidateSectionV2<Resource<List<Snap>>> invalidateSection) {
        activity.task(viewModel.loadBgmTlMore(mostHot,id), invalidateSection);
    }

    @Override
    public int getDefaultIndex() {
        // Example: sort "hot" gives 1, the hot tab; null, empty or any other value gives 0, the
        // recent tab.
        if (!TextUtils.isEmpty(sort)) {
            if ("hot".equals(sort)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Receives the outcome of the collect request; only ERROR is handled.
     */
    private final ViewInvalidateSection<Resource<Object>> collectedInvalidate = resource -> {
        switch (resource.status) {
            case ERROR:
                // The request failed: undo the toggle applied on click
                bgm.setIs_collected(!bgm.isIs_collected());
                headerFollow.setSelected(bgm.isIs_collected());
                headerFollowText.setText(ResUtils.getString(bgm.isIs_collected() ? R.string.collectioned : R.string.collection));
                break;
            default:
                break;
        }

    };
}
