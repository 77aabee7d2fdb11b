/*
 * Holds one piece of content on its way to publishing and tracks it through the states prepare,
 * process, uploading, success and fail. Subclasses implement action(), which does the work and
 * calls changeState at each step. changeState records the state, shows notifications through
 * DraftUtil, posts EventBus events, tells PublishManager on success and then informs bound
 * UploadProgressListeners. Caption, sticker tags, background music and location are gathered
 * through the add and set methods before action() runs, and requestSnapInfo packs them into the
 * publish request. The IDraftTask does the media processing and is shared with subclasses.
 */
package com.norvotro.alligator.publish.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.model.LocationInfo;
import com.norvotro.alligator.model.PublishSnapInfo;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.SnapMeta;
import com.norvotro.alligator.publish.FinishShareTask;
import com.norvotro.alligator.publish.PublishManager;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.exception.UploadFailException;
import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.edit.WidgetBaseView;
import com.norvotro.core.utils.FileUtils;
import com.norvotro.resdownload.AgDownloadManager;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class Draft
{
    /**
     * Values kept in uploadState; PhotoDraft moves through 1 and 2, then ends at 3 on success or 4
     * on failure.
     */
    public static final int STATE_PREPARE = 0;
    public static final int STATE_PROCESS = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAIL = 4;


    /**
     * Marker for state ints; with SOURCE retention it leaves nothing in the compiled class and
     * checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface State
    {
    }

    /**
     * Set by changeState before listeners are called, so a listener reading it sees the new state;
     * it stays at STATE_PREPARE until action() starts.
     */
    public @State
    int uploadState = STATE_PREPARE;

    //发送类型
    public static final int SEND_TYPE_UPLOAD = 0x1;  //上传服务器
    /**
     * Bit flags for action: upload is 1 and save-local is 2, so both together would be 3.
     */
    public static final int SEND_TYPE_SAVE_LOCAL = 0x1 << 1;//存储本地

    /**
     * Set from the edit model; requestSnapInfo reads index 0 as latitude and index 1 as longitude,
     * and null means no location is sent.
     */
    protected double[] location;
    public int action; //发送类型
    /**
     * Milliseconds at construction; it seeds id and is sent as the publish time.
     */
    public long createTime;
    /**
     * Path of the processed media; once set, a later action() reuses it, and after publishing it
     * may point at the cache copy.
     */
    public String finalMediaPath;
    /**
     * Message of the exception passed with the last STATE_FAIL, left as it was when that exception
     * is null.
     */
    public String errorMsg;

    BgmWrap bgm;

    private Drawable coverDrawable;

    public abstract void action();

    /**
     * Server reply stored by a subclass on publish; while it is null, changeState skips
     * finishShareTask.
     */
    private Snap result;

    public FinishShareTask finishShareTask;

    /**
     * Starts equal to uniqueId and is replaced by the server's snap id once publishing succeeds.
     */
    protected String id;

    //系统认定的当前视频的唯一 ID
    protected final String uniqueId;

    /**
     * Volatile so a value set on one thread is seen by another thread calling isCancel.
     */
    private volatile boolean cancel;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Wrapped as a BitmapDrawable so DraftUtil can take the bitmap back out for the notification's
     * large icon.
     */
    public void setCoverDrawable(Bitmap coverBitmap) {
        this.coverDrawable = new BitmapDrawable(coverBitmap);
    }

    public String getId() {
        return id;
    }

    public Drawable getCoverBitmap() {
        return coverDrawable;
    }

    /**
     * Called from changeState on whichever thread changes the state; onProgress is never called in
     * this class.
     */
    public interface UploadProgressListener {
        void onProgress(int progress);
        void onStateChange(int state);
    }

    /**
     * Weak references, so binding does not keep a listener's owner alive. Cleared entries stay in
     * the list and are skipped. Screens bind on the main thread while the publish thread walks the
     * list in changeState, so the walk goes over a copy.
     */
    private List<WeakReference<UploadProgressListener>> listeners = new CopyOnWriteArrayList<>();


    /**
     * id is the MD5 of the creation time written in decimal, so drafts made in the same
     * millisecond share it; uniqueId keeps this first value after id changes.
     */
    public Draft(IDraftTask draftTask, int action) {
        this.draftTask = draftTask;
        this.action = action;
        this.createTime = System.currentTimeMillis();
        this.id = CommonUtils.md5("" + createTime);
        this.uniqueId = id;
    }

    protected final Set<String> inputTag = new HashSet<>();

    /**
     * Only views with a non-null tag count, and the set drops repeats, so two stickers with the
     * same tag send that text once.
     */
    public void addSticks(List<WidgetBaseView> stickerViews) {
        for (WidgetBaseView view : stickerViews) {
            if(view.getTag() != null) {
                inputTag.add(view.getTag());
            }
        }
    }

    public void addBgm(BgmWrap bgm) {
        this.bgm = bgm;
    }

    /**
     * Does the media work for this draft; set at construction and never replaced.
     */
    final IDraftTask draftTask;

    /**
     * editDraftModel must not be null; a null location leaves any earlier location in place.
     */
    public void setDraftModel(EditDraftModel editDraftModel) {
      draftTask.setDraftModel(editDraftModel);
      double[] location = editDraftModel.getLocation();
      if(location != null) {addLocation(location);}
    }

    private void addLocation(double[] location) {
        this.location = location;
    }

    boolean isImageVideo() {
        return draftTask.isImageVideo();
    }

    private String desc;

    public void addDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Builds the common part of the publish request, and subclasses add type and media details.
     * Example: location {31.2, 121.5} becomes latitude 31.2f and longitude 121.5f, and tags {a, b}
     * become the text array in set order.
     */
    protected PublishSnapInfo requestSnapInfo() {
        PublishSnapInfo publishSnapInfo = new PublishSnapInfo();
        publishSnapInfo.setCaption(desc);
        publishSnapInfo.setPtime_ms(createTime);

        SnapMeta snapMeta = new SnapMeta();
        snapMeta.setSource_type(draftTask.sourceIsVideo() ? "video" : "image");
        if(location != null) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLatitude((float)location[0]);
            locationInfo.setLongitude((float) location[1]);
            snapMeta.setLocation(locationInfo);
        }
        snapMeta.setText(inputTag.toArray(new String[]{}));
        publishSnapInfo.setMeta(snapMeta);

        // An id is sent only when both the wrapper and its inner bgm are present.
        if(bgm != null && bgm.bgm != null) {
          publishSnapInfo.setBgm_id(bgm.bgm.getId());
        }

        return publishSnapInfo;
    }

    protected void setResult(Snap result) {
        this.result = result;
    }

    /**
     * e is read only for STATE_FAIL. On success, finishShareTask and PublishManager run before the
     * success event is posted, and listeners are told last, after every side effect.
     */
    public void changeState(@State int state, Exception e) {
        this.uploadState = state;
        if(state == STATE_FAIL) {
            if(e != null) {
                this.errorMsg = e.getMessage();
            }
            // Processing and upload errors get different notifications; any other exception type
            // gets none but still posts the fail event.
            if(e instanceof ProcessMediaException) {
                DraftUtil.showDraftFailNotification(this);
            } else if(e instanceof UploadFailException) {
                DraftUtil.showDraftUploadFailNotification(this);
            }
            EventBus.getDefault().post(new Events.SnapPublishFailEvent());
        } else if(state == STATE_SUCCESS) {
            if((action | SEND_TYPE_UPLOAD) == SEND_TYPE_UPLOAD) {
              // The stored flag makes the new-user guide event fire only on the first successful
              // send.
              if(!Setting.getInstance().loadBoolean("SEND_FIRST_SNAP",false)) {
                Setting.getInstance().saveBoolean("SEND_FIRST_SNAP", true);
                EventBus.getDefault().post(new Events.FeedNewUserGuideUpdateEvents());

              }
              if(finishShareTask != null && result != null) {
                finishShareTask.run(result);
              }
            }
            PublishManager.instance().uploadSuccess(this);

            if((action | SEND_TYPE_UPLOAD) == SEND_TYPE_UPLOAD) {
              DraftUtil.showDraftSuccessNotification(this);

              UIManager.showSendFinishActivity(result);
            }
            EventBus.getDefault().post(new Events.SnapPublishSuccessEvent());
        }
        // A listener bound from inside onStateChange is not in this walk's snapshot, so it hears
        // only later changes; cleared references are skipped.
        for (WeakReference<UploadProgressListener> listenerWeakReference : listeners) {
            if(listenerWeakReference.get() != null) {
                listenerWeakReference.get().onStateChange(uploadState);
            }
        }
    }

    /**
     * Binding a listener that is already bound does nothing, so each listener gets one callback
     * per change.
     */
    public void bindUploadProgressListener(UploadProgressListener progressListener) {
        // the list holds weak references, so compare against their referents
        for (WeakReference<UploadProgressListener> listenerWeakReference : listeners) {
            if(listenerWeakReference.get() == progressListener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(progressListener));
    }

    /**
     * Every entry for this listener is cleared, and the empty references stay in the list.
     */
    public void unBindProgressListener(UploadProgressListener progressListener) {
        // clearing instead of removing keeps an ongoing iteration in changeState safe
        for (WeakReference<UploadProgressListener> listenerWeakReference : listeners) {
            if(listenerWeakReference.get() == progressListener) {
                listenerWeakReference.clear();
            }
        }
    }

    /**
     * Width and height pair that equals compares by value.
     */
    public static class Size
    {
        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public int width;
        public int height;

        @Override public boolean equals(Object obj) {
            if (obj instanceof Size) {
                Size size = (Size) obj;
                return size.width == this.width && size.height == this.height;
            }
            return false;
        }
    }

    /**
     * Returns finalMediaPath unchanged when resUrl is empty; otherwise it copies the file to the
     * download manager's cache file for resUrl, deletes the original and returns the cache path.
     */
    static String moveDataToCache(String finalMediaPath, String resUrl) {
        if(TextUtils.isEmpty(resUrl)) {
            return finalMediaPath;
        }
        File originFile = AgDownloadManager.getCacheFile(resUrl);
        try {
            FileUtils.copy(new File(finalMediaPath),originFile);
            FileUtils.delete(finalMediaPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return originFile.getAbsolutePath();
    }



}
