/*
 * Shows recommended users below invite rows and section titles, with pull-to-refresh and paged
 * loading. onCreate wires the adapter's click handlers, fills the list with invite rows from the
 * view model and starts a refresh. Each refresh or load-more runs a view-model task, and its
 * results come back through the invalidate callbacks, which replace or extend the adapter's data.
 * Deleting a user starts a delete task and drops the row without waiting for the reply. On a first
 * visit it also asks for location permission; a denial raises a stored counter, and once that
 * counter reaches 1 the request is skipped.
 */
package com.norvotro.alligator.ui.recommend;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.RequestPermissionsActivity;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.ResUtils;

import java.util.List;

public class RecommendUserActivity extends RequestPermissionsActivity implements ViewInvalidateSectionV2<Resource<List<RecommendItem>>> {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;

    RecommendUserViewModel viewModel;

    RecommendUserAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_user);
        ButterKnife.bind(this);
        // ViewModelProviders keeps this view model across configuration changes, so the paging
        // cursor it holds survives a rotation.
        viewModel = ViewModelProviders.of(this).get(RecommendUserViewModel.class);
        Drawable drawable = ResUtils.getDrawable(R.drawable.ic_back);
        drawable.setTint(ResUtils.getColor(R.color.color_title));
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(v -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecommendUserAdapter();
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // User rows open ProfileActivity and pass the user as JSON in the "user" extra. View
            // types that match no case are ignored.
            switch (this.adapter.getItemViewType(position)){
                case RecommendItem.TYPE_USER:
                    Intent intent = new Intent(this,ProfileActivity.class);
                    // t is the RecommendUser wrapped by the row. Only the
                    // RecommendItem(RecommendUser) constructor yields TYPE_USER rows.
                    intent.putExtra("user",JsonUtil.getInstance().toJson(this.adapter.getItem(position).t.getUser()));
                    startActivity(intent);
                    break;
                case RecommendItem.TYPE_HEADER:
                    // Invite rows forward the row click to their invite button
                    BaseViewHolder holder = (BaseViewHolder) recyclerView.getRecyclerView().getChildViewHolder(view);
                    holder.getView(R.id.item_btn_follow).performClick();
                    break;
            }
        });
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.item_delete:
                    RecommendItem item = this.adapter.getItem(position);
                    if(item != null && item.t != null){
                        // The id is read from item before remove(position) shifts the rows. The
                        // row leaves the list at once, whatever the server later answers.
                        task(viewModel.deleteRecommend(item.t.getId()),this::deleteCallback);
                        this.adapter.remove(position);
                    }
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
        // Invite rows show before any network data arrives. A later LOAD_NEW result replaces them
        // with a list freshly built by requestHeader.
        adapter.setNewData(viewModel.requestHeader());
        // Both the refresh and the paging listeners report to this activity's invalidate
        // callbacks. The Resource's loadType tells the two apart.
        adapter.setOnLoadMoreListener(() -> task(viewModel.loadMore(),this));
        recyclerView.setRefreshListener(() -> task(viewModel.loadNew(),this));
        // Load-more stays off until a LOAD_NEW result turns it on, so paging waits for the first
        // refresh to store next_token.
        adapter.setEnableLoadMore(false);
        // No other call in onCreate runs loadNew, so the first page depends on this refresh.
        recyclerView.setRefreshing(true,true);

        // The request runs only while the stored denial counter is below 1.
        if(Setting.getInstance().loadInt("RECOMMEND_REQUEST_PERMISSION_LOCATION_COUNT",0) < 1) {
            runWithCheckPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    ResUtils.getString(R.string.permission_location_title),
                    ResUtils.getString(R.string.permission_location_content), new OnRequestCallback() {
                        // Granting stores nothing, so the counter stays at 0 and the check runs
                        // again on the next visit.
                        @Override
                        public void onPermissionsSuccess() {

                        }

                        @Override
                        public void onPermissionDenied() {
                            // Each denial adds 1, so a single denial is enough to stop future
                            // requests.
                            int index = Setting.getInstance().loadInt("RECOMMEND_REQUEST_PERMISSION_LOCATION_COUNT", 0);
                            Setting.getInstance().saveInt("RECOMMEND_REQUEST_PERMISSION_LOCATION_COUNT", index + 1);
                            UIManager.showToast("地理位置权限被禁止");
                        }
                    });
        }
    }

    /**
     * The delete result is received but not used, so the list does not change on either success or
     * failure.
     */
    public void deleteCallback(Resource<Object> result){

    }
    /**
     * Loading draws nothing extra; the recycler's own refresh state covers it.
     */
    @Override
    public void invalidateLoading(Resource<List<RecommendItem>> param) {
    }

    @Override
    public void invalidateSuccess(Resource<List<RecommendItem>> param) {
        switch (param.loadType){
            case LOAD_NEW:
                // Each branch builds a new list with requestHeader, because the list is extended
                // with addAll and then handed to the adapter. This also re-reads which apps are
                // installed and which accounts are bound.
                if(param.data.size() > 0) {
                    List<RecommendItem> headers = viewModel.requestHeader();
                    headers.addAll(param.data);
                    adapter.setNewData(headers);
                    adapter.setEnableLoadMore(true);
                }else{
                    // An empty first page replaces the whole list with freshly built invite rows
                    // followed by the empty row. loadMoreEnd then stops further paging.
                    List<RecommendItem> headers = viewModel.requestHeader();
                    headers.add(new RecommendItem(RecommendItem.TYPE_EMPTY));
                    adapter.setNewData(headers);
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreEnd();
                }
                break;
            case LOAD_MORE:
                adapter.addData(param.data);
                break;
        }
        // hasMore comes from the view model's checkHasMore and is false when the response's
        // next_token is empty. A last page therefore appends its rows and then ends paging.
        if (!param.hasMore) {
            adapter.loadMoreEnd();
        }
    }


    @Override
    public void invalidateError(Resource<List<RecommendItem>> param) {
        // A failed refresh shows the recycler's error view. A failed page only marks the load-more
        // footer as failed and keeps the rows already shown.
        switch (param.loadType) {
            case LOAD_NEW:
                recyclerView.showError();
                break;
            case LOAD_MORE:
                adapter.loadMoreFail();
                break;
        }
    }


    /**
     * Empty results get no separate handling here; an empty first page is laid out in
     * invalidateSuccess when data has no rows.
     */
    @Override
    public void invalidateEmpty(Resource<List<RecommendItem>> param) {
    }

}
