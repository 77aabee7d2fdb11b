/*
 * Shows a snap's message list in a bottom panel. The layout binding is created first, and
 * onLazyLoad then hands it and the fragment arguments to SnapMessageViewModel. onLazyLoad then
 * requests the first page and attaches load-more paging. Results come back through the
 * ViewInvalidateSectionV2 callbacks, which branch on the load type. View-model events open the
 * description panel for the user's own messages and rebind the snap when its message count
 * changes.
 */
package com.norvotro.alligator.view.story.snapmessage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.FragmentSnapMessageBottomBinding;
import com.norvotro.alligator.model.Message;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.alligator.view.story.SnapDescBottomFragment;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.util.List;

public class SnapMessageBottomFragment extends BaseModelViewFragment implements ViewInvalidateSectionV2<Resource<List<Message>>> {
    private FragmentSnapMessageBottomBinding binding;

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept here because onLazyLoad passes it to the view model and later
        // rebinds the snap on it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_snap_message_bottom,container,false);
        return binding.getRoot();
    }

    @Override
    public void onLazyLoad(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(rootView, savedInstanceState);

        // init must run before loadNew, because loadNew reads the snap parsed in init and
        // getAdapter reads the adapter created there.
        VM(SnapMessageViewModel.class).init(binding,getArguments());
        task(VM(SnapMessageViewModel.class).loadNew(),this);

        getAdapter()
                .setOnLoadMoreListener(()->task(VM(SnapMessageViewModel.class).loadMore(),SnapMessageBottomFragment.this));
        // Receives the content of the user's own tapped message and opens the description panel
        // with it under "text".
        VM(SnapMessageViewModel.class).showBottomDesc.observe(this,desc->{
            Bundle bundle = new Bundle();
            bundle.putString("text",desc);
            startBottomFragment(SnapDescBottomFragment.class,bundle);
        });

        // Fired after a sent message is prepended, so the bound snap shows the updated message
        // count.
        VM(SnapMessageViewModel.class).snapUpdate.observe(this,snap->{
            binding.setMSnap(snap);
        });
    }

    @Override
    public void invalidateSuccess(Resource<List<Message>> data) {
        // A first page replaces the list, and a later page appends to it.
        switch (data.loadType){
            case LOAD_NEW:
                getAdapter().setNewData(data.data);
                break;
            case LOAD_MORE:
                getAdapter().addData(data.data);
                break;
        }
        // When the task reports no more pages, the adapter is told loading has ended, so no
        // further load-more requests are made.
        if(!data.hasMore){
            getAdapter().loadMoreEnd();
        }
    }


    @Override
    public void invalidateError(Resource<List<Message>> data) {
        // An error on the first page switches the view model to its error state. An error on a
        // later page only marks the adapter's load-more as failed.
        switch (data.loadType){
            case LOAD_NEW:
                VM(SnapMessageViewModel.class).showError();
                break;
            case LOAD_MORE:
                getAdapter().loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateEmpty(Resource<List<Message>> data) {
        // An empty first page shows the empty state. An empty later page ends paging.
        switch (data.loadType) {
            case LOAD_NEW:
                VM(SnapMessageViewModel.class).showEmpty();
                break;
            case LOAD_MORE:
                getAdapter().loadMoreEnd();
                break;
        }

    }

    /**
     * Loading is not shown from here. The view model's showProgress flag covers the first page
     * instead.
     */
    @Override
    public void invalidateLoading(Resource<List<Message>> data) {
    }

    public SnapMessageAdapter getAdapter(){
        // The adapter belongs to the view model, so this cast assumes init has already stored a
        // SnapMessageAdapter.
        return (SnapMessageAdapter) VM(SnapMessageViewModel.class).adapterObservableField.get();
    }
}
