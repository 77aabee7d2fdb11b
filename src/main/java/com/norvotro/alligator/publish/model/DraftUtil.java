/*
 * Builds and shows a draft's status notifications: warnings while processing or uploading, export
 * failure, upload failure and success. Each method takes the same steps: an intent that opens
 * HomeActivity, a high-priority, auto-cancelling notification on the channel "alligator", the
 * draft's cover as large icon when it has one, and a post through NotificationHelper. All of them
 * use the hash of the draft's uniqueId as the notification id. A newer notification for a draft
 * therefore replaces the older one instead of stacking beside it.
 */
package com.norvotro.alligator.publish.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.HomeActivity;
import com.norvotro.alligator.R;
import com.norvotro.alligator.push.NotificationHelper;
import com.norvotro.core.utils.ResUtils;

public class DraftUtil {

  /**
   * Shown by Draft.changeState when a failure is caused by ProcessMediaException.
   */
  static void showDraftFailNotification(Draft draft) {

    Intent intent = new Intent(AlligatorApplication.getApplication(),HomeActivity.class);
    // NEW_TASK is needed because the activity is started from the application context, not from an
    // activity; CLEAR_TOP returns to an existing HomeActivity instead of stacking another.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The draft's hashCode is the request code, so each draft gets its own PendingIntent;
    // UPDATE_CURRENT keeps a matching one and replaces its extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(AlligatorApplication.getApplication(),draft.hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(AlligatorApplication.getApplication(),"alligator");
        builder.setContentTitle("导出失败")
        .setContentText("\uD83D\uDE25 很抱歉你的即影导出失败")
        .setPriority(Notification.PRIORITY_HIGH)
        .setNumber(10)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);

      // instanceof is false for null too, so a draft without a cover gets no large icon.
      if(draft.getCoverBitmap() instanceof BitmapDrawable) {
        builder.setLargeIcon(((BitmapDrawable)draft.getCoverBitmap()).getBitmap());
      }
      builder.setSmallIcon(R.drawable.ic_notification_center)
      .setColor(ResUtils.getColor(R.color.color_blue_primary));
    // uniqueId, not id, keeps this number fixed after publishing replaces id, so the success
    // notification still replaces an earlier uploading one.
    NotificationHelper.notify(AlligatorApplication.getApplication(),draft.uniqueId.hashCode(),builder);
  }

  /**
   * Warns that processing is still running and that leaving the app may make it fail.
   */
  static void showDraftProcessNotification(Draft draft) {
    Intent intent = new Intent(AlligatorApplication.getApplication(),HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(AlligatorApplication.getApplication(),draft.hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(AlligatorApplication.getApplication(),"alligator");
    builder.setContentTitle("请尽快回来")
    .setContentText("⚠️ 你的即影还在导出中，离开 app 可能会导出失败，请尽快回来")
    .setPriority(Notification.PRIORITY_HIGH)
    .setNumber(10)
    .setAutoCancel(true)
    .setContentIntent(pendingIntent);


    if(draft.getCoverBitmap() instanceof BitmapDrawable) {
      builder.setLargeIcon(((BitmapDrawable)draft.getCoverBitmap()).getBitmap());
    }

    builder.setSmallIcon(R.drawable.ic_notification_center)
    .setColor(ResUtils.getColor(R.color.color_blue_primary));
    NotificationHelper.notify(AlligatorApplication.getApplication(),draft.uniqueId.hashCode(),builder);
  }

  /**
   * Same as the processing warning except for its text, which is about publishing.
   */
  static void showDraftUploadingNotification(Draft draft) {
    Intent intent = new Intent(AlligatorApplication.getApplication(), HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(AlligatorApplication.getApplication(),draft.hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(AlligatorApplication.getApplication(),"alligator");
        builder.setContentTitle("请尽快回来")
        .setContentText("⚠️ 你的即影还在发布中，离开 app 可能会发布失败，请尽快回来")
        .setPriority(Notification.PRIORITY_HIGH)
        .setNumber(10)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);

      if(draft.getCoverBitmap() instanceof BitmapDrawable) {
        builder.setLargeIcon(((BitmapDrawable)draft.getCoverBitmap()).getBitmap());
      }

      builder.setSmallIcon(R.drawable.ic_notification_center)
        .setColor(ResUtils.getColor(R.color.color_blue_primary));
      NotificationHelper.notify(AlligatorApplication.getApplication(),draft.uniqueId.hashCode(),builder);
  }

  /**
   * Shown by Draft.changeState when a failure is caused by UploadFailException; its text asks the
   * user to reopen the app and retry.
   */
  static void showDraftUploadFailNotification(Draft draft) {

    Intent intent = new Intent(AlligatorApplication.getApplication(), HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(AlligatorApplication.getApplication(),draft.hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(AlligatorApplication.getApplication(),"alligator");
    builder.setContentTitle("上传失败")
            .setContentText("\uD83D\uDE25 你的即影上传失败，请打开 app 重试")
            .setPriority(Notification.PRIORITY_HIGH)
            .setNumber(10)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent);

    if(draft.getCoverBitmap() instanceof BitmapDrawable) {
      builder.setLargeIcon(((BitmapDrawable)draft.getCoverBitmap()).getBitmap());
    }

    builder.setSmallIcon(R.drawable.ic_notification_center)
            .setColor(ResUtils.getColor(R.color.color_blue_primary));
    NotificationHelper.notify(AlligatorApplication.getApplication(),draft.uniqueId.hashCode(),builder);
  }

  /**
   * Shown by Draft.changeState on success, only when the action passes the upload check there.
   */
  static void showDraftSuccessNotification(Draft draft) {
    Intent intent = new Intent(AlligatorApplication.getApplication(),HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(AlligatorApplication.getApplication(),draft.hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(AlligatorApplication.getApplication(),"alligator");
        builder.setContentTitle("发布成功")
        .setContentText("☑️ 你的即影已发布成功")
        .setPriority(Notification.PRIORITY_HIGH)
        .setNumber(10)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent);


      if(draft.getCoverBitmap() instanceof BitmapDrawable) {
        builder.setLargeIcon(((BitmapDrawable)draft.getCoverBitmap()).getBitmap());
      }

      builder.setSmallIcon(R.drawable.ic_notification_center)
      .setColor(ResUtils.getColor(R.color.color_blue_primary));
    NotificationHelper.notify(AlligatorApplication.getApplication(),draft.uniqueId.hashCode(),builder);
  }
}
