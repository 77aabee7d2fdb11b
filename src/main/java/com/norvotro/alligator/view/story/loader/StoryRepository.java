/*
 * Builds load tasks for the story screen: one fetches a story's snaps, the other reports a snap.
 * Each task sends its network request only inside loadFromNet, which AlligatorLoadTask calls. The
 * request's LiveData is then returned for observation.
 */
package com.norvotro.alligator.view.story.loader;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.core.mvvm.BaseRepo;

import java.util.HashMap;
import java.util.Map;

public class StoryRepository extends BaseRepo {


    /**
     * The parameters are captured as finals because the anonymous task reads them later, when
     * loadFromNet runs.
     */
    public AlligatorLoadTask<Story> loadAllSnap(final String story_id,
                                                final int count, final String date, final String snap_id, final boolean isAlbum
    ) {
        return new AlligatorLoadTask<Story>() {
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Story>>> loadFromNet() {
                Map<String,Object> params = new HashMap<>();
                // The offset is fixed at 0, so this request always starts from the beginning of
                // the story. Only the count varies.
                params.put("offset",0);
                params.put("count",count);
                // TextUtils.isEmpty is true for both null and "". Either one leaves the date or
                // snap_id key out of the request instead of sending an empty value.
                if (!TextUtils.isEmpty(date)){
                    params.put("date",date);
                }
                if (!TextUtils.isEmpty(snap_id)){
                    params.put("snap_id",snap_id);
                }
                // history_all is only sent when true. A non-album request omits the key entirely.
                if (isAlbum){
                    params.put("history_all",true);
                }
                return AlligatorHttpService.alligatorAPI.storyDetail(story_id, params)
                        .asLiveData();
            }
        };
    }


    public AlligatorLoadTask<Object> report(final String storyId, final String snapId){
        return new AlligatorLoadTask<Object>(){
            @Override
            protected LiveData<NetWorkResponse<AlligatorResult<Object>>> loadFromNet() {
                // The story and snap ids are passed to CommonApi.report exactly as received.
                return CommonApi.report(storyId,snapId).asLiveData();
            }
        };
    }

}
