/*
 * Shows an overlay that asks for a name for a new album after the user has picked its snaps. The
 * container starts invisible and fades in, pinned to the bottom, only when the base fragment
 * reports the keyboard as shown. The confirm view stays dimmed and disabled while the text is
 * empty. Hiding the keyboard is the only way out: onKeyboardHide tells the shared AlbumViewModel
 * to create the album if confirm was pressed, and to cancel otherwise. Both paths make the view
 * model post showEditNameCommand false, which makes the activity remove this fragment.
 */
package com.norvotro.alligator.profile.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.core.utils.STools;

public class AddNameFragment extends BaseFragment {
    @BindView(R.id.edit_add_desc_ev) EditText editText;
    @BindView(R.id.container) View parent;
    @BindView(R.id.edit_add_desc_close) View edit_add_desc_close;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_add_name, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Kept hidden until onKeyboardShow so the panel does not appear before the keyboard lifts
        // it into place.
        parent.setAlpha(0);
        // A tap outside the panel hides the keyboard, which reaches onKeyboardHide and cancels
        // unless confirm was pressed first.
        view.setOnClickListener(v -> {
            STools.hideSoftInput(editText);
        });
        STools.showSoftInput(editText, 0);
        // Starts in the state that matches an empty field; afterTextChanged keeps the two in step
        // from here on.
        edit_add_desc_close.setEnabled(false);
        edit_add_desc_close.setAlpha(0.5f);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than s; both refer to the same Editable here.
                if (TextUtils.isEmpty(editText.getText())) {
                    edit_add_desc_close.setEnabled(false);
                    edit_add_desc_close.setAlpha(0.5f);
                } else {
                    edit_add_desc_close.setEnabled(true);
                    edit_add_desc_close.setAlpha(1f);
                }
            }
        });
    }

    /**
     * Set only by the confirm click and read in onKeyboardHide to choose between create and
     * cancel. Nothing resets it, so one confirm holds for the life of the fragment.
     */
    boolean isFinishBtn ;

    @OnClick(R.id.edit_add_desc_close)
    public void onClick(View view) {
        // Rejects an empty name even though the button is disabled in that state.
        if (editText.getText().length() == 0) {
            return;
        }
        isFinishBtn = true ;
        // The album is not created here; this click only records the choice and closes the
        // keyboard, and onKeyboardHide does the rest.
        STools.hideSoftInput(editText);
    }

    @Override
    public void onKeyboardShow(int keyboardHeight) {
        super.onKeyboardShow(keyboardHeight);
        // Assumes the container sits directly in a FrameLayout; the cast throws otherwise.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        parent.setLayoutParams(lp);
        parent.animate().alpha(1).setDuration(100).start();
        if (!TextUtils.isEmpty(editText.getText())) {
            // Moves the cursor to the end of any text already in the field.
            Selection.setSelection(editText.getText(), editText.getText().length());
        }
    }

    @Override
    protected void onKeyboardHide() {
        super.onKeyboardHide();
        // Both branches fetch the activity-scoped view model, so this fragment must be attached to
        // an activity that holds AlbumViewModel.
        if (isFinishBtn) {
            VM(AlbumViewModel.class, getActivity()).nameCreateFinish(editText.getText().toString());
        } else {
            VM(AlbumViewModel.class, getActivity()).nameCreateCancel();
        }
    }
}
