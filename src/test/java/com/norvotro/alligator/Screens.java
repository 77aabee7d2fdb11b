package com.norvotro.alligator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.server.ServerRule;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests do to a screen: find and tap a view by the text it shows, choose in a
 * bottom sheet, see which activity was started, and let the main thread run what a tap posted, or let
 * time pass.
 */
public final class Screens {

    private Screens() {
    }

    /** The screen's text view that shows this string, or null. */
    public static View find(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** The text view under this view that shows this string, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the screen's text view that shows this string. */
    public static void clickText(Activity activity, int text) {
        find(activity, text).performClick();
        idle();
    }

    /** Taps the text in the dialog shown last: the view that shows it, or the row that holds it. */
    public static void tapInDialog(String text) {
        idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the text inside the view (a screen's part): the view that shows it, or the row that holds it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Taps the row at this index of the bottom sheet shown last (a view.BottomDialog). */
    public static void chooseInSheet(int index) {
        idle();
        View sheet = ShadowDialog.getLatestDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
        ((RecyclerView) ((ViewGroup) sheet).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /** The activity started last (from any context), or null if none. */
    public static Intent lastStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The next start of this service that the app asked for (waiting for it, as it may come from
     * another thread); starts of other services before it are dropped.
     */
    public static Intent startedService(Class<? extends Service> service) throws InterruptedException {
        Intent[] start = new Intent[1];
        ServerRule.await(() -> {
            for (Intent next; start[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    start[0] = next;
                }
            }
            return start[0] != null;
        });
        return start[0];
    }

    /** Runs the next start of this service that the app asked for, as the system would. */
    public static void runService(Class<? extends Service> service) throws InterruptedException {
        Robolectric.buildService(service, startedService(service)).create().startCommand(0, 1);
    }

    /**
     * Runs FileDownloader's download service for the app's binds, as the system would: created,
     * and bound through its onBind. On a device it runs in a process of its own (":filedownloader");
     * here both share one JVM, so the app's side takes its message flow back from the service's.
     */
    public static void runFileDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                .create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** The screens open() started, which closeAll() destroys */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts the screen (with this intent, which may be null) up to resumed. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Destroys the screens open() started, whose loads would otherwise answer into the next test. A
     * screen whose own closing fails is left as it is (and named), the others are closed.
     */
    public static void closeAll() {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(opened);
        opened.clear();
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                System.out.println("Left open, its closing failed: " + screen.get() + ": " + e);
            }
        }
    }

    /** The next start of this activity (from any context), skipping the starts before it; fails if none. */
    public static Intent started(Class<? extends Activity> activity) {
        for (Intent next; (next = lastStarted()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }

    /**
     * Starts the manifest's launcher activity (MAIN, LAUNCHER), as the home screen of the device does;
     * returns the start of the screen it opens, having closed itself.
     */
    @SuppressWarnings("unchecked")
    public static Intent startLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(launcher, launch).create().get();
        assertTrue(started.isFinishing());
        return shadowOf(started).getNextStartedActivity();
    }

    /** The page at this position of the activity's view_pager (a FragmentPagerAdapter's). */
    public static Fragment page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    /** The ids of the snaps a list of BaseQuickAdapter shows. */
    @SuppressWarnings("unchecked")
    public static List<String> snapIds(RecyclerView list) {
        return snapIds(((BaseQuickAdapter<Snap, ?>) list.getAdapter()).getData());
    }

    /** The ids of these snaps. */
    public static List<String> snapIds(List<? extends Snap> snaps) {
        List<String> ids = new ArrayList<>();
        for (Snap snap : snaps) {
            ids.add(snap.getId());
        }
        return ids;
    }

    /** What a list of BaseQuickAdapter shows. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> items(RecyclerView list) {
        return ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    /** Taps the row at this index of a list, as a finger does: down and up at its left edge (clear of its buttons). */
    public static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        touch(list, row.getX() + 2, row.getY() + row.getHeight() / 2f);
    }

    /** A finger's tap on the view at this point of it: down, then up. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Lets the main thread run and lays the screen out again, as its next frame does (a layout
     * asked for while fragments come and go can wait for a frame that nothing here draws).
     */
    public static void frame(Activity screen) {
        idle();
        screen.getWindow().getDecorView().requestLayout();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds (a step of the job may wait on a timer); fails after twenty seconds. */
    public static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle(50);
        }
    }

    /** Lets this much of the main thread's time pass, while the background threads run. */
    public static void settle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
