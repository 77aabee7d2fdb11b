/*
 * Shows and toggles whether the current account follows a bound User. The constructors inflate
 * layout_follow and bind its views, bindUser stores the user and redraws through notifyDataChange,
 * and a click marks the user as in progress and calls CommonApi.followQuick. While attached, the
 * view listens on EventBus for FollowStateChangeEvent, which writes the new follow flag into the
 * user, clears progress, tells an optional listener and redraws. A Handler delays the spinner by
 * 200 ms, so quick replies never show it.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.core.utils.ResUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowButton extends FrameLayout implements View.OnClickListener {
    @BindView(R.id.follow_text)
    TextView textView;
    @BindView(R.id.follow_progress)
    View progress;
    @BindView(R.id.parent)
    FrameLayout parent;
    private User user;
    /**
     * These colors are read from XML. They stay 0 (transparent) when the view is built from code,
     * since the one-argument constructor skips initAttr.
     */
    private int selectBgColor;
    private int defaultBgColor;
    private int selectTextColor;
    private int defaultTextColor;

    public FollowButton(@NonNull Context context) {
        super(context);
        init();
    }

    public FollowButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // init runs before initAttr because initAttr writes to textView and parent, which are
        // bound only after inflation.
        init();
        initAttr(context, attrs);
    }

    public FollowButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initAttr(context, attrs);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FollowButton, 0, 0);
        // A missing color falls back to 0.
        selectBgColor = typedArray.getColor(R.styleable.FollowButton_follow_bg_selected, 0);
        defaultBgColor = typedArray.getColor(R.styleable.FollowButton_follow_bg_default, 0);
        selectTextColor = typedArray.getColor(R.styleable.FollowButton_follow_text_selected, 0);
        defaultTextColor = typedArray.getColor(R.styleable.FollowButton_follow_text_default, 0);
        // The default size is 14, and TextView.setTextSize(float) reads the value as sp.
        float textSize = typedArray.getFloat(R.styleable.FollowButton_follow_text_size, 14);
        typedArray.recycle();
        textView.setTextSize(textSize);
        textView.setTextColor(defaultTextColor);
        parent.getBackground().setTint(defaultBgColor);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_follow, this, true);
        ButterKnife.bind(this);
        setOnClickListener(this);
    }

    public void bindUser(User user) {
        this.user = user;
        notifyDataChange();
    }

    /**
     * Uses the constructing thread's looper. Each message it dispatches shows the spinner, and
     * only 101 is ever sent here.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            showProgress();
        }
    };

    private void showProgress() {
        progress.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        setAlpha(0.5f);
    }

    private void notifyDataChange() {
        if (user != null) {
            // The account's own user gets an invisible, disabled button, and the label code below
            // is skipped.
            if (isMe()) {
                setAlpha(0);
                setEnabled(false);
                return;
            } else {
                setEnabled(true);
            }
            if (user.progress) {
                // Show the progress indicator only if the request takes longer than 200ms
                handler.sendEmptyMessageDelayed(101, 200);
            } else {
                // Progress is over, so a spinner not yet shown is cancelled, full opacity is
                // restored and the label returns. Example: a reply after 150 ms removes message
                // 101 before it fires, so the spinner never appears.
                setAlpha(1f);
                handler.removeMessages(101);
                progress.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
            }
            // Both flags give the mutual_follow label, only is_viewer_followed gives followed, and
            // anything else gives following. The first two cases select the button, which switches
            // it to the selected colors.
            if (user.isIs_viewer_followed() && user.isIs_viewer_be_followed()) {
                textView.setText(ResUtils.getString(R.string.mutual_follow));
                setSelected(true);
            } else if (user.isIs_viewer_followed()) {
                textView.setText(ResUtils.getString(R.string.followed));
                setSelected(true);
            } else {
                textView.setText(ResUtils.getString(R.string.following));
                setSelected(false);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Swaps both the text color and the background tint between the selected and default pairs
        // read in initAttr.
        textView.setTextColor(selected ? selectTextColor : defaultTextColor);
        parent.getBackground().setTint(selected ? selectBgColor : defaultBgColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isMe()) {
            return super.onTouchEvent(event);
        }
        // Gives press feedback: half opacity on down, full opacity on up or cancel. The
        // own-account button skips this and keeps alpha 0.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1f);
        }
        return super.onTouchEvent(event);
    }

    public boolean isMe() {
        return user != null && AccountStore.currentAccountId().equals(user.getId());
    }

    @Override
    public void onClick(View v) {
        if (isMe()) {
            return;
        }
        // Progress is set before the request so that notifyDataChange schedules the delayed
        // spinner. It is cleared when a matching FollowStateChangeEvent arrives.
        if (user != null) {
            user.progress = true;
            notifyDataChange();
            CommonApi.followQuick(user);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending spinner message so it cannot fire on a detached view. Registration is
        // paired with onAttachedToWindow, so a reattached view subscribes again.
        handler.removeMessages(101);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.FollowStateChangeEvent event) {
        if (user != null) {
            if (user.getId().equals(event.userId)) {
                user.progress = false;
                user.setIs_viewer_followed(event.follow);
            }
        }
        // The listener hears only about events for the bound user, while notifyDataChange runs for
        // every event.
        if (followStateChangeListener != null && user != null && user.getId().equals(event.userId)) {
            if (event.follow) {
                followStateChangeListener.follow();
            } else {
                followStateChangeListener.unfollow();
            }
        }
        notifyDataChange();
    }

    public interface FollowStateChangeListener {
        void follow();

        void unfollow();
    }

    private FollowStateChangeListener followStateChangeListener;

    public void setFollowStateChangeListener(FollowStateChangeListener followStateChangeListener) {
        this.followStateChangeListener = followStateChangeListener;
    }
}
