/*
 * Base activity that puts every subclass layout inside a root FrameLayout of its own base layout,
 * so shared views such as a centered toast can overlay it. onCreate sets up that root, picks a
 * notch delegate by SDK level, records notch and navigation bar heights, adds the toast, registers
 * a keyboard listener and applies the view mode, in that order. Keyboard events are relayed to the
 * activity and its top-level BaseFragments. System UI flags are reapplied whenever the window
 * regains focus.
 */
package com.norvotro.alligator.framework.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvotro.alligator.framework.R;
import com.norvotro.alligator.framework.utils.ComposerKeyboardManager;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.core.mvvm.BaseActivity;
import com.norvotro.core.utils.Func;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseLayoutActivity extends BaseActivity {

    protected enum STATUS_FONT_COLOR {
        DARK,
        LIGHT
    }

    public enum TOOLBAR_MODE {
        FULL_SCREEN_OVERLY_NOTCH,
        FULL_SCREEN,
        NORMAL,
        OVERLY,
        TRANS
    }

    /**
     * True only for FULL_SCREEN_OVERLY_NOTCH; plain FULL_SCREEN returns false.
     */
    public boolean isFullScreen() {
        return getViewMode() == TOOLBAR_MODE.FULL_SCREEN_OVERLY_NOTCH;
    }


    /**
     * Notch height from the delegate, 0 until the delegate reports one.
     */
    private int notchSize;
    private int navHeight;

    private ActivityLayoutDelegate layoutDelegate;
    private View toastView;
    private FrameLayout rootContentLayout;
    /**
     * Created with the activity, on its thread, and holds it weakly so pending toast hides do not
     * keep it alive.
     */
    private MyHandler handler = new MyHandler(this);
    private final Map<Object, Object> tempData = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        super.onCreate(savedInstanceState);
        // super is used because this class's setContentView adds into rootContentLayout, which is
        // still null here.
        super.setContentView(R.layout.activity_base_layout);
        rootContentLayout = findViewById(R.id.base_root_content_layout);
        // Android 9 and later use ActivityLayoutDelegateV27; earlier versions use the V21 vendor
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutDelegate = new ActivityLayoutDelegateV27(this);
        } else {
            layoutDelegate = new ActivityLayoutDelegateV21(this);
        }
        layoutDelegate.getNotchSize(new Func<int[]>() {
            @Override
            public void run(int[] param) {
                // Only a two-element result counts, and index 1 is the height; on an Oppo device
                // under the V21 delegate, {0, 81} sets notchSize to 81 before onCreate continues.
                if (param != null && param.length == 2) {
                    notchSize = param[1];
                    initNotchView(notchSize);
                }
            }
        });
        navHeight = DisplayUtils.getNavigationBarHeight(this);
        // The toast is added before subclass content, which fillChildView inserts at index 0, so
        // the toast stays drawn on top.
        initToastLayout();
        // needResize and needOriginalSize are read once, during super.onCreate, so overrides
        // cannot depend on state the subclass sets after calling super.
        ComposerKeyboardManager.assistActivity(this, new ComposerSoftKeyboardListener(), needResize(), needOriginalSize());
        // Applied last, after the root and toast exist.
        layoutDelegate.setViewMode(getViewMode());
    }


    protected void initNotchView(int height) {

    }

    public int getNotchSize() {
        return notchSize;
    }

    public int getNavHeight() {
        return navHeight;
    }

    protected boolean needOriginalSize() {
        return false;
    }

    protected boolean needResize() {
        return false;
    }

    protected void onKeyboardShow(int height) {

    }

    protected void onKeyboardHide(int height) {

    }

    protected void onKeyboardHide() {

    }

    private void initToastLayout() {
        toastView = LayoutInflater.from(this).inflate(R.layout.layout_toast, rootContentLayout, false);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        addView(toastView, p);
        toastView.setVisibility(View.GONE);
    }

    public void showToast(final String message, final long delay) {
        // Posted to the UI thread, so it may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toastView.setVisibility(View.VISIBLE);
                ((TextView)toastView).setText(message);
                // Removing a pending hide restarts the timer, so the latest toast stays for its full
                // delay.
                handler.removeMessages(MyHandler.HIDE_TOAST);
                handler.sendEmptyMessageDelayed(MyHandler.HIDE_TOAST, delay);
            }
        });
    }

    public void showToast(String message) {
        // Defaults to 1500 ms.
        showToast(message, 1500);
    }

    private void hideToast() {
        toastView.setVisibility(View.GONE);
    }

    public View getBaseView() {
        return rootContentLayout;
    }

    private static class MyHandler extends Handler {
        static final int HIDE_TOAST = 1;
        private WeakReference<BaseLayoutActivity> activityWeakReference;
        MyHandler(BaseLayoutActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Only HIDE_TOAST is handled; other codes are ignored.
            switch (msg.what) {
                case HIDE_TOAST:
                    if (activityWeakReference.get() != null) {
                        activityWeakReference.get().hideToast();
                    }
                    break;
            }
        }
    }

    /**
     * Last flags passed to setSystemUiVisibility, starting at 0.
     */
    public int visibility;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Flags the system cleared while focus was elsewhere are restored when focus returns.
            setSystemUiVisibility(visibility);
        }
    }

    public void setSystemUiVisibility(int visibility) {
        this.visibility = visibility;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public void resetSystemUiVisibility() {
        setSystemUiVisibility(visibility);
    }

    public void addView(View child, FrameLayout.LayoutParams layoutParams) {
        rootContentLayout.addView(child, layoutParams);
    }

    public void addView(int index, View child, FrameLayout.LayoutParams layoutParams) {
        rootContentLayout.addView(child, index, layoutParams);
    }
    
    public void removeView(View child) {
        rootContentLayout.removeView(child);
    }

    void setRootViewTopMargin(int topMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootContentLayout.getLayoutParams();
        layoutParams.topMargin = topMargin;
        rootContentLayout.setLayoutParams(layoutParams);
    }

    void setRootViewBottomMargin(int bottomMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootContentLayout.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        rootContentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View view) {
        // Content is inserted into the root rather than replacing the base layout.
        fillChildView(view);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated without a parent, so the layout root's own layout_ attributes are ignored in
        // favour of MATCH_PARENT.
        fillChildView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    public <T extends ViewDataBinding> T setContentViewWithBind(@LayoutRes int layoutResID) {
        // The binding's root takes the same path into rootContentLayout as any other content view.
        T binding = DataBindingUtil.inflate(getLayoutInflater(), layoutResID, null, false);
        setContentView(binding.getRoot());
        return binding;
    }

    private void fillChildView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 keeps content beneath overlays added earlier; a second setContentView stacks
        // another view instead of replacing the first.
        rootContentLayout.addView(view, 0, params);
    }

    protected TOOLBAR_MODE getViewMode() {
        // Read during onCreate; subclasses override it to choose their mode.
        return TOOLBAR_MODE.NORMAL;
    }


    protected STATUS_FONT_COLOR getStatusFontColor() {
        return STATUS_FONT_COLOR.DARK;
    }

    private class ComposerSoftKeyboardListener implements ComposerKeyboardManager.OnSoftKeyboardListener {

        @Override
        public void onHide(int keyboardHeight) {
            // Both hide variants run for the activity and for each top-level BaseFragment, which
            // relays them to its own children.
            BaseLayoutActivity.this.onKeyboardHide();
            BaseLayoutActivity.this.onKeyboardHide(keyboardHeight);
            // Only fragments held directly by the support manager are visited here.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onKeyboardHide();
                    ((BaseFragment) fragment).onKeyboardHide(keyboardHeight);
                }
            }
        }

        @Override
        public void onShow(int keyboardHeight) {
            BaseLayoutActivity.this.onKeyboardShow(keyboardHeight);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onKeyboardShow(keyboardHeight);;
                }
            }
        }
    }

    public void addTempData(Object key, Object value) {
        // A repeated key replaces its value; getTempData returns null for keys never added.
        this.tempData.put(key, value);
    }

    public Object getTempData(Object key) {
        return this.tempData.get(key);
    }
}
