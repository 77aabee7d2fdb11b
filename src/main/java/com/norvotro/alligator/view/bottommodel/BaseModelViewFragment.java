package com.norvotro.alligator.view.bottommodel;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.R;
import com.norvotro.core.utils.ResUtils;

/**
 * A sheet built from a layout (getLayoutView) on the sheet's background colour, that loads its
 * content when first shown (onLazyLoad) rather than when made.
 */
public abstract class BaseModelViewFragment extends BottomModelFragment {
    private boolean lazyLoaded;
    private Bundle savedInstanceState;

    protected abstract View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        View view = getLayoutView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getBackgroundColor());
        return view;
    }

    public int getBackgroundColor() {
        return ResUtils.getColor(R.color.color_card_bg);
    }

    @Override
    public void show() {
        super.show();
        if (!lazyLoaded && getView() != null) {
            lazyLoaded = true;
            onLazyLoad(getView(), savedInstanceState);
        }
    }

    /**
     * Runs once, when the sheet is first shown, with the sheet's view.
     */
    public void onLazyLoad(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * For a pager in the sheet: each time it comes to rest on a page, the list on that page
     * becomes the one that drags the sheet.
     */
    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffsetPixels == 0) {
                    BottomModelLayout.StackInfo info = getBottomModelLayout().findStackInfo(BaseModelViewFragment.this);
                    if (info != null) {
                        info.behavior.updateScrollingChild();
                    }
                }
            }
        });
    }
}
