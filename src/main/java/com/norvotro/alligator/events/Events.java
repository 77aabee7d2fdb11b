/*
 * Groups the app's event types as static nested classes, each either carrying one or two final
 * fields set once in its constructor or carrying nothing, so that its type alone is the signal.
 * ApkDownload in this document posts InstallNewApkEvent on the default EventBus once an update
 * file has downloaded. EventBus delivers by event class, so each class here acts as its own
 * channel and needs no shared state or call order.
 */
package com.norvotro.alligator.events;

import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.edit.EditTextConfig;
import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.App;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.publish.FinishShareTask;
import com.norvotro.alligator.publish.model.Draft;

public class Events {

    /**
     * Carries the album that was removed; the reference is final, though the AlbumInfo it points
     * to can still be changed by whoever holds it.
     */
    public static class AlbumInfoDeleteEvent{
        public final AlbumInfo info;
        public AlbumInfoDeleteEvent(AlbumInfo info) {
            this.info = info;
        }
    }

    public static class AlbumInfoChangeEvent{
        public final AlbumInfo info;
        public AlbumInfoChangeEvent(AlbumInfo info) {
            this.info = info;
        }
    }

    public static class AlbumInfoCreateEvent{
        public final AlbumInfo info;

        public AlbumInfoCreateEvent(AlbumInfo info) {
            this.info = info;
        }
    }

    /**
     * Carries the Message whose send has completed, passed through exactly as given to the
     * constructor.
     */
    public static class MessageSendFinish{
        public final Message data;
        public MessageSendFinish(Message data){
            this.data = data;
        }
    }

    public static class AddDescEvent{
        public final String desc;
        public AddDescEvent(String desc) {
            this.desc = desc;
        }
    }
    /**
     * Has no fields, so subscribers learn nothing beyond the fact that it was posted.
     */
    public static class OpenCameraEvent{
    }
    /**
     * Holds a BgmWrap, unlike the Use, Remove and Saved events below, which hold a plain Bgm, so a
     * subscriber must read the type that matches the event it handles.
     */
    public static class SelectBgmEvent{
        public final BgmWrap bgm;
        public SelectBgmEvent(BgmWrap bgm) {
            this.bgm = bgm;
        }
    }
    public static class UseBgmEvent{
        public final Bgm bgm;
        public UseBgmEvent(Bgm bgm) {
            this.bgm = bgm;
        }
    }
    public static class BgmRemoveEvent{
        public final Bgm bgm;
        public BgmRemoveEvent(Bgm bgm) {
            this.bgm = bgm;
        }
    }
    public static class BgmSavedEvent{
        public final Bgm bgm;
        public BgmSavedEvent(Bgm bgm) {
            this.bgm = bgm;
        }
    }
    public static class HashTagRemoveEvent{
        public final String hashTag;
        public HashTagRemoveEvent(String hashTag) {
            this.hashTag = hashTag;
        }
    }
    /**
     * A marker event with no payload, like the other empty classes in this group.
     */
    public static class EditShowAllView{
    }

    /**
     * Names the user by id string; the constructor accepts null or empty ids without checks.
     */
    public static class StoryAllReadedEvent{
        public final String userId;

        public StoryAllReadedEvent(String userId){
            this.userId = userId;
        }
    }

    public static class EditTextAddEvent{
        public final EditTextConfig textConfig;

        public EditTextAddEvent(EditTextConfig textConfig) {
            this.textConfig = textConfig;
        }
    }
    public static class ClearAllUnReadEvent{
    }
    public static class ProfileUserRefreshChange{
    }


    public static class ProfileUserDataChange{
        public final User data;
        public ProfileUserDataChange(User data) {
            this.data = data;
        }
    }
    /**
     * The count is stored as given, with no range check, so zero or negative values reach
     * subscribers unchanged.
     */
    public static class NewActiveUserEvent{
        public final int count;

        public NewActiveUserEvent(int count) {
            this.count = count;
        }
    }
    public static class NewUnReadExploreUserEvent{
        public final int count;

        public NewUnReadExploreUserEvent(int count) {
            this.count = count;
        }
    }
    public static class NewUnReadMsgEvent{
        public final int count;

        public NewUnReadMsgEvent(int count) {
            this.count = count;
        }
    }

    /**
     * In ApkDownload the path is built from FileManager.APP_SAVED_PATH plus the version and
     * ".apk", not read back from the download record.
     */
    public static class InstallNewApkEvent{
        public final String apkPath;

        public InstallNewApkEvent(String apkPath) {
            this.apkPath = apkPath;
        }
    }

    public static class HasNewVersionEvent{
        public final App app;

        public HasNewVersionEvent(App app) {
            this.app = app;
        }
    }

    public static class FeedNewUserGuideUpdateEvents{
    }
    public static class SnapDeleteEvent{
        public final Snap snap;

        public SnapDeleteEvent(Snap snap){
            this.snap = snap;
        }
    }


    /**
     * Pairs a user id with the new state, true for followed and false for not followed, so one
     * event type covers both directions.
     */
    public static class FollowStateChangeEvent{
        public final String userId;
        public final boolean follow;

        public FollowStateChangeEvent(String userId,boolean follow) {
            this.userId = userId;
            this.follow = follow;
        }
    }

    public static class ReLoginEvent{
    }

    public static class SnapPublishSuccessEvent{
    }

    /**
     * Carries no failure detail, matching the equally empty success event above it.
     */
    public static class SnapPublishFailEvent{}

    /**
     * The int action code and the task are stored unvalidated; any meaning of the code lies with
     * the sender and receivers.
     */
    public static class MediaEditSendEvent{
        public final int sendAction;
        public final FinishShareTask task;

        public MediaEditSendEvent(int sendAction,FinishShareTask task) {
            this.sendAction = sendAction;
            this.task = task;
        }
    }

    public static class NewSnapPublishEvent{
        public final Draft draft;

        public NewSnapPublishEvent(Draft draft) {
            this.draft = draft;
        }
    }
}
