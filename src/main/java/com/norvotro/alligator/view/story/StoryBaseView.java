/*
 * Base page of the story viewer: a layered FrameLayout that shows one snap at a time from the
 * StoryAdapter it obtains in build(), leaving controls and progress UI to subclasses. From bottom
 * to top it stacks a background image, the image and video media views, a cover, a loading
 * indicator, the subclass's control layout and a bottom sheet. The adapter publishes the current
 * SnapLoader through LiveData observed with this view as lifecycle owner; each new loader swaps in
 * the matching media view as mediaController and starts loading, and the loader reports back
 * through the SnapLoaderStateObserver callbacks. setFront, start, onPause and onResume drive
 * playback as the page comes to or leaves the front, or as the bottom sheet opens and closes.
 */
package com.norvotro.alligator.view.story;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.story.image.StorySnapImageView;
import com.norvotro.alligator.framework.story.listener.MediaController;
import com.norvotro.alligator.framework.story.listener.ViewController;
import com.norvotro.alligator.framework.story.video.IjkVideoView;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;

/**
 * story基本控制类，抽取为抽象类，控制基本UI搭建，其他交给子类处理
 */
public abstract class StoryBaseView extends FrameLayout implements SnapLoaderStateObserver, LifecycleOwner {
    /**
     * Placeholder controller shared by all instances; mediaController is reset to it before each
     * snap change and stays on it for snaps that are neither video nor image.
     */
    private static final MediaController defaultMediaController = new DefaultMediaController();
    protected StoryAdapter adapter;
    protected SnapLoader snapLoader;
    protected MediaController mediaController = defaultMediaController;
    /**
     * Set by onPause and cleared by start or onResume; onResume does nothing unless it is set.
     */
    private boolean isStop = false;
    //媒体视图的状态回调
    private ViewController viewController = new ViewController() {
        @Override
        public void showLoadingView() {
            StoryBaseView.this.showLoading(true, true);
        }

        // Marks the snap as read on the first frame after a (re)start.
        @Override
        public void showNormalView(boolean firstShow) {
            StoryBaseView.this.showLoading(false, true);
            if (firstShow) {
                adapter.readState();
            }
            coverView.hideCover();
        }

        @Override
        public void showPauseView() {

        }

        @Override
        public void initProgress(long max) {
            StoryBaseView.this.initProgress(max);
        }

        @Override
        public void startProgress() {
            StoryBaseView.this.startProgress();
        }

        @Override
        public void pauseProgress() {
            StoryBaseView.this.stopProgress();
        }

        @Override
        public void showCompletedView() {
            // Completion replays the current snap through the controller instead of moving to the
            // next one.
            mediaController.replay();
        }

        @Override
        public void showErrorView() {

        }

        @Override
        public void hideLoadingView() {
            StoryBaseView.this.showLoading(false, true);
        }

        @Override
        public void showRePlay() {
            StoryBaseView.this.initProgress(mediaController.getDuration());
            StoryBaseView.this.startProgress();
        }
    };
    protected BottomModelLayout bottomModelLayout;
    private View mediaView;

    private IjkVideoView videoView;
    private StorySnapImageView imageView;
    private StoryCoverView coverView;
    private View loadingView;

    public StoryBaseView(@NonNull Context context) {
        this(context, null);
    }

