/*
 * Binds Bgm rows and records the single track being previewed, along with its state, in playBgm
 * and playState. Tapping play on another row marks that row LOADING and asks AudioPlayerServices
 * to play its res_url. startPlay and stopPlay receive a path and either move the matching track to
 * PLAY or clear it. Every change redraws all rows with notifyDataSetChanged.
 */
package com.norvotro.alligator.edit.music;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseQuickAdapter;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Bgm;
import com.norvotro.alligator.services.AudioPlayerServices;
import com.norvotro.alligator.utils.StringUtils;
import com.norvotro.core.utils.ResUtils;

class BgmItemAdapter extends BaseQuickAdapter<Bgm, BaseViewHolder> {

    private static final int LOADING = 1;
    private static final int PLAY = 2;
    Bgm playBgm;
    /**
     * Holds LOADING or PLAY, and is read only while playBgm equals a bound item.
     */
    int playState;

    public BgmItemAdapter() {
        super(R.layout.item_bgm);
    }

    @Override
    protected void convert(BaseViewHolder helper, Bgm item) {

        helper.getTextView(R.id.item_title).setText(item.getName());
        helper.getTextView(R.id.item_desc).setText(StringUtils.getDurationFormatXmXs(item.getDuration_ms()) + " · " + item.getUser().getNickname());
        Glide.with(helper.getContext()).load(item.getAvatar_url()).apply(new RequestOptions().circleCrop()).into(helper.getImageView(R.id.item_avatar));
        // Each bind first resets the play icon, spinner and title color, because rows are reused.
        // The playBgm checks below then override those defaults for the active track.
        helper.getImageView(R.id.item_play).setVisibility(View.VISIBLE);
        helper.getView(R.id.item_progress).setVisibility(View.GONE);
        helper.getImageView(R.id.item_play).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_music_play));
        helper.addOnClickListener(R.id.item_save);
        helper.getImageView(R.id.item_save)
                .setImageTintList(ResUtils.getColorStateList(item.isIs_collected() ? R.color.color_saved : R.color.color_save));
        helper.getTextView(R.id.item_title).setTextColor(ResUtils.getColor(R.color.color_title));
        // Compared by identity, so only the same Bgm instance matches.
        if (playBgm == item) {
            if (playState == PLAY) {
                helper.getImageView(R.id.item_play).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_media_pause));
                helper.getTextView(R.id.item_title).setTextColor(ResUtils.getColor(R.color.color_blue_primary));
            } else if (playState == LOADING) {
                helper.getImageView(R.id.item_play).setVisibility(View.INVISIBLE);
                helper.getView(R.id.item_progress).setVisibility(View.VISIBLE);
            }
        }
        helper.getView(R.id.item_play).setOnClickListener(v -> {
            // Tapping the current track stops it only once it is playing. A tap while it is still
            // LOADING does nothing.
            if (playBgm == item) {
                if (playState == PLAY) {
                    Intent intent = new Intent(helper.getContext(), AudioPlayerServices.class);
                    intent.setAction("stop");
                    helper.getContext().startService(intent);
                    playBgm = null;
                    notifyDataSetChanged();
                }
            } else {
                playBgm = item;
                playState = LOADING;
                notifyDataSetChanged();
                Intent intent = new Intent(helper.getContext(), AudioPlayerServices.class);
                intent.setAction("play");
                intent.putExtra("music_path", item.getRes_url());
                helper.getContext().startService(intent);
            }
        });
    }

    /**
     * Ignored unless the path equals the pending track's res_url, so a callback for a track that
     * is no longer current changes nothing.
     */
    void startPlay(String path) {
        if (TextUtils.isEmpty(path))
            return;
        if (playBgm != null && path.equals(playBgm.getRes_url())) {
            playState = PLAY;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the active track only when the path matches it, which returns every row to the
     * default play icon.
     */
    void stopPlay(String path) {
        if (TextUtils.isEmpty(path))
            return;
        if (playBgm != null && path.equals(playBgm.getRes_url())) {
            playBgm = null;
            notifyDataSetChanged();
        }
    }
}
