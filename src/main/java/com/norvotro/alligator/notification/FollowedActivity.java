/*
 * Lists the users behind a follow notification, identified by the id passed in the intent. Each
 * pull-to-refresh loads those users through NotificationUsersViewModel and delivers the result to
 * invalidate. invalidate replaces the adapter's data on success and shows an error view only while
 * the list is empty. onCreate ends by putting the list into its refreshing state.
 */
package com.norvotro.alligator.notification;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.profile.followed.FollowUserViewHolder;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.List;

public class FollowedActivity extends BaseLayoutActivity implements ViewInvalidateSection<Resource<List<User>>> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recycler_view_follow)
    AlligatorRecyclerView recyclerViewFollow;
    private String id;
    private BaseQuickAdapter<User, FollowUserViewHolder> mFollowedAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followed);
        ButterKnife.bind(this);

        // Message id from the notification row, null if the extra is missing; each refresh passes
        // it to the view model's load.
        id = getIntent().getStringExtra("id");

        toolbar.setNavigationIcon(ResUtils.getDrawable(R.drawable.ic_back_24dp, R.color.colorAccent));
        toolbar.setNavigationOnClickListener(v -> finish());

        recyclerViewFollow.setLayoutManager(new LinearLayoutManager(this));
        // Adds 2dp above the first item only; every other item gets no top offset.
        recyclerViewFollow.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() == 0) {
                    outRect.top = STools.dip2px(2);
                } else {
                    outRect.top = 0;
                }
            }
        });
        // Each refresh starts a new load for the same id, with this activity receiving the result
        // through invalidate.
        recyclerViewFollow.setRefreshListener(() -> task(VM(NotificationUsersViewModel.class).load(id), this));
        mFollowedAdapter = new BaseQuickAdapter<User, FollowUserViewHolder>(R.layout.item_follow_user) {

            @Override
            protected void convert(FollowUserViewHolder helper, User item) {
                helper.bindData(item);
            }
        };
        recyclerViewFollow.setAdapter(mFollowedAdapter);
        recyclerViewFollow.setRefreshing(true, true);
    }



    @Override
    public void invalidate(Resource<List<User>> statusResource) {
        // Statuses other than SUCCESS and ERROR are ignored. On error, rows already shown stay
        // visible, and the error view appears only for an empty list.
        switch (statusResource.status) {
            case SUCCESS:
                mFollowedAdapter.setNewData(statusResource.data);
                break;
            case ERROR:
                if (mFollowedAdapter.isEmpty()) {
                    recyclerViewFollow.showError();
                }
                break;
        }
    }
}