    public StoryBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initLayout runs before the clip settings because it creates the image, video and cover views
     * they configure.
     */
    public StoryBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
        initLayout();
        setClipChildren(false);
        setClipToPadding(false);
        imageView.setClipToOutline(true);
        videoView.setClipChildren(true);
        videoView.setClipToPadding(true);
        videoView.setClipToOutline(true);
        coverView.setClipToOutline(true);
    }

    /**
     * Children are added in drawing order: media views go in at index 0 beneath everything, then
     * cover, loading view, the subclass's control layout and the bottom sheet on top.
     */
    private void initLayout() {
        initMediaView();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        coverView = new StoryCoverView(getContext());
        addView(coverView, params);
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.story_loading, null);
        addView(loadingView, params);

        controlView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);

        addView(controlView);

        bottomModelLayout = new BottomModelLayout(getContext());
        bottomModelLayout.addBottomModelStateCallback(new BottomModelLayout.BottomModelStateCallback() {
            private boolean isShowing = false;

            @Override
            public void onOffset(float slideOffset) {
                // For offsets of 0 or below the control layer's alpha is the negated offset: -1
                // gives 1, -0.5 gives 0.5 and 0 hides the controls.
                if (slideOffset <= 0f) {
                    if (slideOffset == -1f) {
                        controlView.setAlpha(1f);
                    }
                    controlView.setAlpha(-slideOffset);
                }
            }

            @Override
            public void onStateChange(int newState) {
                // A hidden sheet resumes playback and unlocks paging; other states pause playback
                // and lock the ancestor pager while isShowing is false.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    StoryBaseView.this.onResume();
                    getViewPager(getParent()).setCanScroll(true);
                    return;
                }
                if (!isShowing) {
                    StoryBaseView.this.onPause();
                    getViewPager(getParent()).setCanScroll(false);
                }
            }
        });
        addView(bottomModelLayout, params);
        initView();
    }

    /**
     * Each view is inserted at index 0, so the background image added last ends up lowest, under
     * the image view, which lies under the video view.
     */
    private void initMediaView() {
        videoView = new IjkVideoView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        addView(videoView, 0, params);
        imageView = new StorySnapImageView(getContext());
        addView(imageView, 0, params);
        backGroundImageView = new ImageView(getContext());
        backGroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backGroundImageView, 0, params);
    }

    protected View controlView;

    protected ImageView backGroundImageView;

    //初始化视图
    protected abstract void initView();

    //获取控制视图
    protected abstract int getLayoutId();

    /**
     * The adapter comes from the activity-scoped StoryManager, so the context must be a
     * FragmentActivity. Observers are bound to this view's lifecycle and receive values only once
     * onAttachedToWindow moves it to STARTED; notifyDataChange then publishes the current state.
     * build must run before the view is detached, since onDetachedFromWindow calls
     * adapter.detach().
     */
    public void build(int startPosition) {
        adapter = ViewModelProviders.of(((FragmentActivity) getContext()))
                .get(StoryManager.class)
                .requestStoryAdapter(startPosition);

        adapter.attach();
        adapter.snapSizeUpdate.observe(this, story -> onSnapSizeChange(story.getSnaps_count()));
        adapter.snapChange.observe(this, this::changeSnapLoader);
        adapter.notifyDataChange();

    }

    /**
     * Unregisters from the old loader and releases its controller, then falls back to the
     * placeholder until changeMediaView picks a real one.
     */
    private void changeSnapLoader(SnapLoader snapLoader) {
        if (this.snapLoader != null)
            this.snapLoader.unregister(this);

        if (mediaController != null) {
            mediaController.release();
        }
        mediaController = defaultMediaController;
        this.snapLoader = snapLoader;
        // A null loader means the current snap lies outside the loaded snaps, so media views are
        // hidden and the loading indicator shown.
        if (snapLoader == null) {
            snapDataLoading();
            return;
        }
        // An uploading snap shows its local cover bitmap; others use a cover task from the
        // adapter.
        if (snapLoader.getSnap() instanceof UploadingSnap) {
            //为上传中的story设置封面
            coverView.displayCover(((UploadingSnap) snapLoader.getSnap()).coverBitmap);
        } else {
            //其他情况，加载网络封面
            coverView.displayCover(adapter.requestCover(snapLoader.getSnap()));
        }
        // Loading is hidden instantly and progress reset to 0 so the previous snap's state does
        // not show while the new one loads.
        showLoading(false, false);
        initProgress(0L);
        changeMediaView(snapLoader.getSnap());

        // Registering before load() lets the load callbacks reach this view.
        this.snapLoader.register(this);
        this.snapLoader.loadThumb(adapter);
        this.snapLoader.load();
        onSnapLoaderChange(snapLoader);
    }

    protected void snapDataLoading() {
        videoView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        coverView.hideCover();
        showLoading(true, true);
    }

    protected int getCurrentSnapIndex() {
        return adapter.getCurrentIndex();
    }

    protected abstract void onSnapSizeChange(int size);

    //切换请的snap时
    protected abstract void onSnapLoaderChange(SnapLoader snapLoader);

    //初始化进度条UI等
    protected abstract void initProgress(long max);

    //开始进度条UI动画
    protected abstract void startProgress();

    //停止进度条UI动画
    protected abstract void stopProgress();

    /**
     * Both views are reset first; a snap that is neither video nor image keeps the placeholder
     * controller, the previous mediaView and the previous visibilities.
     */
    private void changeMediaView(Snap snap) {
        videoView.reset();
        imageView.reset();
        if (snap.isVideo()) {
            imageView.setViewController(null);
            videoView.setViewController(viewController);
            mediaController = videoView;
            mediaView = videoView;
            videoView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
        } else if (snap.isImage()) {
            videoView.setViewController(null);
            imageView.setViewController(viewController);
            mediaController = imageView;
            mediaView = imageView;
            imageView.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
        }
    }

    public View getMediaView() {
        return mediaView;
    }

    public ImageView coverView() {
        return coverView;
    }

    private boolean front;

    public void setFront(boolean front) {
        this.front = front;
        if (front) {
            // Start is delayed 150 ms and skipped if the page left the front meanwhile, so pages
            // swiped past quickly do not start playback.
            postDelayed(() -> {
                if (this.front) {
                    start();
                }
            }, 150);
            return;
        }

        resetStoryView();

    }

    @CallSuper
    protected void resetStoryView() {
        videoView.reset();
        mediaController.release();
        if(snapLoader == null)
            return;

        if (snapLoader.getSnap() instanceof UploadingSnap) {
            coverView.displayCover(((UploadingSnap) snapLoader.getSnap()).coverBitmap);
        } else {
            coverView.displayCover(adapter.requestCover(snapLoader.getSnap()));
        }

    }


    private void autoNext() {
        // At the last snap of the story it asks the enclosing pager, if any, to move to the next
        // page.
        if (!adapter.requestNextSnap()) {
            StoryControlViewPager viewPager = getViewPager(this);
            if (viewPager != null)
                viewPager.onNext();
        }
    }

    /**
     * Showing fades in over 100 ms after a 150 ms delay, so loads shorter than the delay do not
     * show the indicator; the animator is kept in the view tag so a later hide can cancel the
     * pending fade-in.
     */
    protected void showLoading(boolean loading, boolean animation) {
        if (loading) {
            ViewPropertyAnimator animator = loadingView
                    .animate()
                    .alpha(1f)
                    .setDuration(100)
                    .setStartDelay(150);

            loadingView.setTag(animator);
            animator.start();
        } else {
            if (loadingView.getTag() instanceof ViewPropertyAnimator) {
                ((ViewPropertyAnimator) loadingView.getTag()).cancel();
            }
            loadingView.setTag(null);
            if (animation) {
                loadingView.animate()
                        .alpha(0f)
                        .setDuration(100)
                        .start();
            } else {
                loadingView.setAlpha(0f);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes the LiveData observers added in build() active.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroying this lifecycle removes the LiveData observers added in build().
        adapter.detach();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);


    }

    @CallSuper
    public void start() {
        isStop = false;
        if (snapLoader == null) {
            adapter.notifyDataChange();
        } else {
            mediaController.start();
        }
    }


    /**
     * Acts only after onPause and while the bottom sheet is closed; controls faded out by the
     * sheet fade back in over 100 ms.
     */
    public void onResume() {
        if (!isStop)
            return;
        if (bottomModelLayout.isShow())
            return;

        isStop = false;
        if (snapLoader == null) {
            adapter.notifyDataChange();
        } else {
            mediaController.resume();
        }
        if (controlView.getAlpha() == 0f) {
            controlView.animate()
                    .alpha(1f)
                    .setDuration(100)
                    .start();
        }
    }

    public boolean isShowBottom() {
        return bottomModelLayout.isShow();
    }

    public void onScroll(float dy) {
        // Only snaps whose isMe() is true drive the bottom sheet, and the drag distance is negated
        // before being passed on.
        if ((snapLoader == null || snapLoader.getSnap() == null || !snapLoader.getSnap().isMe())) {
            return;
        }
        bottomModelLayout.scroll(-dy);
    }

    public void onStopScroll() {
        bottomModelLayout.stopScroll();
    }


    public void onPause() {
        isStop = true;
        mediaController.pause();
    }

    public void release() {
        if (snapLoader != null)
            snapLoader.unregister(this);

        mediaController.release();

    }

    public final long getMediaDuration() {
        return mediaController.getDuration();
    }

    @Override
    public void onMediaLoadFail() {
        showLoading(true, true);
    }

    @Override
    public void onSnapUploading() {

    }

    @Override
    public void onSnapUploadSuccess() {

    }

    @Override
    public void onSnapUploadFail() {

    }

    @Override
    public void onThumbLoadFinish(Drawable thumbAsDrawable, int dominantColor) {
        // The thumbnail's dominant color fills the background of the media view matching the
        // snap's type.
        if (this.snapLoader.getSnap().isVideo())
            videoView.setBackgroundColor(dominantColor);
        else
            imageView.setBackgroundColor(dominantColor);
    }

    @Override
    public void onMediaLoaded(String localUri) {
        showLoading(false, true);
        if (front) {
            mediaController.setupAndStart(localUri);
        } else {
            mediaController.setUrl(localUri);
        }
    }

    @Override
    public void onMediaLoading() {
        showLoading(true, true);
    }

    /**
     * Separate from the adapter's lifecycle; it follows this view's window attachment.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public boolean isFront() {
        return front;
    }

    /**
     * Walks up the parent chain recursively and returns the first StoryControlViewPager, or null
     * at the root.
     */
    public StoryControlViewPager getViewPager(ViewParent parent) {
        if (parent == null) {
            return null;
        }
        if (parent instanceof StoryControlViewPager) {
            return (StoryControlViewPager) parent;
        } else {
            return getViewPager(parent.getParent());
        }

    }

    public boolean onBackPress() {
        return bottomModelLayout.onBackStack();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        bottomModelLayout.setFragmentManager(fragmentManager);
    }
}
