/*
 * Builds the rows for the recommend screen and keeps the paging cursor. loadNew and loadMore wrap
 * repository requests in MapLoadTasks: a hook stores the response's next_token, checkHasMore
 * reports more pages while that token is non-empty, and a mapper turns users into RecommendItems.
 * loadNew starts from an empty cursor and splits the users under two titles, the first count users
 * being new ones, where count is the unread explore count. loadMore continues from the stored
 * token. requestHeader builds the invite rows, ordered by which accounts the current user has
 * bound.
 */
package com.norvotro.alligator.ui.recommend;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.alligator.R;
import com.norvotro.alligator.model.RecommendUser;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.MapLoadTask;
import com.norvotro.alligator.services.UnReadMsgManager;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.QQHelper;
import com.norvotro.alligator.utils.WXHelper;
import com.norvotro.core.mvvm.BaseViewModel;
import com.norvotro.core.mvvm.LoadType;
import com.norvotro.core.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserViewModel extends BaseViewModel {
    private final RecommendRepository repository = new RecommendRepository();

    /**
     * Null until the first response hook runs. loadMore sends whatever value is stored at that
     * moment.
     */
    private String next_token;

    public RecommendUserViewModel(@NonNull Application application) {
        super(application);
    }

    AlligatorLoadTask<List<RecommendItem>> loadNew(){
        // count is read once. It sets the request size and also marks where the new-users section
        // ends.
        int count = UnReadMsgManager.getInstance().getNewUnExploreCount();
        // Request at least 20 users, more if there are more unread ones
        return new MapLoadTask<List<RecommendItem>, List<RecommendUser>>(repository.loadRecommendUser(count > 20 ? count : 20,"").loadType(LoadType.LOAD_NEW).hockAgResult(result -> {
            // Passes the id of the first returned user to clearExploreMsg. The size check guards
            // get(0) when the page is empty.
            next_token = result.next_token;
            if(result.data.size() > 0 && result.data.get(0) != null) {
                UnReadMsgManager.getInstance().clearExploreMsg(result.data.get(0).getId());
            }
        }).checkHasMore(result -> !TextUtils.isEmpty(result.next_token)),users -> {
            List<RecommendItem> items = new ArrayList<>();
            if(users != null && users.size() > 0) {
                if (count > 0) {
                    items.add(new RecommendItem(true, String.format(ResUtils.getString(R.string.new_recommend_users), count)));
                }
                // Example: count 3 and 20 users give a new-users title, users 0-2, an all-users
                // title, then users 3-19. With count 0 there is no new-users title, and all 20
                // users follow the all-users title.
                int min = count < users.size() ? count : users.size();
                for (int i = 0; i < min; i++) {
                    items.add(new RecommendItem(users.get(i)));
                }
                if (count < users.size())
                    items.add(new RecommendItem(true, ResUtils.getString(R.string.all_recommend_users)));
                // Starting at count means nothing is added here when count is at least
                // users.size().
                for (int i = count; i < users.size(); i++) {
                    items.add(new RecommendItem(users.get(i)));
                }
            }
            return items;
        });
    }

    AlligatorLoadTask<List<RecommendItem>> loadMore(){
        // Every page asks for 20 users, starting from the stored next_token.
        return new MapLoadTask<List<RecommendItem>, List<RecommendUser>>(repository.loadRecommendUser(20,next_token).loadType(LoadType.LOAD_MORE).hockAgResult(result -> {
            next_token = result.next_token;
        }).checkHasMore(result -> !TextUtils.isEmpty(result.next_token)),users -> {
            List<RecommendItem> items = new ArrayList<>();
            if(users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    items.add(new RecommendItem(users.get(i)));
                }
            }
            return items;
        });
    }

    /**
     * The invite title always comes first and the Zhihu row always comes last.
     */
    List<RecommendItem> requestHeader(){
        List<RecommendItem> result = new ArrayList<>();
        result.add(new RecommendItem(true,ResUtils.getString(R.string.invite_user_follow)));
        List<RecommendItem> qqHeader = requestQQHeader();
        List<RecommendItem> wxHeader = requestWXHeader();
        // If only WeChat is bound, WeChat rows come first; if only QQ is bound, QQ rows come
        // first. Any other case, including both bound or neither, puts WeChat first.
        if (AccountStore.getCurrentUser().isBindWx() && !AccountStore.getCurrentUser().isBindQQ()) {
            result.addAll(wxHeader);
            result.addAll(qqHeader);
        } else if (AccountStore.getCurrentUser().isBindQQ() && !AccountStore.getCurrentUser().isBindWx()) {
            result.addAll(qqHeader);
            result.addAll(wxHeader);
        }else{
            result.addAll(wxHeader);
            result.addAll(qqHeader);
        }
        result.add(new RecommendItem(R.drawable.share_zhihu, ResUtils.getString(R.string.invite_zhihu), RecommendItem.ACTION_ZHIHU));
        return result;
    }

    /**
     * Returns an empty list when QQ is not installed, so its two invite rows are left out.
     * requestWXHeader does the same for WeChat.
     */
    List<RecommendItem> requestQQHeader(){
        List<RecommendItem> result = new ArrayList<>();
        if(!QQHelper.isInstalled()) return result;
        result.add(new RecommendItem(R.drawable.invite_qq, ResUtils.getString(R.string.invite_qq_friends), RecommendItem.ACTION_QQ));
        result.add(new RecommendItem(R.drawable.share_qzone, ResUtils.getString(R.string.invite_qq_timeline), RecommendItem.ACTION_QQ_QZONE));
        return result;
    }
    List<RecommendItem> requestWXHeader(){
        List<RecommendItem> result = new ArrayList<>();
        if(!WXHelper.isInstalled())return result;
        result.add(new RecommendItem(R.drawable.ic_share_wechat, ResUtils.getString(R.string.invite_weixin_friends), RecommendItem.ACTION_WEIXIN));
        result.add(new RecommendItem(R.drawable.ic_share_wechat_moments, ResUtils.getString(R.string.invite_weixin_timeline), RecommendItem.ACTION_WEIXIN_TL));
        return result;
    }


    /**
     * Returns the repository task unchanged; the caller runs it.
     */
    AlligatorLoadTask<Object> deleteRecommend(String id){
        return repository.delete(id);
    }
}
