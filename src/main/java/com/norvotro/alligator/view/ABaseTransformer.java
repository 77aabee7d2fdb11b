package com.norvotro.alligator.view;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer base: pages that do not page by themselves are held in place so that
 * onTransform alone moves them, and pages a full page or more away are hidden.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * position is the page's offset from the current page in page widths: 0 is centred, -1 one
     * page to the left, 1 one page to the right.
     */
    protected abstract void onTransform(View view, float position);

    /**
     * True keeps the pager's own sliding of pages.
     */
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
