/*
 * Loads recommended users and turns them into display items. loadNew requests at least 20 users
 * and splits them with header items into a section of the first newcount users and a section for
 * the rest. loadMore maps a further page to plain user items. Both copy code, desc, next_token and
 * msg into a new result, so paging continues from the returned token.
 */
package com.norvotro.alligator.ui.recommend;

import com.norvotro.alligator.R;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.core.mvvm.BaseRepositoryImpl;
import com.norvotro.core.utils.ResUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendRepositoryImpl extends BaseRepositoryImpl {

    Observable<AlligatorResult<List<RecommendItem>>> loadNew(int newcount) {
        // The request size is the larger of newcount and 20; loadNew passes an empty next_token.
        return loadRecommendUser(newcount > 20 ? newcount : 20, "").map(r -> {

            int newCount = newcount;

            List<RecommendItem> items = new ArrayList<>();

            if (r.data != null && r.data.size() > 0) {
                if (newCount > 0) {
                    items.add(new RecommendItem(true, String.format(ResUtils.getString(R.string.new_recommend_users), newCount)));
                }

                // Example: newcount 5 with 20 users returned gives a new header, 5 users, an all
                // header, then 15 users. With newcount 0 the new header is skipped.
                newCount = Math.min(newCount, r.data.size());

                for (int i = 0; i < newCount; i++) {
                    items.add(new RecommendItem(r.data.get(i)));
                }

                // The second header appears only if users remain after the new section. For
                // example, newcount 30 with 25 users returned gives no second header.
                if (newCount < r.data.size()) {
                    items.add(new RecommendItem(true, ResUtils.getString(R.string.all_recommend_users)));
                }

                for (int i = newCount; i < r.data.size(); i++) {
                    items.add(new RecommendItem(r.data.get(i)));
                }
            }

            AlligatorResult<List<RecommendItem>> result = new AlligatorResult<>();

            result.data = items;
            result.code = r.code;
            result.desc = r.desc;
            result.next_token = r.next_token;
            result.msg = r.msg;

            return result;
        });
    }

    Observable<AlligatorResult<List<RecommendItem>>> loadMore(String nextToken) {
        return loadRecommendUser(20, nextToken).map(r -> {

            List<RecommendItem> items = new ArrayList<>();

            // A null or empty page gives an empty item list, but the result still carries the
            // page's code and next_token.
            if (r.data != null && r.data.size() > 0) {
                for (int i = 0; i < r.data.size(); i++) {
                    items.add(new RecommendItem(r.data.get(i)));
                }
            }

            AlligatorResult<List<RecommendItem>> result = new AlligatorResult<>();

            result.data = items;
            result.code = r.code;
            result.desc = r.desc;
            result.next_token = r.next_token;
            result.msg = r.msg;

            return result;
        });
    }

    /**
     * Both loaders call this method; count and next_token go into the request unchanged.
     */
    Observable<AlligatorResult<List<RecommendUser>>> loadRecommendUser(int count, String nextToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("count", count);
        params.put("next_token", nextToken);
        return AlligatorHttpService.alligatorAPI.recommendUserAll(params);
    }

    /**
     * The user id is passed straight to the delete endpoint without a parameter map.
     */
    Observable<AlligatorResult<Object>> delete(String userId) {
        return AlligatorHttpService.alligatorAPI.deleteExploreUser(userId);
    }
}
