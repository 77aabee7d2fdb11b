/*
 * Keeps a TabLayout's indicator from following page scrolls that no finger started. Each
 * constructor swaps TabLayout's private pageChangeListener field, found by reflection, for a
 * listener that passes onPageScrolled on only between a drag starting and the pager going idle.
 * Scroll-state changes always reach the stock handling.
 */
package com.norvotro.alligator.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class FixTabLayout extends TabLayout {
    public FixTabLayout(Context context) {
        super(context);
        init();
    }

    public FixTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The field is looked up by name on the direct superclass. If it is absent or cannot be set,
     * the stack trace is printed and the stock listener stays in place.
     */
    private void init() {
        try {
            Class<?> tabLayoutClass = FixTabLayout.class.getSuperclass();
            // Replace TabLayout's private page change listener with one that ignores non-touch scrolls
            Field listenerField = tabLayoutClass.getDeclaredField("pageChangeListener");
            listenerField.setAccessible(true);
            listenerField.set(this, new FixedTabLayoutOnPageChangeListener(this));
            // Restores the accessibility flag on this Field object once the value is written.
            listenerField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    static class FixedTabLayoutOnPageChangeListener extends TabLayoutOnPageChangeListener {
        /**
         * True from SCROLL_STATE_DRAGGING until SCROLL_STATE_IDLE. SETTLING leaves it as it is, so
         * a fling after a drag still moves the indicator, while scrolls from a page change that
         * never dragged are dropped.
         */
        private boolean isTouchState;

        public FixedTabLayoutOnPageChangeListener(TabLayout tabLayout) {
            super(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isTouchState = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                isTouchState = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isTouchState) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }
}
