/*
 * A bottom panel for choosing background music, with three tabs (new, hot, collected), each a
 * BgmItemFragment hosted in a ViewPager. A track reaches the caller through onBottomRequest as a
 * BgmWrap, by one of two paths. The first is picking a local audio file with the system content
 * picker, whose duration is read with MediaExtractor. The second is a UseBgmEvent posted on
 * EventBus, which downloads the track behind a progress dialog. Events are registered in
 * onLazyLoad and unregistered in onDestroy, which also stops AudioPlayerServices.
 */
package com.norvotro.alligator.edit.music;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.events.Events;
import com.norvotro.core.mvvm.BaseActivity;
import com.norvotro.alligator.framework.base.BaseVPTabFragment;
import com.norvotro.alligator.services.AudioPlayerServices;
import com.norvotro.alligator.utils.MediaUtils;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;
import com.norvotro.resdownloadv3.AgDownloadManager;
import com.norvotro.resdownloadv3.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BgmBottomFragment extends BaseModelViewFragment {

    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    private List<BaseVPTabFragment> tabFragments = new ArrayList<>();
    /**
     * TAB_TYPE and TAB_TITLE are parallel arrays: index i gives both a tab's fragment type and its
     * title, so they must keep the same length and order.
     */
    private static int[] TAB_TYPE = new int[]{BgmItemFragment.TYPE_NEW, BgmItemFragment.TYPE_HOT, BgmItemFragment.TYPE_SAVE};
    /**
     * Titles are resolved once, when the class loads.
     */
    private static String[] TAB_TITLE = new String[]{
            ResUtils.getString(R.string.recent_new),
            ResUtils.getString(R.string.hot),
            ResUtils.getString(R.string.collection)
    };

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment_bgm, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onLazyLoad(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(root, savedInstanceState);
        // Registering here means UseBgmEvent is received only after the panel has lazily loaded.
        EventBus.getDefault().register(this);
        for (int i = 0; i < TAB_TYPE.length; i++) {
            // tabFragments is appended to and never cleared here, so this expects to run once per
            // fragment instance.
            tabFragments.add(BgmItemFragment.newInstance(TAB_TYPE[i]));
        }
        // A limit of 4 exceeds the three tabs, so every tab fragment stays alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new BgmPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

    }

    @OnClick({R.id.add_bgm_from_local})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_bgm_from_local:
                // The picker opens only when the panel is hosted by a BaseActivity.
                if (getContext() instanceof BaseActivity) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, REQUEST_AUDIO_CODE);

                }
                break;
        }
    }

    private static final int REQUEST_AUDIO_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUDIO_CODE && data != null) {


            // The returned content URI is turned into a file path, and an empty path ends handling
            // silently.
            String path = MediaUtils.uriToFilePath(getContext(), data.getData());
            if (!TextUtils.isEmpty(path)) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(path);
                    // Reads the duration from track 0. MediaFormat.KEY_DURATION is in
                    // microseconds, so dividing by 1000 yields milliseconds: 185000000 becomes
                    // 185000. That value is passed as both duration arguments, and the path is
                    // passed twice.
                    MediaFormat format = extractor.getTrackFormat(0);
                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                    // finish and onBottomRequest run only when reading succeeds. An IOException
                    // from setDataSource leaves the panel open.
                    finish();
                    onBottomRequest(this, null, BgmWrap.create(path, path, duration / 1000, duration / 1000));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The extractor is released on both the success and failure paths.
                    extractor.release();
                }
            }


        }
    }

    @Override
    protected void onBottomScrollOffset(float percent) {
        offsetBottomPanel(percent);
    }

    /**
     * Moves the tab bar with the panel. For percent >= 0, its top margin is the default position
     * (default height minus tab height minus 16dp) plus the extra panel height scaled by percent.
     * For example, with default 600, view 1000, tab 100, 16dp = 48px and percent 0.5: 600 - 100 -
     * 48 + 200 = 652. A negative percent pins the bar at the default position.
     */
    private void offsetBottomPanel(float percent) {
        if (percent >= 0) {
            int diffHeight = getView().getHeight() - getDefaultHeight();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            lp.topMargin = (int) (getDefaultHeight() - tabLayout.getHeight() - STools.dip2px(16) + diffHeight * percent);
            tabLayout.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabLayout.getLayoutParams();
            lp.topMargin = getDefaultHeight() - tabLayout.getHeight() - STools.dip2px(16);
            tabLayout.setLayoutParams(lp);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(final Events.UseBgmEvent event) {
        // A new dialog is built for each event and is dismissed on completion or error.
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在处理");
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        AgDownloadManager.download(event.bgm.getRes_url()).listener(new OnDownloadListener() {

            @Override
            public void onDownloadCompletion(File file) {
                finish();
                mProgressDialog.dismiss();
                // The wrap carries the event's Bgm, the downloaded file's absolute path (twice)
                // and the track's duration_ms (twice).
                BgmWrap wrap = BgmWrap.create(event.bgm, file.getAbsolutePath(), file.getAbsolutePath(), event.bgm.getDuration_ms(), event.bgm.getDuration_ms());
                onBottomRequest(BgmBottomFragment.this, null, wrap);
            }

            @Override
            public void onProgress(float progress) {
                // Progress arrives as a 0..1 fraction and is scaled to the dialog's 0..100 range.
                mProgressDialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onError(Throwable e) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onDownloadCancel() {

            }
        }).build().start();
    }

    /**
     * Serves the prebuilt tabFragments list instead of creating fragments, and takes titles from
     * TAB_TITLE at the same index.
     */
    private class BgmPagerAdapter extends FragmentPagerAdapter {

        BgmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLE[position];
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the preview player, which BgmItemAdapter starts when a play button is tapped.
        Intent intent = new Intent(getContext(), AudioPlayerServices.class);
        getContext().stopService(intent);
    }
}
