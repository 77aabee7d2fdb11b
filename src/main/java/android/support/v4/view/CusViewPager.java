package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The app's ViewPager: a page change can be given its own scroll duration.
 */
public class CusViewPager extends ViewPager {

    private final DurationScroller scroller;

    public CusViewPager(Context context) {
        this(context, null);
    }

    public CusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new DurationScroller(context);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ViewPager has no scroller to replace", e);
        }
    }

    /**
     * Like {@link #setCurrentItem(int, boolean)}, with a smooth scroll that lasts durationMs.
     */
    public void setCurrentItem(int item, boolean smoothScroll, int durationMs) {
        scroller.fixedDuration = durationMs;
        try {
            setCurrentItem(item, smoothScroll);
        } finally {
            scroller.fixedDuration = -1;
        }
    }

    /**
     * ViewPager's scroller (a quintic ease-out), whose duration can be fixed for one scroll.
     */
    private static final class DurationScroller extends Scroller {
        int fixedDuration = -1;

        DurationScroller(Context context) {
            super(context, t -> {
                float u = t - 1.0f;
                return u * u * u * u * u + 1.0f;
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, fixedDuration >= 0 ? fixedDuration : duration);
        }
    }
}
