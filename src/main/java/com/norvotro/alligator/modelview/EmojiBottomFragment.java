/*
 * Shows a six-column grid of emoji read from the EmojiList.json asset and sends the tapped one as
 * a message. The layout is inflated and bound first. Then onLazyLoad decodes the message parameter
 * from the arguments and fills the grid. The parameter is kept in a field because each cell's
 * click sends with it. Tapping a cell or the top close button ends the fragment, and only the
 * close button reports a close request first.
 */
package com.norvotro.alligator.modelview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.model.Emoji;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.MySimpleRecycleAdapter;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.FileUtils;
import com.norvotro.core.utils.STools;

import java.util.List;

public class EmojiBottomFragment extends BaseModelViewFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    /**
     * Decoded from the send_msg_param argument; it stays null when there are no arguments, and is
     * passed as is to every send.
     */
    SendMessageParam param;

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_fragment_emoji, container, false);
        // Binding here, before the view is returned, is what makes recyclerView usable by the time
        // onLazyLoad runs.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onLazyLoad(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(rootView, savedInstanceState);
        if (getArguments() != null) {
            String msgParamJson = getArguments().getString("send_msg_param");
            param = JsonUtil.getInstance().fromJsonSafe(msgParamJson, SendMessageParam.class);
        }
        String json = null;
        List<Emoji> emojis = null;
        // A read or parse failure is only printed, which leaves emojis null so no layout manager
        // or adapter is set.
        try {
            json = FileUtils.readString(getContext().getAssets().open("EmojiList.json"), "utf-8");
            emojis = JsonUtil.getInstance().fromJson(json, new TypeToken<List<Emoji>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (emojis != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));

            // Cells are square and share the screen width minus 20dp among six columns; e.g. a
            // 1080px screen where 20dp is 60px gives (1080 - 60) / 6 = 170px.
            final int itemSize = (DisplayUtils.getScreenWidth() - STools.dip2px(20)) / 6;
            recyclerView.setAdapter(new MySimpleRecycleAdapter<Emoji>(emojis, R.layout.item_emoji) {
                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                    TextView textView = ((TextView) holder.itemView);
                    textView.getLayoutParams().height = itemSize;
                    textView.getLayoutParams().width = itemSize;
                    // The stored value is a code point, so Character.toChars yields one char, or a
                    // surrogate pair for values above U+FFFF.
                    textView.setText(String.valueOf(Character.toChars(getItem(position).getUnicode())));

                    textView.setOnClickListener(v -> {
                        // The cell's displayed text, not the Emoji object, is what gets sent, and
                        // the fragment finishes right after.
                        SendMessageManager.send(param, textView.getText().toString());
                        finish();
                    });
                }
            });
        }
    }

    @OnClick(R.id.top_close)
    public void onClick(View view) {
        // Passes close=true to onBottomRequest so the receiver can tell this close apart from the
        // finish after a send, which does not call it.
        Bundle bundle = new Bundle();
        bundle.putBoolean("close", true);
        onBottomRequest(this, bundle);
        finish();
    }
}
