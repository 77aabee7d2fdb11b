/*
 * Shows a transparent activity with no transition animation, whose only job is to host a chain of
 * dialogs for an invite-friends campaign. It first shows an invite dialog whose texts depend on
 * the active count from UnReadMsgManager and on a saved joined flag. A link in that dialog reaches
 * onClick, which swaps in an address form. The form is checked, confirmed in a second dialog, then
 * posted as JSON through an AlligatorLoadTask, and the outcome returns through the
 * ViewInvalidateSectionV2 callbacks. The activity finishes only once neither the invite dialog nor
 * the address dialog is showing.
 */
package com.norvotro.alligator.ui.active;

import android.arch.lifecycle.LiveData;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.services.UnReadMsgManager;
import com.norvotro.alligator.ui.share.ShareAppActionSheet;
import com.norvotro.alligator.utils.HtmlUtils;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.spanview.LinkMovementClickMethod;
import com.norvotro.alligator.view.spanview.UrlClickableSpan;
import com.norvotro.alligator.wxapi.ShareUtils;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class InviteFriendsActiveActivity extends BaseLayoutActivity implements UrlClickableSpan.OnProxyClick, ViewInvalidateSectionV2<Resource<Object>> {


    /**
     * Target invite count that picks the invite dialog's branch: below it the dialog shows
     * progress and how many remain, at or above it a congratulations view. For example, 7 active
     * shows 7 and 13 remaining.
     */
    private static final int INVITE_MAX_COUNT = 20;

    private AlertDialog mWriteDialog;
    /**
     * Blocking spinner shown while the address is submitted; only invalidateError dismisses it.
     */
    private AlertDialog mProgress;
    private AlertDialog mInviteFriendDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent decor and zero transitions make only the dialog appear over the previous
        // screen.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        overridePendingTransition(0, 0);

        showInviteFriendDialog();

    }


    private void showInviteFriendDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.invite_friends_dialog_invite, null);
        initInviteView(view);
        mInviteFriendDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setOnDismissListener((dialog) -> InviteFriendsActiveActivity.this.finishCurrent())
                .create();

        showDialogStyle(mInviteFriendDialog);
    }

    /**
     * Applies the shared window animation and shows the dialog. The width is written after show()
     * and pushed back with setAttributes, and it makes the dialog 48dp narrower than the screen. A
     * null background lets the inflated layout draw its own.
     */
    private void showDialogStyle(AlertDialog alertDialog) {
        alertDialog.getWindow().setWindowAnimations(R.style.InviteUserDialog);
        alertDialog.show();
        alertDialog.getWindow().getAttributes().width = (DisplayUtils.getScreenWidth() - STools.dip2px(48));
        alertDialog.getWindow().setAttributes(alertDialog.getWindow().getAttributes());
        alertDialog.getWindow().setBackgroundDrawable(null);


    }


    private void initInviteView(View rootView) {
        ViewHolder viewHolder = new ViewHolder(rootView);

        int activeCount = UnReadMsgManager.getInstance().getActiveCount();

        // Three branches: no active count or already joined gives a history link with the v1 text;
        // 1 to 19 formats count and remainder; 20 or more switches the icon and adds the v3 HTML
        // line.
        if (activeCount == 0 || Setting.getInstance().loadBoolean("IS_ALREADY_JOIN_ACTIVITY")) {
            viewHolder.getTextView(R.id.invite_user_dialog_invite_history).setText(R.string.invite_user_view_history);
            viewHolder.getTextView(R.id.invite_user_dialog_invite_content).setText(R.string.invite_user_content_v1);
        } else if (activeCount < INVITE_MAX_COUNT) {

            viewHolder.getTextView(R.id.invite_user_dialog_invite_history).setText(String.format(ResUtils.getString(R.string.invite_user_view_invite_count), activeCount, INVITE_MAX_COUNT - activeCount));
            viewHolder.getTextView(R.id.invite_user_dialog_invite_content).setText(R.string.invite_user_content_v1);

        } else {

            viewHolder.getImageView(R.id.invite_user_dialog_icon).setImageResource(R.drawable.invite_congratulations);

            viewHolder.getTextView(R.id.invite_user_dialog_invite_history).setText(String.format(ResUtils.getString(R.string.invite_user_active_satisfy), activeCount));

            String inviteContent = String.format(ResUtils.getString(R.string.invite_user_content_v2), activeCount);
            viewHolder.getTextView(R.id.invite_user_dialog_invite_content).setText(inviteContent);
            viewHolder.getTextView(R.id.invite_user_dialog_invite_content_2).setVisibility(View.VISIBLE);
            // The movement method lets link spans in this text receive taps. Passing this activity
            // to htmlFormat as the proxy routes those taps to onClick.
            viewHolder.getTextView(R.id.invite_user_dialog_invite_content_2).setMovementMethod(LinkMovementClickMethod.getInstance());
            viewHolder.getTextView(R.id.invite_user_dialog_invite_content_2).setText(HtmlUtils.htmlFormat(ResUtils.getString(R.string.invite_user_content_v3), InviteFriendsActiveActivity.this));

        }

        // In every branch, tapping the history text opens the web page at the share data URL.
        viewHolder.getTextView(R.id.invite_user_dialog_invite_history).setOnClickListener(v -> {

            UIManager.openWeb(ShareUtils.getShareAppData().url, false, null);
        });

        // A user who already submitted an address sees the button relabelled to continue inviting.
        if (Setting.getInstance().loadBoolean("IS_ALREADY_JOIN_ACTIVITY")) {
            viewHolder.getTextView(R.id.invite_user_dialog_invite_btn).setText("继续邀请");
        }

        viewHolder.get(R.id.invite_user_dialog_invite_btn).setOnClickListener(v -> {
            ShareAppActionSheet.show(InviteFriendsActiveActivity.this, null);
        });

        viewHolder.get(R.id.invite_user_dialog_close).setOnClickListener(v -> {
            if (mInviteFriendDialog != null) {
                mInviteFriendDialog.dismiss();
            }
        });
    }


    /**
     * Only "action_write_ad" is handled, but true is returned for any action. The address dialog
     * is shown before the invite dialog is dismissed. When the invite dialog's dismiss listener
     * calls finishCurrent, the address dialog is already showing, so the activity stays open.
     */
    @Override
    public boolean onClick(String action) {
        if (action.equals("action_write_ad")) {
            showWriteAdDialog();
            if (mInviteFriendDialog != null) {
                mInviteFriendDialog.dismiss();
            }
        }
        return true;
    }

    private void showWriteAdDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.invite_friends_dialog_write_adress, null);
        initWriteAddressView(view);
        // Not cancelable, so back and outside taps cannot close it; only the close button or a
        // successful submit dismisses it.
        mWriteDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setOnDismissListener((dialog) -> InviteFriendsActiveActivity.this.finishCurrent())
                .setCancelable(false)
                .create();
        showDialogStyle(mWriteDialog);
    }


    /**
     * 初始化 地址填写 view
     */
    private void initWriteAddressView(View rootView) {
        ViewHolder viewHolder = new ViewHolder(rootView);

        EditText nameEdit = viewHolder.get(R.id.invite_user_dialog_edit_name);
        EditText phoneEdit = viewHolder.get(R.id.invite_user_dialog_edit_phone);
        EditText addressEdit = viewHolder.get(R.id.invite_user_dialog_edit_address);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit button stays selected while any field is empty, so selected marks an
                // incomplete form. Each of the three fields shares this watcher, so any edit
                // rechecks all of them.
                if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(addressEdit.getText())) {
                    viewHolder.get(R.id.invite_user_dialog_submit).setSelected(true);
                } else {
                    viewHolder.get(R.id.invite_user_dialog_submit).setSelected(false);
                }
            }
        };

        nameEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        addressEdit.addTextChangedListener(textWatcher);
        // All fields start empty and the watcher has not fired yet, so the incomplete state is set
        // by hand.
        viewHolder.get(R.id.invite_user_dialog_submit).setSelected(true);

        // The selected state does not block the click; instead the fields are checked in name,
        // phone, address order, and the first empty one gets focus and the keyboard.
        viewHolder.get(R.id.invite_user_dialog_submit).setOnClickListener(v -> {
            if (TextUtils.isEmpty(nameEdit.getText())) {
                STools.showSoftInput(nameEdit);
                return;
            }

            if (TextUtils.isEmpty(phoneEdit.getText())) {
                STools.showSoftInput(phoneEdit);
                return;
            }

            if (TextUtils.isEmpty(addressEdit.getText())) {
                STools.showSoftInput(addressEdit);
                return;
            }

            // Hides the keyboard before the confirmation dialog appears over the form.
            STools.hideSoftInput(addressEdit);

            showAgainSureDialog(nameEdit.getText().toString(), phoneEdit.getText().toString(), addressEdit.getText().toString());
        });

        viewHolder.get(R.id.invite_user_dialog_close).setOnClickListener(v -> {
            if (mWriteDialog != null) {
                mWriteDialog.dismiss();
            }
        });

        // The form dialog is only shown after this method returns, so the keyboard request is
        // posted with a 50ms delay to run after the dialog is up.
        rootView.postDelayed(() -> {
            STools.showSoftInput(nameEdit);
        }, 50);
    }


    /**
     * A last confirmation before a submit that cannot be changed. Cancel does nothing and leaves
     * the form open with its input.
     */
    private void showAgainSureDialog(String name, String phone, String address) {
        new AlertDialog.Builder(this)
                .setTitle("确认提交吗？")
                .setMessage("提交后不可修改，请确认地址无误")
                .setNegativeButton("取消", (d, i) -> {

                })
                .setPositiveButton("确认提交", (d, i) -> {
                    submitAddress(name, phone, address);
                })
                .setCancelable(false)
                .show();
    }


    private void submitAddress(String name, String phone, String address) {
        showProgressDialog();
        // The spinner goes up first. The task's outcome is delivered to this activity's invalidate
        // callbacks.
        task(submitAddressTask(name, phone, address), this);
    }

    private void showProgressDialog() {
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, STools.dip2px(20), 0, STools.dip2px(20));
        mProgress = new AlertDialog.Builder(this)
                .setView(progressBar)
                .setCancelable(false)
                .show();
    }

    private AlligatorLoadTask<Object> submitAddressTask(String name, String phone, String address) {
        return new AlligatorLoadTask<Object>() {

            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Object>>> loadFromNet() {
                // values are quoted and escaped so user input cannot break the JSON body
                String q = "{\n" +
                    "    \"name\":" + JSONObject.quote(name) + ",\n" +
                    "    \"phone\":" + JSONObject.quote(phone) + ",\n" +
                    "    \"address\":" + JSONObject.quote(address) + "\n" +
                    "}";

                // Sends the built string as a UTF-8 JSON request body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), q);

                // The response is exposed as LiveData for the task framework to observe.
                return AlligatorHttpService.alligatorAPI.activityAddress(body).asLiveData();
            }
        };
    }

    /**
     * Called from both dialogs' dismiss listeners and after a successful submit. For example,
     * closing the invite dialog with no address dialog ever created leaves both conditions true,
     * so the activity finishes without animation.
     */
    private void finishCurrent() {
        if ((mInviteFriendDialog == null || !mInviteFriendDialog.isShowing())
                && (mWriteDialog == null || !mWriteDialog.isShowing())) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void invalidateSuccess(Resource<Object> data) {
        // Success is handled exactly like an empty result: both count as a completed submit.
        invalidateEmpty(data);
    }

    @Override
    public void invalidateError(Resource<Object> data) {
        // On failure the spinner is removed but the address dialog stays open, so the user can
        // submit again.
        UIManager.showToast(data.message);
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void invalidateLoading(Resource<Object> data) {

    }

    @Override
    public void invalidateEmpty(Resource<Object> data) {
        // The address dialog is dismissed first, and its dismiss listener already tries to finish.
        // The joined flag is saved so the next invite dialog shows the history text and the
        // continue label. An event is posted for other screens, then finishCurrent runs again.
        UIManager.showToast("提交成功");
        if (mWriteDialog != null) {
            mWriteDialog.dismiss();
        }
        Setting.getInstance().saveBoolean("IS_ALREADY_JOIN_ACTIVITY", true);
        EventBus.getDefault().post(new Events.FeedNewUserGuideUpdateEvents());
        finishCurrent();
    }
}
