/*
 * Shows the user's notification list in a tab, loading pages through NotificationViewModel and
 * drawing each result in invalidate. A load is started by the view model and handed to task
 * together with this fragment, and each Resource it emits arrives in invalidate, which passes
 * errors to dispatchError and successes to dispatchSuccess according to the LoadType. Marking an
 * item as read, deleting it and clearing all unread flags change the adapter's Message objects in
 * place and then refresh the rows. A message id from the arguments or from onNewIntent is kept in
 * toMessageId until a later successful load contains that message, which then opens the quick
 * reply screen once.
 */
package com.norvotro.alligator.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.base.BaseTabFragment;
import com.norvotro.alligator.framework.widget.dialog.AgDialog;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.ui.QuickReplayActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotificationFragment extends BaseTabFragment implements ViewInvalidateSection<Resource<List<Message>>> {

    /**
     * List view bound by ButterKnife in OnViewCreated, so it is null before that call.
     */
    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Banner that slides in while onNewMessage reports a positive count and slides out when
     * tapped.
     */
    @BindView(R.id.new_msg_tips)
    TextView new_msg_tips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void OnViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so ClearAllUnReadEvent is only received
        // between those two calls.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, view);
        // The arguments are read before the first refresh, so the very first successful load can
        // already open the reply screen for the requested message.
        handleIntent();
        initView();
        initListener();
        // The refresh spinner starts at once, and the list is filled by the refresh listener or by
        // show().
        recyclerView.setRefreshing(true, true);
        if (isShowDialog()) {
            showGetNotificationDialog();
        }
    }

    /**
     * Id of a message whose reply screen should open; it is set from the arguments or a new intent
     * and cleared by autoCallReplay once a loaded message matches it.
     */
    String toMessageId;

    private void initListener() {
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            float downY;
            int clickPos;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // The listener only watches taps and never claims the gesture, so scrolling and
                // the row's own click handling go on as usual.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // a release close to the press point counts as a tap on the item
                    if (Math.abs(motionEvent.getY() - downY) < 10) {
                        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        clickPos = recyclerView.getChildAdapterPosition(view);
                        // Only an unread item is changed: it is marked read locally, redrawn with
                        // the read background, and the view model is told its id.
                        Message msg = adapter.getItem(clickPos);
                        if (msg != null && !msg.isIsRead()) {
                            msg.setIsRead(true);
                            adapter.notifyItemChanged(clickPos);
                            VM(NotificationViewModel.class).readStatus(msg.getId());
                        }
                    }
                }
                // Returning false leaves the event with the children, so onTouchEvent below is
                // never needed.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        adapter.setOnLoadMoreListener(() -> {
            task(VM(NotificationViewModel.class).loadMore(), this);
        });
        // With an empty list a pull does a full first-page load; otherwise only items newer than
        // those shown are asked for.
        recyclerView.setRefreshListener(() -> {
            if (adapter.isEmpty()) {
                task(VM(NotificationViewModel.class).loadNew(), this);
            } else {
                task(VM(NotificationViewModel.class).loadUnread(), this);
            }
        });

        // A long press offers one item; choosing it sends the delete request and removes the row
        // at once, without waiting for the server's answer.
        adapter.setOnItemLongClickListener((adapter, view, i) -> {
            new AgDialog.Builder(getContext())
                    .setItems(Arrays.asList("删除通知"), (dialog, which) -> {
                        CommonApi.deleteNotificationQuick(this.adapter.getItem(i).getId());
                        this.adapter.remove(i);
                        dialog.dismiss();
                    }).setCancelable(true).show();
            return false;
        });
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationAdapter();
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Only the MESSAGE_ID string is read; with no arguments toMessageId keeps its current value.
     */
    private void handleIntent() {
        if (getArguments() != null) {
            toMessageId = getArguments().getString("MESSAGE_ID");
        }
    }

    /**
     * Scans the loaded messages for the first one whose goto id equals toMessageId. The id is
     * cleared before the sender check, so a message without senders ends the search for good and
     * nothing opens. The reply parameters are sent as JSON under "send_msg_param" inside the
     * "bundle" extra, and any draft the activity keeps under the message id is passed as tempMsg.
     */
    private void autoCallReplay() {
        for (Message message : adapter.getData()) {
            if (message.getGotoExt() != null && message.getGotoExt().getId().equals(toMessageId)) {
                toMessageId = null;
                if (message.getFromUsers() == null || message.getFromUsers().isEmpty()) {
                    return;
                }
                Intent intent = new Intent(getContext(), QuickReplayActivity.class);
                Bundle bundle = new Bundle();
                SendMessageParam param = new SendMessageParam();
                param.bindContext(getContext());
                param.user = message.getFromUsers().get(0);
                param.message_id = message.getGotoExt() != null ? message.getGotoExt().getId() : null;
                param.snap_id = message.getGotoExt() != null ? message.getGotoExt().getSnapId() : null;
                param.message = message;
                if (getContext() instanceof BaseLayoutActivity) {
                    param.tempMsg = (String) ((BaseLayoutActivity) getContext()).getTempData(param.message_id);
                }
                bundle.putString("send_msg_param", JsonUtil.getInstance().toJson(param));
                intent.putExtra("bundle", bundle);
                getContext().startActivity(intent);
                return;
            }
        }
    }

    /**
     * Marks every loaded message as read and redraws the whole list, since any row may have
     * changed.
     */
    @Subscribe
    public void onEventMessage(Events.ClearAllUnReadEvent event) {
        for (Message message : adapter.getData()) {
            message.setIsRead(true);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.new_msg_tips)
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the banner refreshes from the top and slides the banner down 44dp while
            // fading it. It is set to GONE only when the animation ends, which lets onNewMessage's
            // GONE check slide it back in later.
            case R.id.new_msg_tips:
                recyclerView.setRefreshing(true, true);
                recyclerView.scrollToPosition(0);
                new_msg_tips.animate().translationY(STools.dip2px(44)).alpha(0).setDuration(150).setInterpolator(new LinearOutSlowInInterpolator()).withEndAction(() -> new_msg_tips.setVisibility(View.GONE)).start();
                break;
        }
    }

    @Override
    public void onNewIntent(Bundle intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // When the fragment is not showing, only the id is stored; it is acted on after the
            // next successful load.
            toMessageId = intent.getString("MESSAGE_ID");
            if (isShow()) {
                task(VM(NotificationViewModel.class).loadUnread(), this);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Loads that start when the tab becomes visible follow the refresh listener's rule: newer
        // items only when the list already has data, a full first page when it is empty.
        if (!adapter.isEmpty()) {
            task(VM(NotificationViewModel.class).loadUnread(), this);
        } else {
            task(VM(NotificationViewModel.class).loadNew(), this);
        }
    }

    /**
     * True only when notifications are off for the app and more than a week has gone by since the
     * stored time. The time is saved whenever the week check passes, even when notifications are
     * on, so any call within the next week returns false.
     */
    private boolean isShowDialog() {
        boolean showTimeOut = false;
        long timeOut = Setting.getInstance().loadLong("NOTIFICATION_SHOW_LAST_TIME");
        // ask at most once a week
        if (System.currentTimeMillis() - timeOut > DateUtils.WEEK_IN_MILLIS) {
            showTimeOut = true;
            Setting.getInstance().saveLong("NOTIFICATION_SHOW_LAST_TIME", System.currentTimeMillis());
        }

        return !NotificationManagerCompat.from(getContext()).areNotificationsEnabled() && showTimeOut;
    }

    private void showGetNotificationDialog() {
        new AgDialog.Builder(getContext())
                .content("有人给你发消息或关注你时，即影会给你发送通知推送，在此之前需要获得你的相关授权。")
                .setPositiveButton("前去开启权限", ResUtils.getColor(R.color.color_blue_primary), (dialog, which) -> {
                    gotoSet();
                    dialog.dismiss();
                })
                .setNegativeButton(ResUtils.getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss())
                .setCancelable(true).show();
    }

    private void gotoSet() {
        Intent intent = new Intent();

        // Chooses the notification settings screen by platform level: from 8.0 the package goes in
        // the documented extra, on 5.0 to 7.1 in the "app_package" and "app_uid" extras, and below
        // 5.0 the app details screen is opened for the package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getContext().getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.0
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getContext().getPackageName());
            intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        }

        // Sets the flag rather than adding it, so the intent carries no other flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called with the number of new notifications. The view null check covers calls made before
     * binding. For example, with count 3 the banner text is the new_notification string formatted
     * with "3", and a hidden banner starts 44dp lower and transparent, then rises with an
     * overshoot in 300 ms. With count 0 or less a visible banner is hidden at once, with no
     * animation.
     */
    public void onNewMessage(int count) {
        if (new_msg_tips != null) {
            if (count > 0) {
                new_msg_tips.setText(String.format(ResUtils.getString(R.string.new_notification), String.valueOf(count)));
                if (new_msg_tips.getVisibility() == View.GONE) {
                    new_msg_tips.setVisibility(View.VISIBLE);
                    new_msg_tips.setTranslationY(STools.dip2px(44));
                    new_msg_tips.setAlpha(0);
                    new_msg_tips.animate().translationY(0).alpha(1).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
                }
            } else {
                if (new_msg_tips.getVisibility() == View.VISIBLE) {
                    new_msg_tips.setAlpha(0);
                    new_msg_tips.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void invalidate(Resource<List<Message>> resource) {
        // A LOADING resource for LOAD_NEW that carries data fills the list early; other LOADING
        // states change nothing.
        switch (resource.status) {
            case LOADING: {
                if (resource.loadType == LoadType.LOAD_NEW) {
                    if (resource.data != null) {
                        adapter.setNewData(resource.data);
                    }
                }

            }
            break;
            case ERROR:
                dispatchError(resource);
                break;
            case SUCCESS:
                dispatchSuccess(resource);
        }
    }

    private void dispatchError(Resource<List<Message>> listResource) {
        // For LOAD_NEW, data that comes with the error still replaces the list; the error view is
        // shown only when there is nothing to display, so a list that already has content stays on
        // screen.
        switch (listResource.loadType) {
            case LOAD_NEW: {
                if (listResource.data != null) {
                    adapter.setNewData(listResource.data);
                } else {
                    if (adapter.isEmpty()) {
                        recyclerView.showError();
                    }
                }
                recyclerView.setRefreshing(false);
            }
            break;
            case LOAD_MORE: {
                adapter.loadMoreFail();
            }
            break;
            case LOAD_PRE: {
                if (adapter.isEmpty()) {
                    recyclerView.showError();
                }
                recyclerView.setRefreshing(false);
            }
            break;
        }
    }

    /**
     * Matches old and new rows by message id. A null old id is treated as an empty string, so for
     * example a null old id against the new id "42" gives false. areContentsTheSame always returns
     * false, so every matched row is rebound, which also picks up changes in read state.
     */
    class DiffNotification extends DiffUtil.Callback {

        private final List<Message> oldData;
        private final List<Message> newData;

        DiffNotification(List<Message> oldData, List<Message> newData) {
            this.oldData = oldData;
            this.newData = newData;

        }

        @Override
        public int getOldListSize() {
            return oldData.size();
        }

        @Override
        public int getNewListSize() {
            return newData.size();
        }

        @Override
        public boolean areItemsTheSame(int i, int i1) {
            Message oldMessage = oldData.get(i);
            Message newMessage = newData.get(i1);
            if (oldMessage == null || newMessage == null) {
                return false;
            }
            String oldId = oldData.get(i).getId();
            String newId = newData.get(i1).getId();
            if (oldId == null) {
                oldId = "";
            }
            return oldId.equals(newId);
        }

        @Override
        public boolean areContentsTheSame(int i, int i1) {
            return false;
        }
    }

    private void dispatchSuccess(Resource<List<Message>> listResource) {
        switch (listResource.loadType) {
            case LOAD_NEW: {
                if (adapter.isEmpty()) {
                    adapter.setNewData(listResource.data);
                } else {
                    // Both lists are copied, so the callback compares fixed snapshots even though
                    // the adapter swaps its data while applying the diff.
                    adapter.setNewDataWithDiff(listResource.data, new DiffNotification(new ArrayList<>(adapter.getData()), new ArrayList<>(listResource.data)));
                    recyclerView.scrollToPosition(0);
                }
                recyclerView.setRefreshing(false);
            }
            break;
            case LOAD_MORE: {
                adapter.addData(listResource.data);
                // An empty page is the end: else the load-more row asks again at once, for ever.
                if (listResource.data.isEmpty()) adapter.loadMoreEnd();
            }
            break;
            case LOAD_PRE: {
                // New items go in at index 0. When nothing came back, the spinner is stopped but
                // no scroll is done.
                adapter.addData(0, listResource.data);
                recyclerView.setRefreshing(false);
                if (listResource.data.size() != 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
            break;
        }
        // Runs after every kind of successful load, so the target message is found in whichever
        // page brings it in.
        if (toMessageId != null) autoCallReplay();
    }

}
