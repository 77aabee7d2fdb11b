/*
 * Hosts the main screen: a five-item bottom bar where each tab except the camera item owns a
 * NavHostFragment built from navArray. Each fragment is created once, tagged with its index, and
 * afterwards only hidden or shown. switchTab is the one path for changing tabs, used by bar
 * selection, saved-state restore and deep links from onNewIntent. It keeps currentTabIndex and
 * currentFragment in step, and back and up navigation rely on both. EventBus events drive the
 * unread badge, relogin, the first-snap guide and the update dialog. Setup in onCreate (EventBus,
 * notification service, ZveProcessor) is undone in onDestroy.
 */
package com.norvotro.alligator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.navigation.Navigation;

import com.norvotro.alligator.camera.CameraActivity;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.feed.ApkDownload;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.base.RequestPermissionsActivity;
import com.norvotro.alligator.framework.widget.appbottombar.AppBottomNavigationBar;
import com.norvotro.alligator.framework.widget.appbottombar.AppBottomNavigationItem;
import com.norvotro.alligator.framework.widget.nav.NavHostFragment;
import com.norvotro.alligator.login.LoginActivity;
import com.norvotro.alligator.model.App;
import com.norvotro.alligator.notification.NotificationFragment;
import com.norvotro.alligator.route.RouterDispatcher;
import com.norvotro.alligator.services.MsgPullManager;
import com.norvotro.alligator.services.NotificationService;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.mediaprocess.zve.ZveProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends RequestPermissionsActivity {

    // Navigation graph per tab; the camera tab (index 2) has none
    private static final int[] navArray = {
            R.navigation.nav_home_graph,
            R.navigation.nav_discovery_graph,
            -1,
            R.navigation.nav_notification,
            R.navigation.nav_profile_graph
    };
    /**
     * Index of the visible tab, or -1 before any tab has been shown; onCreate checks for -1 to
     * learn whether a deep link already picked a tab. The camera index 2 is never stored, because
     * switchTab returns before assigning it.
     */
    private int currentTabIndex = -1;

    private AppBottomNavigationBar bottomNavigationBar;

    private View containerView;

    /**
     * The visible tab's host. It is hidden on the next switch, and onBackPressed and
     * onSupportNavigateUp forward navigation to it.
     */
    private NavHostFragment currentFragment;

    /**
     * Rebuilt on every showFirstSnapGuide and set to null by hideFirstSnapGuide, so hiding can
     * stop the endlessly repeating bounce.
     */
    private AnimatorSet tipsViewAnimatorSet;

    /**
     * Inflated from the ViewStub at most once, since a stub can only be inflated a single time,
     * then reused by toggling visibility.
     */
    private View tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        //初始化Zve引擎
        ZveProcessor.init(this);

        // Needed when an existing tab is reshown, so Navigation lookups on this view reach that
        // tab's NavController.
        containerView = findViewById(R.id.main_container);

        // Starts the version check and the location request whose callback uploads device details;
        // both answer asynchronously.
        OpenApp.initByDevice();

        // The version check posts its result to the main thread, so it arrives after this onCreate
        // returns and this registration is in place.
        EventBus.getDefault().register(this);

        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        // The item order fixes the indices 0 to 4 used by navArray, switchTab and the tab-3
        // checks; the camera is the centre item at 2.
        bottomNavigationBar
                .setDefaultColor(ResUtils.getColor(R.color.color_default))
                .setInActiveColor(ResUtils.getColor(R.color.color_accent))
                .addItem(new AppBottomNavigationItem(R.drawable.ic_home, R.drawable.ic_home, ResUtils.getString(R.string.home_tab_index)))
                .addItem(new AppBottomNavigationItem(R.drawable.ic_search, R.drawable.ic_search, ResUtils.getString(R.string.home_tab_discovery)))
                .addItem(new AppBottomNavigationItem(R.drawable.ic_camera, R.drawable.ic_camera, ResUtils.getString(R.string.home_tab_camera)).setCenter(true))
                .addItem(new AppBottomNavigationItem(R.drawable.ic_bell, R.drawable.ic_bell, ResUtils.getString(R.string.home_tab_message)))
                .addItem(new AppBottomNavigationItem(R.drawable.ic_avatar, R.drawable.ic_avatar, ResUtils.getString(R.string.mine)))
                .setFirstSelectedPosition(0)
                .initialise();

        int selected = 0;
        // After recreation the FragmentManager restores the tagged hosts, so switchTab at the end
        // finds them by tag instead of creating new ones.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getInt("currentTabIndex");
            bottomNavigationBar.selectTab(selected);
        }

        // A launch URI goes through the same routing as later intents; a messages link switches to
        // tab 3 there and sets currentTabIndex, which skips the default switch below.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("URI"))) {
            onNewIntent(getIntent());
        }
        // A link to another screen opens it over the home tab
        if (currentTabIndex == -1) {
            switchTab(selected, null);
        }

        bottomNavigationBar.setTabSelectedListener(new AppBottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTouch(int position, View view, MotionEvent event) {
                // Fires on every press of tab 0, separately from selection, which arrives through
                // onItemSelected.
                if (position == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
                    AgDebug.switchDevOrRel(HomeActivity.this);
                }
            }

            @Override
            public void onItemSelected(int position) {
                // Selecting the camera item only starts CameraActivity; currentTabIndex keeps the
                // previous tab.
                switchTab(position, null);
            }

            @Override
            public void onItemDoubleClick(int position) {

            }
        });

        // Storage access is required: denial shows a toast and finishes the activity. Granting
        // needs no extra step.
        runWithCheckPermissions(new String[]{
                        "android.permission.INTERNET",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"},
                "即影请求内存读写权限",
                "为了您正常的使用即影，请您打开内存读写权限", new OnRequestCallback() {
                    @Override
                    public void onPermissionDenied() {
                        UIManager.showToast("内存读写权限被禁止，不能使用APP");
                        finish();
                    }

                    @Override
                    public void onPermissionsSuccess() {
                    }
                });


        // Phone-state access is optional: with a null title, denial only shows a toast and the
        // screen stays open.
        runWithCheckPermissions(new String[]{
                        "android.permission.READ_PHONE_STATE"},
                null,
                "即影请求电话权限？", new OnRequestCallback() {
                    @Override
                    public void onPermissionDenied() {
                        UIManager.showToast("读取手机权限被禁止");
                    }

                    @Override
                    public void onPermissionsSuccess() {
                    }
                });

        initServices();
        AccountStore.updateLastNewInfo();
    }

    private void initServices() {
        /**
         * 启动通知服务
         */
        Intent intent = new Intent(this, NotificationService.class);
        // Stopped again in onDestroy, so the service runs only while this activity exists.
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 停止通知服务
         */
        Intent intent = new Intent(this, NotificationService.class);
        // Undoes onCreate: stops the service, unregisters from EventBus so no event reaches a
        // destroyed activity, and releases ZveProcessor.
        stopService(intent);
        EventBus.getDefault().unregister(this);

        ZveProcessor.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // For example, a URI whose host is messages and whose query is message_id=42 opens tab
            // 3 with MESSAGE_ID "42"; any other host is passed whole to RouterDispatcher.
            String uri = intent.getStringExtra("URI");
            if (TextUtils.isEmpty(uri)) return;

            Uri schemeUri = Uri.parse(uri);
            String host = schemeUri.getHost();

            if ("messages".equals(host)) {
                String msgId = schemeUri.getQueryParameter("message_id");
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_ID", msgId);
                // Already on tab 3, switchTab would return at once for the same index, so the
                // bundle is handed directly to the first fragment inside the current host.
                if (currentTabIndex == 3) {
                    List<Fragment> fragments = currentFragment.getChildFragmentManager().getFragments();
                    if (fragments.size() > 0) {
                        ((BaseFragment) fragments.get(0)).onNewIntent(bundle);
                    }
                } else {
                    // The bar is updated as well, because switchTab changes only the fragments.
                    bottomNavigationBar.selectTab(3);
                    switchTab(3, bundle);
                }

            } else {
                RouterDispatcher.dispatch(uri);
            }
        }
    }

    private void switchTab(int index, Bundle args) {
        // Reselecting the current tab does nothing, including delivering args; callers needing
        // delivery on the same tab must do it themselves.
        if (currentTabIndex == index) return;

        if (index == 2) {
            toCamera();
            return;
        }

        if (index == 3) {
            // Opening the notification tab clears its badge count to 0.
            bottomNavigationBar.setNewMsg(3, 0);
        }

        if (currentTabIndex == 3) {
            // Leaving the notification tab calls readStatus on the message pull manager.
            MsgPullManager.instance().readStatus();
        }

        currentTabIndex = index;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Hosts are tagged by index as a string, from "0" to "4", which lets a restored or earlier
        // host be found again.
        NavHostFragment f = (NavHostFragment) fm.findFragmentByTag(String.valueOf(index));

        if (f == null) {
            // args reach a new host only at creation; navArray must have a real graph at this
            // index, which holds because index 2 returned above.
            f = NavHostFragment.create(navArray[index], args);
            transaction.add(R.id.main_container, f, String.valueOf(index));
        } else {
            transaction.show(f);
            // Reshown hosts keep their back stack; args, null when the user taps the bar, go to
            // the first child's onNewIntent.
            Navigation.setViewNavController(containerView, f.getNavController());
            List<Fragment> fragments = f.getChildFragmentManager().getFragments();
            if (fragments.size() > 0) {
                ((BaseFragment) fragments.get(0)).onNewIntent(args);
            }
        }
        currentFragment = f;
        if (!isFinishing()) {
            // No commit while finishing; commitAllowingStateLoss lets a switch run even after the
            // state has been saved.
            transaction.commitAllowingStateLoss();
        }

        if (currentTabIndex == 0) {
            // The first-snap guide appears only on the home tab and is removed on every other tab.
            showFirstSnapGuide();
        } else {
            hideFirstSnapGuide();
        }
    }

    private void showFirstSnapGuide() {
        // Skipped once the user has any snap or the GUIDE_STORY_HOME_FIRST_SNAP setting is true,
        // with false as its default.
        boolean hasSnapShot = AccountStore.getCurrentUser().getSnaps_count() > 0;
        if (hasSnapShot || Setting.getInstance().loadBoolean("GUIDE_STORY_HOME_FIRST_SNAP", false)) {
            return;
        }

        if (tipsView == null) {
            ViewStub viewStub = findViewById(R.id.view_stub);
            viewStub.setLayoutResource(R.layout.layout_guide_first_snap);
            tipsView = viewStub.inflate();
            // Tapping the guide opens the camera and removes the guide with its animation.
            tipsView.setOnClickListener(view -> {
                toCamera();
                hideFirstSnapGuide();
            });
        }

        tipsView.setVisibility(View.VISIBLE);

        List<Animator> animatorList = new ArrayList<>();

        // Bobs the guide between -3 and 3 pixels of vertical offset, 1000 ms per leg, reversing
        // forever until cancelled.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(tipsView, "translationY", -3, 3, -3);
        transAnimator.setDuration(1000);
        transAnimator.setRepeatCount(ValueAnimator.INFINITE);
        transAnimator.setRepeatMode(ValueAnimator.REVERSE);
        transAnimator.start();
        animatorList.add(transAnimator);

        tipsViewAnimatorSet = new AnimatorSet();
        tipsViewAnimatorSet.playTogether(animatorList);
        tipsViewAnimatorSet.setStartDelay(1000);
        tipsViewAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        tipsViewAnimatorSet.start();
    }

    private void hideFirstSnapGuide() {
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
        if (tipsViewAnimatorSet != null) {
            // Child animators are cancelled one by one since the bounce repeats infinitely; the
            // null lets the next show build a fresh set.
            for (Animator animator : tipsViewAnimatorSet.getChildAnimations()) {
                animator.cancel();
            }
            tipsViewAnimatorSet.cancel();
            tipsViewAnimatorSet = null;
        }
    }

    private void toCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReLogin(Events.ReLoginEvent event) {
        // A relogin event replaces this screen with the login screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOpenCamera(Events.OpenCameraEvent event) {
        // Opening the camera by other routes also removes the guide.
        hideFirstSnapGuide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNewUnReadMsg(Events.NewUnReadMsgEvent event) {

        // Off the notification tab the count becomes the tab-3 badge; on it, the count is handed
        // to the first fragment, which must be a NotificationFragment.
        if (currentTabIndex != 3) {
            bottomNavigationBar.setNewMsg(3, event.count);
        } else if (currentFragment != null) {
            List<Fragment> fragments = currentFragment.getChildFragmentManager().getFragments();
            if (fragments.size() > 0) {
                ((NotificationFragment) fragments.get(0)).onNewMessage(event.count);
            }
        }

    }

    /**
     * 安装最新APK
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Events.InstallNewApkEvent event) {
        File apkFile = new File(event.apkPath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N a file URI cannot leave the app, so the APK is shared through the
        // FileProvider authority with a read grant; older versions use the file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.norvotro.alligator.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Events.HasNewVersionEvent event) {
        showUpdateDialog(event.app);
    }

    private void showUpdateDialog(App app) {
        Setting instance = Setting.getInstance();
        // If no ignored version is stored and the value is null, equals throws; the catch swallows
        // that and the dialog is shown.
        String ignoredVersion = instance.loadString("IGNORE_VERSION");
        try {
            if (ignoredVersion.equals(app.getBuildNumber())) return;
        } catch (NullPointerException e) {
        }

        // The dialog cannot be dismissed by back or outside taps. Download starts ApkDownload;
        // ignore stores this build number, so later events for it are skipped; the neutral button
        // only closes it.
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage(Html.fromHtml(app.getUpdateDetail()))
                .setPositiveButton(Html.fromHtml("<font color=\"#0b63e6\">下载</font>"), (dialog, which) -> {
                    ApkDownload downloader = new ApkDownload(app);
                    downloader.download();
                    dialog.dismiss();
                }).setNegativeButton("忽略此版本", (dialog, which) -> {
                    Setting.getInstance().saveString("IGNORE_VERSION", app.getBuildNumber());
                    dialog.dismiss();
                }).setNeutralButton("下次再说", (dialog, which) -> {
                    dialog.dismiss();
                }).setCancelable(false)
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reselect the same tab after recreation.
        outState.putInt("currentTabIndex", currentTabIndex);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation always belongs to the current tab's graph; before any tab exists,
        // currentFragment is null.
        return currentFragment.getNavController().navigateUp();
    }

    @Override
    public void onBackPressed() {
        try {
            // Pops within the current tab first; any exception is logged and treated like an empty
            // back stack.
            if (currentFragment.getNavController().navigateUp()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing left to navigate up: send the task to the background instead of finishing
        moveTaskToBack(true);
    }
}
