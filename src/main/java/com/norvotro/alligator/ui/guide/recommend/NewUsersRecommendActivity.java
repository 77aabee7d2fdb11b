/*
 * Shows recommended people and hashtags for new users and opens the matching profile or hashtag
 * screen on tap. The activity wires its data-bound layout to NewUsersRecommendViewModel and
 * listens to the view model's commands to close, show follow errors, or run the recommendation
 * load task. Load results come back through the ViewInvalidateSectionV2 callbacks, which stop the
 * refresh indicator and set data, error or empty flags on the view model. The nested adapter binds
 * each row through data binding.
 */
package com.norvotro.alligator.ui.guide.recommend;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.NewUserActivityRecommendBinding;
import com.norvotro.alligator.databinding.NewUserItemUserBinding;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.model.Source;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.util.List;

public class NewUsersRecommendActivity extends BaseLayoutActivity implements ViewInvalidateSectionV2<Resource<List<Source>>> {

    ListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating through DataBindingUtil and then setting the root gives a binding object the
        // view model can be attached to.
        NewUserActivityRecommendBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.new_user_activity_recommend, null, false);
        setContentView(binding.getRoot());
        binding.setViewModel(VM(NewUsersRecommendViewModel.class));
        adapter = new ListAdapter();
        adapter.setOnItemClickListener((adapter, view, position) -> {
            onItemClickListener(adapter, view, position);
        });
        // The adapter is handed to the view model so its layout binding and followAll can reach
        // the same list.
        VM(NewUsersRecommendViewModel.class).adapterField.set(adapter);
        VM(NewUsersRecommendViewModel.class).onBackCommand.observe(this, aBoolean -> {
            finish();
        });
        VM(NewUsersRecommendViewModel.class).followingErrorCommand.observe(this, s -> {
            showToast(s);
        });
        // The refresh indicator is set before init, which posts loadNewCommand and so starts the
        // task observed just above.
        VM(NewUsersRecommendViewModel.class).refreshState.set(true);
        VM(NewUsersRecommendViewModel.class).loadNewCommand.observe(this, aBoolean -> {
            task(VM(NewUsersRecommendViewModel.class).recommendTask, this);
        });
        VM(NewUsersRecommendViewModel.class).init();
    }

    /**
     * A null item from getItem is ignored; a type other than "people" or "hashtag" does nothing on
     * tap.
     */
    private void onItemClickListener(BaseQuickAdapter adapter, View view, int position) {
        Source item = this.adapter.getItem(position);
        if (item == null) return;
        if (item.isType("people")) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("user_id", item.getId());
            startActivity(intent);
        } else if (item.isType("hashtag")) {
            Intent intent = new Intent(this, HashTagDetailActivity.class);
            intent.putExtra("hash_tag_name", item.getName());
            startActivity(intent);
        }
    }

    @Override
    public void invalidateSuccess(Resource<List<Source>> resource) {
        VM(NewUsersRecommendViewModel.class).refreshState.set(false);
        adapter.setNewData(resource.data);
    }

    @Override
    public void invalidateError(Resource<List<Source>> resource) {
        VM(NewUsersRecommendViewModel.class).refreshState.set(false);
        VM(NewUsersRecommendViewModel.class).loadError.set(true);
    }

    @Override
    public void invalidateEmpty(Resource<List<Source>> resource) {
        VM(NewUsersRecommendViewModel.class).refreshState.set(false);
        VM(NewUsersRecommendViewModel.class).loadEmpty.set(true);
    }

    @Override
    public void invalidateLoading(Resource<List<Source>> resource) {

    }


    public static class ListAdapter extends BaseQuickAdapter<Source, BaseViewHolder> {

        ListAdapter() {
            super(R.layout.new_user_item_user);
        }

        @Override
        protected void convert(BaseViewHolder helper, Source item) {
            // The binding is read from the tag put on the item view in getItemView, so rows must
            // be created through that method.
            NewUserItemUserBinding bind = (NewUserItemUserBinding) helper.itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
            bind.setUser(item);
            bind.executePendingBindings();
        }

        @Override
        protected View getItemView(int layoutResId, ViewGroup parent) {
            // If the layout has no data-binding root, inflate returns null and the plain item view
            // is used.
            NewUserItemUserBinding bind = DataBindingUtil.inflate(mLayoutInflater, layoutResId, parent, false);
            if (bind == null) {
                return super.getItemView(layoutResId, parent);
            } else {
                View view = bind.getRoot();
                view.setTag(R.id.BaseQuickAdapter_databinding_support, bind);
                return view;
            }
        }
    }
}
