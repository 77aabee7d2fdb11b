/*
 * Lists the hash tags of one snap in a bottom panel and lets the snap's owner remove them. The
 * snap arrives as a JSON "snap" argument. Tapping a row opens HashTagDetailActivity for that tag.
 * The owner's per-row button opens a one-item dialog whose choice calls CommonApi.managerHashTag
 * with false, drops the row and posts a HashTagRemoveEvent. The adapter's list is what closing
 * returns: finishToPre packs it as the "array" string array, and
 * StoryBottomFragment.onFragmentResult writes that back into its snap's meta.
 */
package com.norvotro.alligator.view.story.storybottom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.AlligatorRecyclerView;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.hashtag.HashTagDetailActivity;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.net.CommonApi;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.utils.StringUtils;
import com.norvotro.alligator.utils.UIManager;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class HashTagMangerBottomFragment extends BaseModelViewFragment {


    @BindView(R.id.recycler_view)
    AlligatorRecyclerView recyclerView;
    @BindView(R.id.top_title)
    TextView topTitle;


    /**
     * Each row reads the snap field, which onLazyLoad sets before initView attaches this adapter.
     * The more button appears only when snap.isMe() is true.
     */
    private BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_manager_hash_tag) {
        @Override
        protected void convert(final BaseViewHolder holder, final String s) {
            holder.getTextView(R.id.item_name).setText(s);
            holder.getView(R.id.item_btn_more).setVisibility(snap.isMe() ? View.VISIBLE : View.GONE);
            // The position is read when the button is tapped, not when the row was bound, so it
            // still matches the row after earlier rows were removed.
            holder.getView(R.id.item_btn_more).setOnClickListener(v -> {
                showBottomOptions(s, holder.getAdapterPosition());
            });
        }
    };

    Snap snap;


    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hash_tag_m_bottom, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onLazyLoad(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(view, savedInstanceState);
        // snap must be set here, before initView and initData, because both read its meta and the
        // row binding reads isMe().
        String s = getArguments().getString("snap");
        snap = JsonUtil.getInstance().fromJsonSafe(s, Snap.class);
        initView(view);
        initData();
    }


    private void initView(View view) {
        if (snap.getMeta() != null && snap.getMeta().hash_tags != null) {
            topTitle.setText(String.format(ResUtils.getString(R.string.many_hash_tag), StringUtils.showNumber(snap.getMeta().hash_tags.length)));
        } else {
            topTitle.setText("");
        }
        // The list gets the panel's minimum height less 50dp, or nearly the full screen if the
        // 56dp rows would not fit. Example: with a 450dp minimum, minHeight is 400dp; 7 tags need
        // 392dp and keep 400dp, while 8 tags need 448dp and switch to screen height minus 50dp.
        int minHeight = view.getMinimumHeight() - STools.dip2px(50);
        int tagCount = snap.getMeta() != null && snap.getMeta().hash_tags != null ? snap.getMeta().hash_tags.length : 0;
        if (tagCount * STools.dip2px(56) <= minHeight) {
            recyclerView.getLayoutParams().height = minHeight;
            recyclerView.setLayoutParams(recyclerView.getLayoutParams());
        } else {
            recyclerView.getLayoutParams().height = DisplayUtils.getScreenHeight() - STools.dip2px(50);
            recyclerView.setLayoutParams(recyclerView.getLayoutParams());
        }
        recyclerView.getProgressViewRoot().getLayoutParams().height = minHeight;
        recyclerView.getProgressViewRoot().setLayoutParams(recyclerView.getProgressViewRoot().getLayoutParams());
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        // A tap on the row body opens the tag's detail screen; removal goes only through the more
        // button's own listener.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            String item = this.adapter.getItem(position);
            Intent intent = new Intent(getContext(), HashTagDetailActivity.class);
            intent.putExtra("hash_tag_name", item);
            getContext().startActivity(intent);
        });
    }


    private void initData() {
        // With no meta or no hash_tags the list is empty. The tags are copied into an ArrayList
        // because Arrays.asList is fixed-size, and adapter.remove would throw on it.
        if (snap.getMeta() == null || snap.getMeta().hash_tags == null) {
            adapter.setNewData(new ArrayList<>());
            return;
        }
        adapter.setNewData(new ArrayList<>(Arrays.asList(snap.getMeta().hash_tags)));
    }

    final void showBottomOptions(final String tag, int position) {
        String text = String.format(ResUtils.getString(R.string.remove_hash_tag_text), tag);
        new BottomDialog.Builder(getContext())
                .items(new CharSequence[]{text})
                .itemClickListener((dialog, which) -> {
                    String snapId = snap.getId();
                    CommonApi.managerHashTag(tag, snapId, false);
                    // The row is removed before checkLast so that the item count already reflects
                    // the removal. The posted event lets StoryBottomFragment drop the tag from its
                    // own copy of the snap.
                    adapter.remove(position);
                    UIManager.showToast(R.string.remove_success);
                    EventBus.getDefault().post(new Events.HashTagRemoveEvent(tag));
                    dialog.cancel();
                    // Removing the last tag closes the panel at once and returns an empty array.
                    checkLast();
                }).fullScreen().show();
    }

    private void checkLast() {
        if (adapter.getItemCount() == 0) {
            finishToPre();
        }
    }

    @OnClick({R.id.top_close})
    public void onClick(View view) {
        // top_close is the only id bound to this handler, so it is the only case.
        switch (view.getId()) {
            case R.id.top_close:
                finishToPre();
                break;
        }
    }

    private void finishToPre() {
        Bundle bundle = new Bundle();
        // The remaining tags go back under "array"; the key must match what
        // StoryBottomFragment.onFragmentResult reads.
        bundle.putStringArray("array", adapter.getData().toArray(new String[]{}));
        finishWithResult(bundle);
    }
}
