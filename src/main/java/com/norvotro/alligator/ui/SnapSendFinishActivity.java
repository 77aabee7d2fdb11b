package com.norvotro.alligator.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.bumptech.glide.Glide;
import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.ActivitySnapSendFinishBinding;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.utils.JsonUtil;

/**
 * Shown once a snap has been published (UIManager.showSendFinishActivity, extra "snap" as JSON): the
 * snap's picture (its thumbnail for a video) with the caption, and a button that closes the screen.
 */
public class SnapSendFinishActivity extends BaseLayoutActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySnapSendFinishBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                R.layout.activity_snap_send_finish, null, false);
        setContentView(binding.getRoot());
        Snap snap = JsonUtil.getInstance().fromJsonSafe(getIntent().getStringExtra("snap"), Snap.class);
        if (snap != null) {
            String picture = TextUtils.isEmpty(snap.getThumbnail()) ? snap.getRes_url() : snap.getThumbnail();
            Glide.with(this).load(picture).into(binding.cover);
            if (!TextUtils.isEmpty(snap.getCaption())) {
                binding.title.setText(snap.getCaption());
            }
        }
        binding.btnDone.setOnClickListener(v -> finish());
    }
}
