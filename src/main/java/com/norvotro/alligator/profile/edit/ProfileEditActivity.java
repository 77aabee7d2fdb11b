/*
 * Loads the user once through the view model and copies avatar URL, nickname and bio into activity
 * fields. The three rows show those fields and write edits back into them, so the rows and the
 * save chain share that state. Saving runs as a chain of tasks: the picked picture is uploaded
 * first, only if there is one, and its full URL replaces the local path before the profile info is
 * sent. When the info upload succeeds the account is stored, the event is posted and the screen
 * closes. A failure at either step re-enables saving and shows a message.
 */
package com.norvotro.alligator.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.model.ImageInfo;
import com.norvotro.alligator.model.ProfilePostModel;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.MediaUtils;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSection;
import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the own profile: avatar (picked from the gallery and uploaded first), nickname and bio.
 * Saving sends the whole ProfilePostModel, updates the stored account and posts the new user as a
 * sticky ProfileUserDataChange for the profile header.
 */
public class ProfileEditActivity extends BaseLayoutActivity implements ViewInvalidateSection<Resource<User>> {

    /**
     * Request code that onActivityResult matches, so answers to any other request are ignored.
     */
    private static final int REQUEST_AVATAR = 1;
    /**
     * Row positions also serve as view types, because getItemViewType returns the position, so
     * they must stay 0 to 2 to match getItemCount.
     */
    private static final int ROW_AVATAR = 0;
    private static final int ROW_NICKNAME = 1;
    private static final int ROW_BIO = 2;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.error_toast)
    TextView error_toast;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_save)
    View toolbarSave;

    /**
     * Obtained in onCreate; each of its tasks is watched through task(), which hands the resources
     * to a ViewInvalidateSection.
     */
    private ProfileEditViewModel viewModel;
    private final RowAdapter adapter = new RowAdapter();

    /**
     * Server URL of the current avatar, from the loaded user; it is sent back unchanged when no
     * new picture was picked.
     */
    private String avatarUrl;
    /**
     * The picked picture, not uploaded yet; null while the avatar is unchanged.
     */
    private String avatarPath;
    /**
     * Kept trimmed by the row's text watcher, while bio is stored as typed.
     */
    private String nickname;
    private String bio;
    /**
     * Set by the first user that arrives and never reset.
     */
    private boolean loaded;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        ButterKnife.bind(this);

        toolbar.setNavigationIcon(ResUtils.getDrawable(R.drawable.ic_back, R.color.nav_icon_dark_color));
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbarSave.setOnClickListener(v -> save());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        viewModel = VM(ProfileEditViewModel.class);
        // This activity is the listener, so the answers arrive in invalidate.
        task(viewModel.loadUserTask, this);
    }

    @Override
    public void invalidate(Resource<User> resource) {
        // The fields are filled once, from the first user that arrives, so a later answer never
        // overwrites what is being typed.
        if (resource.data != null && !loaded) {
            loaded = true;
            avatarUrl = resource.data.getAvatar_url();
            nickname = resource.data.getNickname();
            bio = resource.data.getBio();
            // Rebinding every row copies the loaded values into the edit boxes.
            adapter.notifyDataSetChanged();
        }
    }

    private void save() {
        // Nickname is trimmed as it is typed, so "  " is stored as "" and refused here; before the
        // user is loaded it is still null and is refused too.
        if (TextUtils.isEmpty(nickname)) {
            showError(ResUtils.getString(R.string.profile_edit_nickname_empty));
            return;
        }
        // Clears any earlier error before a new attempt.
        error_toast.setVisibility(View.GONE);
        View focus = getCurrentFocus();
        if (focus instanceof EditText) {
            STools.hideSoftInput((EditText) focus);
        }
        // Disables the button so a second tap cannot start a second chain; only saveFailed enables
        // it again, since success finishes the activity.
        setSaving(true);
        ProfilePostModel model = new ProfilePostModel();
        model.setNickname(nickname);
        model.setBio(bio);
        // Unchanged avatar: the existing URL goes straight to the info upload.
        if (avatarPath == null) {
            model.setAvatar_url(avatarUrl);
            uploadInfo(model);
            return;
        }
        // The model carries the local path into the avatar upload; on success it is overwritten
        // with the uploaded image's full URL before the info is sent.
        model.setAvatar_url(avatarPath);
        task(viewModel.uploadAvatarTask(model), whenSaved((ImageInfo image) -> {
            model.setAvatar_url(image.getFull_url());
            uploadInfo(model);
        }));
    }

    private void uploadInfo(ProfilePostModel model) {
        // Sticky posting keeps the event for a subscriber that registers after it is posted.
        task(viewModel.uploadInfoTask(model), whenSaved((User user) -> {
            AccountStore.updateUser(user);
            EventBus.getDefault().postSticky(new Events.ProfileUserDataChange(user));
            finish();
        }));
    }

    /**
     * Hands a step's answer on to the next step; an error or an empty answer ends the saving.
     */
    private <T> ViewInvalidateSection<Resource<T>> whenSaved(Func<T> next) {
        // Statuses other than SUCCESS, ERROR and EMPTY are ignored, so the chain waits for a final
        // answer.
        return resource -> {
            switch (resource.status) {
                case SUCCESS:
                    next.run(resource.data);
                    break;
                case ERROR:
                case EMPTY:
                    saveFailed(resource.message);
                    break;
            }
        };
    }

    private void saveFailed(String message) {
        setSaving(false);
        // Falls back to a generic failure text when the answer carries no message.
        showError(TextUtils.isEmpty(message) ? ResUtils.getString(R.string.profile_edit_failed) : message);
    }

    private void setSaving(boolean saving) {
        toolbarSave.setEnabled(!saving);
        // Half alpha marks the button as disabled while a save is running.
        toolbarSave.setAlpha(saving ? 0.5f : 1f);
    }

    private void showError(String message) {
        error_toast.setText(message);
        error_toast.setVisibility(View.VISIBLE);
    }

    private void pickAvatar() {
        // Asks any app that can return an openable image.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_AVATAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, an answer without data or another request leaves the avatar as it is.
        if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null) {
            // A URI that yields no file path is dropped, and the current avatar stays.
            String path = MediaUtils.uriToFilePath(this, data.getData());
            if (!TextUtils.isEmpty(path)) {
                avatarPath = path;
                // Only the avatar row is rebound to show the new picture.
                adapter.notifyItemChanged(ROW_AVATAR);
            }
        }
    }

    /**
     * Three fixed rows, one view type each, so every row keeps its own holder and text watcher.
     */
    private class RowAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // One view type per position, so the RecyclerView never reuses a holder for a
            // different row.
            return position;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == ROW_AVATAR) {
                ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_profile_edit_avatar, parent, false));
                // A tap anywhere on the avatar row opens the picker.
                holder.itemView.setOnClickListener(v -> pickAvatar());
                return holder;
            }
            ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_profile_edit_text, parent, false));
            holder.getTextView(R.id.item_text).setText(viewType == ROW_NICKNAME ? R.string.profile_edit_nickname : R.string.profile_edit_bio);
            EditText edit = holder.get(R.id.item_edit);
            // The watcher is added once, when the holder is created; viewType is captured, which
            // stays correct because each holder only ever shows its own row.
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (viewType == ROW_NICKNAME) {
                        // Trimming here means save sees, for example, "Al " as "Al".
                        nickname = s.toString().trim();
                    } else {
                        bio = s.toString();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position == ROW_AVATAR) {
                // A newly picked local file wins over the server URL; the placeholder shows while
                // loading or when both are null.
                Glide.with(ProfileEditActivity.this)
                        .load(avatarPath != null ? avatarPath : avatarUrl)
                        .apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_place_holder))
                        .into(holder.getImageView(R.id.item_avatar));
            } else {
                EditText edit = holder.get(R.id.item_edit);
                String text = position == ROW_NICKNAME ? nickname : bio;
                // Calls setText only when the text differs, so rebinding while the user types does
                // not reset the text and cursor.
                if (!TextUtils.equals(edit.getText(), text)) {
                    edit.setText(text);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Always the three fixed rows: avatar, nickname, bio.
            return 3;
        }
    }
}
