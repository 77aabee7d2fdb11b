/*
 * Builds the network requests for profile screens: user info, follower and following lists, a
 * user's snap feed, album create, edit, rename, delete and load, and linking or unlinking of
 * outside accounts. Most methods return an AlligatorLoadTask subclass whose loadFromNet assembles
 * a parameter map or JSON body only when the task calls it. It then passes that to
 * AlligatorHttpService.alligatorAPI and converts the call with asLiveData. The three account-link
 * methods instead build the JSON body at once and return an Observable that the caller must
 * subscribe to and schedule. The class keeps no fields of its own.
 */
package com.norvotro.alligator.profile;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlbumInfo;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.LoginQQResponse;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.model.ZhihuLogin;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.mvvm.BaseRepo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProfileRepository extends BaseRepo {

    /**
     * user_id is always put, even when null; whether the result is cached is decided by the
     * caller, see ProfileViewModel.loadUserTask.
     */
    public AlligatorLoadTask<User> loadUserInfo(String userId) {
        return new AlligatorLoadTask<User>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<User>>> loadFromNet() {
                // The map is built inside loadFromNet, so nothing is sent until the task runs; the
                // captured arguments stay fixed for the life of the task.
                Map<String, Object> map = new HashMap<>();
                map.put("user_id", userId);
                return AlligatorHttpService.alligatorAPI.profile(map).asLiveData();
            }
        };
    }

    /**
     * offset counts users, not pages, and is sent as-is under the key "offset".
     */
    public AlligatorLoadTask<List<User>> followedFeed(int offset, int count, String user_id) {
        // offset, count and user_id are always put; HashMap accepts a null user_id, so it is not
        // dropped here.
        return new AlligatorLoadTask<List<User>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<User>>>> loadFromNet() {
                Map<String, Object> map = new HashMap<>();
                map.put("offset", offset);
                map.put("count", count);
                map.put("user_id", user_id);
                return AlligatorHttpService.alligatorAPI.followedUserFeed(map).asLiveData();
            }
        };
    }

    /**
     * Same parameters as followedFeed; only the endpoint differs.
     */
    public AlligatorLoadTask<List<User>> followingFeed(int offset, int count, String user_id) {
        return new AlligatorLoadTask<List<User>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<User>>>> loadFromNet() {
                Map<String, Object> map = new HashMap<>();
                map.put("offset", offset);
                map.put("count", count);
                map.put("user_id", user_id);
                return AlligatorHttpService.alligatorAPI.followingUserFeed(map).asLiveData();
            }
        };
    }


    /**
     * next_token and count are always sent, while user_id is added only when non-empty, so both
     * null and "" leave the key out entirely.
     */
    public AlligatorLoadTask<List<Snap>> loadUserFeed(String userId, String next_token, int count) {

        return new AlligatorLoadTask<List<Snap>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<Snap>>>> loadFromNet() {
                Map<String, Object> map = new HashMap<>();
                map.put("next_token", next_token);
                map.put("count", count);
                if (!TextUtils.isEmpty(userId)) {
                    map.put("user_id", userId);
                }
                return AlligatorHttpService.alligatorAPI.profileFeed(map).asLiveData();
            }
        };
    }

    /**
     * Passes a null userId, so the request carries no user_id key at all.
     */
    public AlligatorLoadTask<List<Snap>> loadUserFeed(String next_token, int count) {

        return loadUserFeed(null, next_token, count);

    }


    /**
     * Writes the JSON by hand as {"qq":<info serialised by
     * JsonUtil>,"wechat":{"code":"<wxCode>"}}; both keys are present on every call, whichever
     * account is being linked.
     */
    public Observable<AlligatorResult<User>> bind(LoginQQResponse info, String wxCode) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"qq\":" + JsonUtil.getInstance().toJson(info));
        builder.append(",\"wechat\":{\"code\":\"" + wxCode + "\"}");
        builder.append("}");
        // The body is sent as UTF-8 JSON; the same media type is used for every JSON body in this
        // class.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                builder.toString());
        // Nothing here sets threads; the caller chooses subscribeOn and observeOn.
        return AlligatorHttpService.alligatorAPI.bind(body).asObservable();
    }

    /**
     * Uses the same bind endpoint as bind, with a body holding only a "zhihu" key, e.g.
     * {"zhihu":{...}}.
     */
    public Observable<AlligatorResult<User>> bindZhihu(ZhihuLogin info) {

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"zhihu\":" + JsonUtil.getInstance().toJson(info));
        builder.append("}");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                builder.toString());
        return AlligatorHttpService.alligatorAPI.bind(body).asObservable();
    }

    /**
     * Body is {"type":"<type>"}; ProfileViewModel passes "QQ", "WX" or "ZH".
     */
    public Observable<AlligatorResult<User>> unbind(String type) {

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"type\":\"" + type + "\"");
        builder.append("}");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                builder.toString());
        return AlligatorHttpService.alligatorAPI.unbind(body).asObservable();
    }

    /**
     * Page size is fixed at 20; next is sent under next_token as given, null included.
     */
    public AlligatorLoadTask<List<AlbumInfo>> userAlbumList(String user_id, String next) {
        return new AlligatorLoadTask<List<AlbumInfo>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<AlbumInfo>>>> loadFromNet() {
                Map<String, Object> map = new HashMap<>();
                map.put("next_token", next);
                map.put("count", 20);
                if (!TextUtils.isEmpty(user_id))
                    map.put("user_id", user_id);
                return AlligatorHttpService.alligatorAPI.userAlbum(map).asLiveData();
            }
        };
    }

    /**
     * Starts from the map returned by getCommonParam, adds name, snap_ids and is_public, which is
     * always true, then serialises the whole map as the JSON body.
     */
    public AlligatorLoadTask<AlbumInfo> createAlbum(String name, Set<String> ids) {
        return new AlligatorLoadTask<AlbumInfo>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<AlbumInfo>>> loadFromNet() {
                Map<String, Object> map = AlligatorHttpService.getCommonParam();
                map.put("name", name);
                map.put("snap_ids", ids);
                map.put("is_public", true);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        JsonUtil.getInstance().toJson(map));
                return AlligatorHttpService.alligatorAPI.createAlbum(body).asLiveData();
            }
        };
    }

    /**
     * Both the added and removed snap id sets travel in one request, keyed by album_id.
     */
    public AlligatorLoadTask<AlbumInfo> editAlbum(Set<String> addIds, Set<String> removeIds, String id) {
        return new AlligatorLoadTask<AlbumInfo>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<AlbumInfo>>> loadFromNet() {
                Map<String, Object> map = AlligatorHttpService.getCommonParam();
                map.put("add_snap_ids", addIds);
                map.put("rem_snap_ids", removeIds);
                map.put("album_id", id);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        JsonUtil.getInstance().toJson(map));
                return AlligatorHttpService.alligatorAPI.editAlbum(body).asLiveData();
            }
        };
    }

    /**
     * Identifies the album under "id", whereas editAlbum uses "album_id".
     */
    public AlligatorLoadTask<AlbumInfo> changeAlbumName(String id, String name) {
        return new AlligatorLoadTask<AlbumInfo>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<AlbumInfo>>> loadFromNet() {
                Map<String, Object> map = AlligatorHttpService.getCommonParam();
                map.put("id", id);
                map.put("name", name);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        JsonUtil.getInstance().toJson(map));
                return AlligatorHttpService.alligatorAPI.changeAlbumInfo(body).asLiveData();
            }
        };
    }

    /**
     * The id goes straight to the API call; no parameter map or body is built.
     */
    public AlligatorLoadTask<Object> deleteAlbum(String id) {
        return new AlligatorLoadTask<Object>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Object>>> loadFromNet() {
                return AlligatorHttpService.alligatorAPI.deleteAlbum(id).asLiveData();
            }
        };
    }

    /**
     * Makes one request from offset 0 with count 100 and history_all true; no further pages are
     * fetched here.
     */
    public AlligatorLoadTask<Story> loadAlbumAllSnap(String albumId) {
        return new AlligatorLoadTask<Story>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Story>>> loadFromNet() {
                Map<String, Object> map = AlligatorHttpService.getCommonParam();
                map.put("offset", 0);
                map.put("count", 100);
                map.put("history_all", true);
                return AlligatorHttpService.alligatorAPI.storyDetail(albumId, map).asLiveData();
            }
        };
    }
}
