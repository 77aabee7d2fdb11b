package com.norvotro.alligator.view.bottommodel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.framework.base.BaseFragment;

/**
 * A sheet of a BottomModelLayout. The layout builds the sheet's view before the fragment is
 * added (so before it has a host), which is why the view is made once and kept, and why
 * getContext falls back to the layout's context. A sheet opens further sheets over itself,
 * closes itself, and hands requests to whoever registered with the layout.
 */
public abstract class BottomModelFragment extends BaseFragment {
    private BottomModelLayout bottomModelLayout;
    private Context context;
    private View contentView;

    void setBottomModelLayout(BottomModelLayout bottomModelLayout) {
        this.bottomModelLayout = bottomModelLayout;
    }

    void setContext(Context context) {
        this.context = context;
    }

    BottomModelLayout getBottomModelLayout() {
        return bottomModelLayout;
    }

    @Override
    public Context getContext() {
        Context hostContext = super.getContext();
        return hostContext != null ? hostContext : context;
    }

    /**
     * Makes the sheet's view on the first call; later calls return the same view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = createContentView(inflater, container, savedInstanceState);
        }
        return contentView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * The sheet's peek height, the layout's default.
     */
    public int getDefaultHeight() {
        return bottomModelLayout.getDefaultHeight();
    }

    /**
     * The sheet's position as it moves: -1 hidden, 0 at the peek height, 1 expanded.
     */
    protected void onBottomScrollOffset(float offset) {
    }

    /**
     * Gets what a sheet opened over this one closed with (finishWithResult).
     */
    protected void onFragmentResult(Bundle result) {
    }

    public void startBottomFragment(Class<?> clazz, Bundle arguments) {
        bottomModelLayout.startBottomFragment(clazz, arguments);
    }

    public void finish() {
        bottomModelLayout.finishBottomFragment(this, null);
    }

    /**
     * Closes this sheet; the sheet below gets result in onFragmentResult.
     */
    public void finishWithResult(Bundle result) {
        bottomModelLayout.finishBottomFragment(this, result);
    }

    public void onBottomRequest(BottomModelFragment fragment, Bundle request) {
        bottomModelLayout.onBottomRequest(fragment, request);
    }

    public void onBottomRequest(BottomModelFragment fragment, Bundle request, Object data) {
        bottomModelLayout.onBottomRequest(fragment, request, data);
    }
}
