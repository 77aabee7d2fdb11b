/*
 * Runs the enter and exit animations of the story screen, as a shared-element transition when a
 * source is given. It inflates an overlay layout with cover, username and avatar views and adds it
 * to the activity's base view. For each shared name found both in the source's name list and in
 * the passed map, it copies the image or text into the matching overlay view. It then animates
 * that view's margins and size between the two on-screen bounds. On enter, the pager fades in
 * after a delay and the window background fades from 0 to 255, and the overlay is hidden at the
 * end; on exit, the pager is hidden, the background fades out and the activity finishes when the
 * set ends. Without a shared element nothing animates on enter, and on exit the pager slides
 * toward the screen bottom while fading.
 */
package com.norvotro.alligator.profile.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.LayoutStoryAnimBinding;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.utils.ActivityAnimUtils;
import com.norvotro.alligator.view.feed.TimeLinePlayerView;
import com.norvotro.alligator.view.story.StoryControlViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StoryAnimAdapter implements ActivityAnimUtils.AnimCallBack {
    private final BaseLayoutActivity activity;
    final ActivityAnimUtils.ShareElementGet shareElement;
    final LayoutStoryAnimBinding binding;
    private final StoryControlViewPager viewPager;
    /**
     * True only until startShareElementAnim runs, and false from the start when there is no shared
     * element.
     */
    private boolean needStartAnim = true;

    StoryAnimAdapter(BaseLayoutActivity activity,
                     ActivityAnimUtils.ShareElementGet shareElement, StoryControlViewPager viewPager) {
        this.shareElement = shareElement;
        this.activity = activity;
        // The overlay is inflated without attaching, then added at child index 0 of the activity's
        // base view with match-parent size.
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.layout_story_anim, (ViewGroup) this.activity.getBaseView(), false);
        activity.addView(0, binding.getRoot(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.viewPager = viewPager;
        if (shareElement != null) {
            // The pager stays invisible until the delayed fade built by createDefaultAnim brings
            // it in.
            viewPager.setAlpha(0f);
        }
        if (shareElement == null) {
            needStartAnim = false;
        }
    }

    @Override
    public boolean needStartAnim() {
        return needStartAnim;
    }

    @Override
    public long getStartProgress() {
        return 0;
    }

    @Override
    public void startShareElementAnim(Map<String, View> allSharedElements, int position) {
        // Cleared before anything else, so needStartAnim reports false once the enter has been
        // asked for, even when no element animates.
        needStartAnim = false;
        if (shareElement != null) {
            List<String> shareList = shareElement.getShareNameList();
            Iterator<String> iterator = allSharedElements.keySet().iterator();
            List<Animator> animatorList = new ArrayList<>();

            while (iterator.hasNext()) {
                String name = iterator.next();
                if (shareList.contains(name)) {
                    // On enter, the source view at this position is the start and this screen's
                    // view is the end.
                    View fromView = shareElement.getShareElement(position, name);
                    View toView = allSharedElements.get(name);
                    if (fromView != null && toView != null) {
                        animatorList.add(createStartAnim(fromView, toView, name));
                    }
                }
            }
            // The pager fade-in has a 200 ms delay, so it begins as the 200 ms element moves and
            // background fade finish.
            animatorList.add(createDefaultAnim(false));
            animatorList.add(createBgAnim(false));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.start();
            // Tells the source that the transition has started.
            shareElement.startEnterAnim();
        }

    }

    @Override
    public void setCurrentPos(int pos) {

    }

    @Override
    public void endShareElementAnim(Map<String, View> allSharedElements, int position) {
        if (shareElement != null) {
            List<String> shareList = shareElement.getShareNameList();
            Iterator<String> iterator = allSharedElements.keySet().iterator();
            List<Animator> animatorList = new ArrayList<>();

            while (iterator.hasNext()) {
                String name = iterator.next();
                if (shareList.contains(name)) {
                    // On exit the direction is reversed: this screen's view is the start and the
                    // source's view at the position is the end.
                    View toView = shareElement.getShareElement(position, name);
                    View fromView = allSharedElements.get(name);
                    if (fromView != null && toView != null) {
                        animatorList.add(createEndAnim(fromView, toView, name));
                    }
                }
            }
            // The pager is hidden at once so only the overlay copies are seen, and the overlay,
            // hidden after entry, is shown again.
            viewPager.setAlpha(0f);
            animatorList.add(createBgAnim(true));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            binding.getRoot().setVisibility(View.VISIBLE);
            // The activity finishes only after every animator in the set has ended; its finish
            // then picks no window transition because a shared element exists.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activity.finish();
                }
            });
            animatorSet.start();

            shareElement.startEnterAnim();
        } else {
            // Without a shared element, exit is a background fade-out together with the pager
            // sliding down and fading.
            List<Animator> animatorList = new ArrayList<>();


            animatorList.add(createBgAnim(true));
            animatorList.add(createViewPagerAnim());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);


            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activity.finish();
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Pins topMargin to the pager's current top, then moves it to the screen height over 150 ms.
     * For example, with top 100 and a 2000 px screen, at v = 0.5 the margin is 100 + 1900 × 0.5 =
     * 1050 and the alpha is 0.5. The pager's layout params must be FrameLayout params, since they
     * are cast as such.
     */
    private Animator createViewPagerAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        int top = viewPager.getTop();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.topMargin = top;
        viewPager.setLayoutParams(layoutParams);
        animator.addUpdateListener(animation -> {
            float v = (float) animation.getAnimatedValue();
            layoutParams.topMargin = (int) (top + (DisplayUtils.getScreenHeight() - top) * v);
            viewPager.setLayoutParams(layoutParams);
            viewPager.setAlpha(1f - v);
        });

        animator.setDuration(150);
        return animator;

    }

    /**
     * Only the names cover, name and avatar map to overlay views; for any other name no animator
     * is built and null is returned.
     */
    private Animator createEndAnim(View fromView, View toView, String name) {
        Rect fromRect = ActivityAnimUtils.getBoundsRect(fromView);
        Rect toRect = ActivityAnimUtils.getBoundsRect(toView);
        View animView = null;
        if (name.equals("cover")) {
            animView = binding.animCoverView;
            if (fromView instanceof ImageView) {
                binding.animCoverView.setImageDrawable(((ImageView) fromView).getDrawable());
            }
        } else if (name.equals("name")) {
            animView = binding.animUsername;
            if (fromView instanceof TextView) {
                binding.animUsername.setText(((TextView) fromView).getText());
            }
        } else if (name.equals("avatar")) {
            animView = binding.animAvatar;
            if (fromView instanceof ImageView) {
                binding.animAvatar.setImageDrawable(((ImageView) fromView).getDrawable());
            }
        }
        if (animView == null) {
            return null;
        }
        // Scale the start bounds by the pager's current scale
        fromRect.set(fromRect.left, fromRect.top, (int) (fromRect.left + fromRect.width() * viewPager.getScaleX()),
                (int) (fromRect.top + fromRect.height() * viewPager.getScaleY()));
        // Left and top stay fixed, so a 400 px wide rect with scaleX 0.8 becomes 320 px wide from
        // the same left edge. The overlay view is placed on that rect before the first frame, so
        // it starts exactly over the shrunken page.
        final FrameLayout.LayoutParams animLayoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();

        animLayoutParams.leftMargin = fromRect.left;
        animLayoutParams.topMargin = fromRect.top;
        animLayoutParams.width = fromRect.width();
        animLayoutParams.height = fromRect.height();
        animView.setLayoutParams(animLayoutParams);
        // RectEvaluator blends each edge separately, and the accelerating 150 ms run is shorter
        // than the 200 ms entry.
        ValueAnimator animator = ValueAnimator.ofObject(new RectEvaluator(), fromRect, toRect);
        animator.setDuration(150);
        View finalAnimView = animView;
        animator.addUpdateListener(animation -> {
            Rect rect = (Rect) animation.getAnimatedValue();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) finalAnimView.getLayoutParams();
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;
            layoutParams.width = rect.width();
            layoutParams.height = rect.height();
            finalAnimView.setLayoutParams(layoutParams);
        });
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }

    /**
     * For cover, the source view must be a TimeLinePlayerView, because it is cast without a check.
     * Its drawable is also copied into this screen's image, so the page shows the same picture
     * once the overlay goes.
     */
    private Animator createStartAnim(View fromView, View toView, String name) {
        Rect fromRect = ActivityAnimUtils.getBoundsRect(fromView);
        Rect toRect = ActivityAnimUtils.getBoundsRect(toView);
        View animView = null;
        if (name.equals("cover")) {
            TimeLinePlayerView fromView1 = (TimeLinePlayerView) fromView;
            binding.animCoverView.setImageDrawable(fromView1.getDrawable());
            if (toView instanceof ImageView) {
                ((ImageView) toView).setImageDrawable(fromView1.getDrawable());
            }
            animView = binding.animCoverView;
        } else if (name.equals("name")) {
            animView = binding.animUsername;
            if (toView instanceof TextView) {
                // The name text comes from this screen's view here, while the avatar image comes
                // from the source view.
                binding.animUsername.setText(((TextView) toView).getText());
            }
        } else if (name.equals("avatar")) {
            animView = binding.animAvatar;
            if (fromView instanceof ImageView) {
                binding.animAvatar.setImageDrawable(((ImageView) fromView).getDrawable());
            }
        }
        if (animView == null) {
            return null;
        }
        final FrameLayout.LayoutParams animLayoutParams = (FrameLayout.LayoutParams) animView.getLayoutParams();

        animLayoutParams.leftMargin = fromRect.left;
        animLayoutParams.topMargin = fromRect.top;
        animLayoutParams.width = fromRect.width();
        animLayoutParams.height = fromRect.height();
        animView.setLayoutParams(animLayoutParams);
        ValueAnimator animator = ValueAnimator.ofObject(new RectEvaluator(), fromRect, toRect);
        // Each frame writes the interpolated rect back into the overlay view's margins and size,
        // so the view moves and resizes through layout rather than through scaling.
        animator.setDuration(200);
        View finalAnimView = animView;
        animator.addUpdateListener(animation -> {
            Rect rect = (Rect) animation.getAnimatedValue();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) finalAnimView.getLayoutParams();
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = rect.top;
            layoutParams.width = rect.width();
            layoutParams.height = rect.height();
            finalAnimView.setLayoutParams(layoutParams);
        });
        animator.setInterpolator(new AccelerateInterpolator());
        return animator;
    }

    private Animator createDefaultAnim(boolean finish) {
        // With finish false the alpha runs from 0 to 1, and with finish true from 1 to 0; this
        // class only uses false.
        ValueAnimator animator = ValueAnimator.ofFloat(finish ? 1f : 0f, finish ? 0f : 1f);

        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            viewPager.setAlpha(f);
        });

        if (!finish) {
            // The delay makes the pager appear only after the 200 ms element moves have finished.
            animator.setStartDelay(200);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!finish) {
                    // At the end of the enter, the overlay is removed from layout and the real
                    // pager content takes over.
                    binding.getRoot().setVisibility(View.GONE);
                }
            }
        });
        return animator;
    }

    private Animator createBgAnim(boolean finish) {
        // On exit the fade starts from the current alpha rather than 255; for example, an entry
        // stopped at 128 fades 128 to 0 over 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(finish ? activity.getWindow().getDecorView().getBackground().getAlpha() : 0, finish ? 0 : 255);
        animator.addUpdateListener(animation -> {
            int f = (int) animation.getAnimatedValue();
            activity.getWindow().getDecorView().getBackground().setAlpha(f);
        });
        animator.setDuration(200);

        return animator;
    }

}
