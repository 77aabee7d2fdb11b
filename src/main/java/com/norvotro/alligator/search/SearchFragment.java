/*
 * Screen for finding users. It first shows a paged default list from SearchViewModel. Each edit,
 * debounced by 150 ms, runs a server keyword search when the text is non-empty. When the text is
 * empty it shows the cached default users again through localByKey. Network results come back
 * through the invalidate methods, split by load type into first page and next page. The mode field
 * decides which request load-more issues and whether an empty first page shows the empty view.
 */
package com.norvotro.alligator.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.transition.TransitionInflater;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.model.User;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;
import com.norvotro.core.utils.STools;

import java.util.List;

public class SearchFragment extends BaseFragment implements ViewInvalidateSectionV2<Resource<List<User>>> {

    /**
     * Id of the delayed task that reacts to edits, used for both scheduling and cancelling.
     */
    private static final int LOAD_ASSO = 1;

    private static final int MODE_DEFAULT = 1;
    private static final int MODE_NET_SEARCH = 2;
    /**
     * Set before each new request so that load-more pages through whichever list was requested
     * last.
     */
    private int mode = MODE_DEFAULT;

    SearchAdapter adapter;
    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;
    @BindView(R.id.search_edit_parent)
    ConstraintLayout searchEditParent;
    @BindView(R.id.search_edit)
    AppCompatEditText editText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared elements entering this fragment use the platform move transition.
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchAdapter();
        recyclerView.setAdapter(adapter);
        // The first default page is requested before any typing. The refresh indicator stays on
        // until a first-page success clears it.
        task(VM(SearchViewModel.class).loadDefaultDataNew(), this);
        recyclerView.setRefreshing(true);
        adapter.setOnLoadMoreListener(() -> {
            switch (mode) {
                case MODE_DEFAULT:
                    task(VM(SearchViewModel.class).loadDefaultDataMore(), this);
                    break;
                case MODE_NET_SEARCH:
                    // The next search page uses the current text together with the token the view
                    // model saved from the previous page.
                    task(VM(SearchViewModel.class).searchUserByKeyMore(editText.getText().toString()), this);
                    break;
            }
        });
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    STools.hideSoftInput(editText);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cancelling before rescheduling makes this a debounce. Typing "abc" quickly
                // leaves one run, 150 ms after the "c".
                cancelDelayTask(LOAD_ASSO);
                startDelayTask(LOAD_ASSO, 150);
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Empty text makes the search key do nothing. Returning false leaves the editor's
                // default handling of the action in place.
                if (!TextUtils.isEmpty(editText.getText())) {
                    mode = MODE_NET_SEARCH;
                    STools.hideSoftInput(editText);
                    task(VM(SearchViewModel.class).searchUserByKeyNew(editText.getText().toString()), this);
                }
            }
            return false;
        });
        // Earlier observers are removed first because this runs on every view creation while the
        // fragment and its view model live on, so observers would pile up otherwise.
        VM(SearchViewModel.class).localByKey.removeObservers(this);
        // Local results replace the list directly, without touching the load-more state that the
        // invalidate methods manage.
        VM(SearchViewModel.class).localByKey.observe(this, data -> adapter.setNewData(data));
        STools.showSoftInput(editText);
    }

    @OnClick(R.id.toolbar_cancel)
    public void onClick(View view) {
        STools.hideSoftInput(editText);
        Navigation.findNavController(view).navigateUp();
    }

    @Override
    protected void onHandleTask(int id) {
        if (id == LOAD_ASSO) {
            // An empty key in loadLocalByKey returns every cached default user, so clearing the
            // text restores the default list without a request.
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                mode = MODE_NET_SEARCH;
                task(VM(SearchViewModel.class).searchUserByKeyNew(editText.getText().toString()), this);
            } else {
                mode = MODE_DEFAULT;
                VM(SearchViewModel.class).loadLocalByKey(editText.getText().toString());
            }
        }
    }

    @Override
    public void invalidateSuccess(Resource<List<User>> data) {
        switch (data.loadType) {
            case LOAD_NEW:
                recyclerView.setRefreshing(false);
                adapter.setNewData(data.data);
                // A page with hasMore false ends load-more, so no further page is requested.
                if (!data.hasMore) {
                    adapter.loadMoreEnd();
                }
                break;
            case LOAD_MORE:
                adapter.addData(data.data);
                if (!data.hasMore) {
                    adapter.loadMoreEnd();
                }
                break;
        }
    }

    @Override
    public void invalidateError(Resource<List<User>> data) {
        switch (data.loadType) {
            case LOAD_NEW:
                // A failed first page shows the error view only when the list is empty, so earlier
                // results stay visible.
                if (adapter.isEmpty())
                    recyclerView.showError();
                break;
            case LOAD_MORE:
                adapter.loadMoreFail();
                break;
        }
    }

    @Override
    public void invalidateEmpty(Resource<List<User>> data) {
        switch (data.loadType) {
            case LOAD_NEW:
                // In default mode an empty first page shows no empty view. Only an empty search
                // result does.
                if (mode != MODE_DEFAULT)
                    recyclerView.showEmpty();
                break;
            case LOAD_MORE:
                adapter.loadMoreEnd();
                break;
        }
    }

    @Override
    public void invalidateLoading(Resource<List<User>> data) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending debounce is cancelled so onHandleTask never reads editText after this view is
        // gone.
        cancelDelayTask(LOAD_ASSO);
    }
}
