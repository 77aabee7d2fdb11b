/*
 * Builds request parameters and wraps network calls for stickers. The two Giphy calls return
 * Observables that are subscribed on the io scheduler and observed on the main thread, so callers
 * can update views directly in onNext. The three calls to the app's own API return
 * AlligatorLoadTask objects whose loadFromNet builds the parameters only when the task runs. Every
 * list call asks for pages of 20: Giphy pages by numeric offset, and the app API pages by a
 * next_token cursor.
 */
package com.norvotro.alligator.edit.sticker;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.StickerItem;
import com.norvotro.alligator.model.giphy.GiphyResult;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.mvvm.BaseRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StickerRepository extends BaseRepo {


    /**
     * Fetches one trending page of 20 starting at offset.
     */
    Observable<GiphyResult> loadHotGif(int offset) {
        Map<String, Object> hashMap = AlligatorHttpService.getGiphyCommonParam();
        hashMap.put("limit", 20);
        hashMap.put("offset", offset);
        // Network work runs on the io scheduler; results are delivered on the Android main thread.
        return AlligatorHttpService.giphyAPI.gifTrending(hashMap).asObservable()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<GiphyResult> searchGif(String keyword, int offset) {
        Map<String, Object> hashMap = AlligatorHttpService.getGiphyCommonParam();
        hashMap.put("limit", 20);
        // The search keyword is sent as q alongside the same limit and offset as trending.
        hashMap.put("q", keyword);
        hashMap.put("offset", offset);
        return AlligatorHttpService.giphyAPI.gifSearch(hashMap).asObservable()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null or empty next_token leaves the parameter out, which requests the first page; later
     * pages pass the token from the previous reply.
     */
    AlligatorLoadTask<List<StickerItem>> loadNewSticker(String next_token) {
        return new AlligatorLoadTask<List<StickerItem>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<StickerItem>>>> loadFromNet() {
                Map<String, Object> hashMap = AlligatorHttpService.getCommonParam();
                if (!TextUtils.isEmpty(next_token))
                    hashMap.put("next_token", next_token);
                hashMap.put("count", 20);
                return AlligatorHttpService.alligatorAPI.newSticker(hashMap).asLiveData();
            }
        };


    }

    /**
     * Same paging rules as loadNewSticker, but against the saved-sticker list.
     */
    AlligatorLoadTask<List<StickerItem>> loadSavedSticker(String next_token) {

        return new AlligatorLoadTask<List<StickerItem>>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<List<StickerItem>>>> loadFromNet() {
                Map<String, Object> hashMap = AlligatorHttpService.getCommonParam();
                if (!TextUtils.isEmpty(next_token))
                    hashMap.put("next_token", next_token);
                hashMap.put("count", 20);
                return AlligatorHttpService.alligatorAPI.stickerSavedList(hashMap).asLiveData();
            }
        };

    }

    /**
     * save true sends action "collect" and false sends "remove", together with the whole
     * StickerItem.
     */
    AlligatorLoadTask<Object> saveSticker(boolean save, StickerItem stickerItem) {

        return new AlligatorLoadTask<Object>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Object>>> loadFromNet() {
                Map<String, Object> hashMap = AlligatorHttpService.getCommonParam();
                hashMap.put("action", save ? "collect" : "remove");
                hashMap.put("sticker", stickerItem);

                // Unlike the other calls, this one is sent as a JSON body serialized from the map,
                // so the sticker goes out as a nested object.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.getInstance().toJson(hashMap));

                return AlligatorHttpService.alligatorAPI.saveSticker(body).asLiveData();
            }
        };

    }
}
