/*
 * Runs an action only once a set of runtime permissions is held, and asks for them when needed.
 * runWithCheckPermissions either calls the callback at once or files it under a new request code
 * in callbackMap. It then asks the system directly or first shows a rationale dialog, whose
 * PermissionRequest later proceeds or cancels. The system's answer returns through
 * onRequestPermissionsResult and a cancel goes through the private onPermissionDenied; both look
 * up the callback by code, fire it and remove it.
 */
package com.norvotro.alligator.framework.base;

import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norvotro.core.utils.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 请求权限的activity
 */

public abstract class RequestPermissionsActivity extends BaseLayoutActivity {

    public interface OnRequestCallback {
        void onPermissionsSuccess();

        void onPermissionDenied();
    }

    /**
     * Pending callbacks keyed by request code; an entry lives from the request until its result or
     * cancellation arrives.
     */
    private final SparseArray<OnRequestCallback> callbackMap = new SparseArray<>();
    /**
     * Next request code, taken only when permissions must be asked for, so overlapping requests
     * get distinct codes such as 0 and then 1.
     */
    private int requestPermissionCounter = 0;


    public void runWithCheckPermissions(String[] permissions, String title, String excuseMessage, OnRequestCallback callback) {
        if (PermissionUtils.hasSelfPermissions(this, permissions)) {
            callback.onPermissionsSuccess();
        } else {
            // The code is reserved before branching so that the dialog path and the direct request
            // both report back under the same key.
            int requestCode = requestPermissionCounter++;
            callbackMap.put(requestCode, callback);
            // When the system says a rationale should be shown, the request is wrapped and held
            // until the user answers the dialog instead of being sent at once.
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                PermissionRequest request = new PermissionRequest(this, permissions, requestCode);
                onPermissionExplainWhy(request, title, excuseMessage);
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An unknown code, such as one already handled, is ignored.
        final OnRequestCallback callback = this.callbackMap.get(requestCode);
        if (callback == null) return;
        // With a target SDK below M (23), the permission state is read again instead of relying on
        // grantResults.
        if (PermissionUtils.getTargetSdkVersion(this) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(this, permissions)) {
            callback.onPermissionDenied();//兼需版本过低，没有权限
        } else {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                callback.onPermissionsSuccess();
            } else {
                callback.onPermissionDenied();
            }
        }
        // Removing the entry after dispatch keeps a repeated result for the same code from firing
        // the callback again.
        this.callbackMap.remove(requestCode);
    }

    /**
     * Non-final, so a subclass can replace the explanation UI; the default falls back to built-in
     * title and message when either is empty, proceeds on the positive button and cancels on the
     * negative button or on dismissal.
     */
    public void onPermissionExplainWhy(final PermissionRequest request, String title, String excuseMessage) {
        new AlertDialog.Builder(this)
                .setTitle(TextUtils.isEmpty(title) ? "权限请求" : title)
                .setMessage(TextUtils.isEmpty(excuseMessage) ? "请求打开一些必要权限？" : excuseMessage)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Reached from PermissionRequest.cancel; reports denial for the dialog path without any system
     * request, then drops the entry.
     */
    private void onPermissionDenied(int requestCode) {
        OnRequestCallback callback = this.callbackMap.get(requestCode);
        if (callback == null) return;
        callback.onPermissionDenied();
        this.callbackMap.remove(requestCode);
    }

    /**
     * Holds a request deferred behind the rationale dialog; the activity is held weakly, so once
     * it has been collected proceed and cancel do nothing.
     */
    public static final class PermissionRequest {
        private final WeakReference<RequestPermissionsActivity> weakTarget;
        private final String[] requestPermission;
        private final int requestCode;

        private PermissionRequest(RequestPermissionsActivity target, String[] requestPermission, int requestCode) {
            this.weakTarget = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.requestPermission = requestPermission;
        }

        public void proceed() {
            RequestPermissionsActivity target = this.weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, requestPermission, requestCode);
        }

        public void cancel() {
            RequestPermissionsActivity target = this.weakTarget.get();
            if (target == null) return;
            target.onPermissionDenied(requestCode);
        }

    }
}
