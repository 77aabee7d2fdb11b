/*
 * Passes a Parcelable to another process of this app as an ordered broadcast, and republishes it
 * on the receiving process's RxBus. sendCrossProcessData builds a broadcast limited to this
 * package and attaches a PendingIntent as proof of sender. It emits true only when the final
 * result code is RESULT_OK. onReceive checks that the PendingIntent was created by the same
 * package before it posts the data and marks the result OK.
 */
package com.zhihu.android.base.receiver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zhihu.android.base.util.RxBus;
import com.zhihu.android.modularity.R;

import io.reactivex.Single;

public class CommunicationReceiver extends BroadcastReceiver {

    private static final String EXTRA_PENDING_INTENT = "CommunicationReceiver:EXTRA_PENDING_INTENT";
    private static final String EXTRA_DATA_OBJ = "CommunicationReceiver:EXTRA_DATA_OBJ";

    private static final String INTENT_ACTION = "com.zhihu.android.EVENT";
    private static final String INTENT_ACTION_CAT = "com.zhihu.android.EVENT_CAT";

    /**
     * Created once per process on the first send and reused for every later broadcast.
     */
    @Nullable
    private static PendingIntent callerPendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // On a rejected intent, an OK already set by an earlier receiver is kept; otherwise the
        // result is RESULT_FIRST_USER, which the sender reads as false.
        if (!isValidIntent(context, intent)) {
            if (getResultCode() == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, null, null);
            } else {
                setResult(Activity.RESULT_FIRST_USER, null, null);
            }
            return;
        }

        Parcelable data = intent.getParcelableExtra(EXTRA_DATA_OBJ);
        if (data != null) {
            RxBus.getInstance().postInApp(data);
        }

        setResult(Activity.RESULT_OK, null, null);
    }

    /**
     * getCreatorPackage reports the package that created the PendingIntent, so a matching name
     * shows the sender is this app. A missing extra gives a null that throws, and any exception
     * counts as invalid.
     */
    protected static boolean isValidIntent(Context context, Intent intent) {
        try {
            PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
            String sender = pendingIntent.getCreatorPackage();

            return TextUtils.equals(sender, context.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 跨进程发送数据
     *
     * @param context    Context
     * @param dataObject 要发送的数据对象，必须实现 <code>Parcelable</code> 接口
     */
    public static <T extends Parcelable> Single<Boolean> sendCrossProcessData(final Context context, final T dataObject) {
        return Single.unsafeCreate(emitter -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DATA_OBJ, dataObject);
            intent.putExtra(EXTRA_PENDING_INTENT, getCallerPendingIntent(context));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(INTENT_ACTION);
            intent.addCategory(INTENT_ACTION_CAT);
            intent.setPackage(context.getPackageName());

            // The initial code is RESULT_FIRST_USER, so if no receiver sets RESULT_OK the final
            // receiver emits false.
            context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context resultContext, Intent resultIntent) {
                    emitter.onSuccess(getResultCode() == Activity.RESULT_OK);
                }
            }, null, Activity.RESULT_FIRST_USER, null, null);
        });
    }

    private static PendingIntent getCallerPendingIntent(Context context) {
        if (callerPendingIntent == null) {
            Intent intent = new Intent();
            // The empty Intent, with the resource id as request code, exists only to create a
            // PendingIntent whose creator package can be checked.
            callerPendingIntent = PendingIntent.getActivity(context, R.id.communication_pending_intent_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return callerPendingIntent;
    }
}
