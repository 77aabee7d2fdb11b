/*
 * Models a push notification payload and prepares it for display. The is* helpers compare type
 * against fixed names. prepare first fills message for "message" pushes from the url's content
 * query parameter. It then either calls the callback at once or loads thumbnail as a Bitmap
 * through Glide on a background thread before calling it. Fields are public and read directly;
 * thumbnailBitmap is transient and set only by prepare.
 */
package com.norvotro.alligator.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.norvotro.alligator.view.story.loader.Platform;
import com.norvotro.core.utils.Func;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

public class PushMessage implements Serializable {

    public String action;

    public String attached_info;

    public String payload_id;
    public String zh_image;
    public String notification_id;

    public String message;

    public String url;

    public String thumbnail;

    public String android_min_app_version;

    public String title;

    public String type;
    public String id;
    public String alert;

    /**
     * Assigned only after a successful load in prepare, inside the task posted to Platform.get(),
     * just before func runs; otherwise null, and never serialized.
     */
    public transient Bitmap thumbnailBitmap;

    /**
     * Each check calls equals on the constant, so a null type yields false rather than throwing.
     */
    public boolean isDefault() {
        return "default".equals(type);
    }

    public boolean isFollow() {
        return "follow".equals(type);
    }

    public boolean isBroadcast() {
        return "broadcast".equals(type);
    }

    public boolean isStat() {
        return "stat".equals(type);
    }

    public boolean isNewSnap() {
        return "new_snap".equals(type);
    }

    public boolean isMessage() {
        return "message".equals(type);
    }

    /**
     * If thumbnail is empty, func runs synchronously on the caller's thread. Otherwise it runs
     * later through Platform.get(), with thumbnailBitmap left null if the load fails.
     */
    public void prepare(Func<Object> func, Context context) {
        if (isMessage()) {
            // For message pushes the shown text comes from url: a url ending in ?content=hi sets
            // message to "hi", and a url without that parameter sets it to null.
            Uri uri = Uri.parse(url);
            String content = uri.getQueryParameter("content");
            this.message = content;
        }

        if (TextUtils.isEmpty(thumbnail)) {
            func.run(null);
        } else {
            // futureTarget.get() blocks until Glide finishes, which is why the load runs on its
            // own new thread.
            new Thread(() -> {
                FutureTarget<Bitmap> futureTarget =
                        Glide.with(context)
                                .asBitmap()
                                .load(thumbnail)
                                .submit();
                try {
                    Bitmap bitmap = futureTarget.get();
                    // The bitmap is stored inside the posted task, so it is in place on that
                    // executor by the time func runs.
                    Platform.get().execute(() -> {
                        thumbnailBitmap = bitmap;
                        func.run(null);
                    });

                } catch (InterruptedException e) {
                    // Both caught failures still post func, so the caller gets its callback with
                    // thumbnailBitmap left null.
                    e.printStackTrace();
                    Platform.get().execute(() -> func.run(null));
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    Platform.get().execute(() -> func.run(null));
                }
            }).start();
        }
    }

}
