/*
 * Follow button bound to one Source: it shows the follow label and colors for that source, sends a
 * follow request on click, and learns the outcome from a FollowStateChangeEvent on the EventBus. A
 * click marks the source in progress and refreshes, which schedules a spinner after 200 ms; an
 * event with the matching id clears progress and refreshes again, cancelling the spinner. The bus
 * subscription lasts from attach to detach, so events sent while detached are not seen.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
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
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.core.utils.ResUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SourceFollowButton extends FrameLayout implements View.OnClickListener {
    @BindView(R.id.follow_text)
    TextView textView;
    @BindView(R.id.follow_progress)
    View progress;
    @BindView(R.id.parent)
    FrameLayout parent;

    /**
     * Filled from the FollowButton attributes; with the one-argument constructor initAttr never
     * runs and all four stay 0.
     */
    private int defaultBgColor;
    private int selectBgColor;
    private int defaultTextColor;
    private int selectTextColor;
    private Source source;

    public SourceFollowButton(Context context) {
        super(context);
        init();
    }

    public SourceFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttr(context, attrs);
    }

    public SourceFollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initAttr(context, attrs);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // A missing color attribute falls back to 0 and the text size to 14.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FollowButton, 0, 0);
        selectBgColor = a.getColor(R.styleable.FollowButton_follow_bg_selected, 0);
        defaultBgColor = a.getColor(R.styleable.FollowButton_follow_bg_default, 0);

        selectTextColor = a.getColor(R.styleable.FollowButton_follow_text_selected, 0);
        defaultTextColor = a.getColor(R.styleable.FollowButton_follow_text_default, 0);
        float textSize = a.getFloat(R.styleable.FollowButton_follow_text_size, 14);
        a.recycle();

        textView.setTextSize(textSize);
        textView.setTextColor(defaultTextColor);
        // Starts in the unselected colors; setSelected later switches text color and tint between
        // the two pairs.
        parent.getBackground().setTint(defaultBgColor);
    }

    private void init() {
        // Inflates layout_follow into this view before binding, so the three fields exist when
        // initAttr and the refresh use them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_follow, this, true);
        ButterKnife.bind(this);
        setOnClickListener(this);
    }

    public void bindSource(Source source) {
        this.source = source;
        notifyDataChange();
    }

    /**
     * Runs from the handler once the 200 ms delay has passed; the half alpha stays until a refresh
     * with progress false resets it.
     */
    private void showProgress() {
        progress.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        setAlpha(0.5f);
    }

    private void notifyDataChange() {
        if (source == null) {
            return;
        }
        if (source.progress) {
            // Show the progress indicator only if the request takes longer than 200 ms
            handler.sendEmptyMessageDelayed(101, 200);
        } else {
            setAlpha(1f);
            handler.removeMessages(101);
            progress.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
        }

        // Three labels: mutual_follow when both flags are set, followed when only the viewer
        // follows, and following otherwise; only the first two select the button.
        if (source.isIs_viewer_followed() && source.isIs_viewer_be_followed()) {
            textView.setText(ResUtils.getString(R.string.mutual_follow));
            setSelected(true);
        } else if (source.isIs_viewer_followed()) {
            textView.setText(ResUtils.getString(R.string.followed));
            setSelected(true);
        } else {
            textView.setText(ResUtils.getString(R.string.following));
            setSelected(false);
        }
    }

    /**
     * Every message this handler dispatches shows the spinner; only 101 is sent, and
     * removeMessages(101) on refresh or detach cancels it before it fires.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            showProgress();
        }
    };

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        textView.setTextColor(selected ? selectTextColor : defaultTextColor);
        parent.getBackground().setTint(selected ? selectBgColor : defaultBgColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1f);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (source == null) {
            return;
        }
        // Set before the request so the refresh schedules the delayed spinner; the followed flag
        // itself only changes when the matching event arrives.
        source.progress = true;
        notifyDataChange();
        // Passes the id with the current followed flag; only hashtag and people sources send a
        // request.
        if (source.isType("hashtag")) {
            CommonApi.followHashTag(source.getId(), source.isIs_viewer_followed());
        } else if (source.isType("people")) {
            CommonApi.followQuick(source.getId(), source.isIs_viewer_followed());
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
        // Drops a pending spinner message so it cannot fire after the view leaves the window.
        handler.removeMessages(101);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.FollowStateChangeEvent event) {
        // Only a matching id clears progress, updates the state and tells the listener, but the
        // refresh runs for every event.
        if (source != null && source.getId().equals(event.userId)) {
            source.progress = false;
            source.setIs_viewer_followed(event.follow);
        }
        if (followStateChangeListener != null && source != null && source.getId().equals(event.userId)) {
            if (event.follow) {
                followStateChangeListener.follow();
            } else {
                followStateChangeListener.unfollow();
            }
        }
        // For a matching id progress is now false, so this refresh cancels the pending spinner and
        // redraws the label from the new flag.
        notifyDataChange();
    }

    private FollowStateChangeListener followStateChangeListener;

    /**
     * Holds a single listener; a new call replaces the previous one and null stops the callbacks.
     */
    public void setFollowStateChangeListener(FollowStateChangeListener followStateChangeListener) {
        this.followStateChangeListener = followStateChangeListener;
    }

    public interface FollowStateChangeListener {
        void follow();

        void unfollow();
    }
}
