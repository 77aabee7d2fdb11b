/*
 * Description editor shown over the edit screen. On open it fills in the passed text and raises
 * the keyboard, then places its panel just above the keyboard once the keyboard's height is
 * reported. Closing works by hiding the keyboard, whether through the close button or a tap
 * outside. Each keyboard hide posts the text as an AddDescEvent and pops the fragment.
 */
package com.norvotro.alligator.edit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.TextUtils;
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
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.core.utils.STools;

import org.greenrobot.eventbus.EventBus;

public class AddDescFragment extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_add_desc, container, false);
    }

    @BindView(R.id.container)
    View parent;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The panel starts invisible and fades in from onKeyboardShow, so it is not seen in its
        // pre-keyboard position.
        parent.setAlpha(0);
        String text = getArguments().getString("text");
        editText.setText(text);
        // A tap on the root only hides the keyboard, which then runs the post-and-close path in
        // onKeyboardHide.
        view.setOnClickListener(v -> STools.hideSoftInput(editText));
        STools.showSoftInput(editText, 0L);
    }

    @BindView(R.id.edit_add_desc_ev)
    EditText editText;

    @OnClick(R.id.edit_add_desc_close)
    public void onClick(View v) {
        STools.hideSoftInput(editText);
    }

    @Override
    public void onKeyboardShow(int height) {
        super.onKeyboardShow(height);
        // The cast requires the panel to sit inside a FrameLayout. The bottom margin equals the
        // keyboard height, so the panel rests on top of the keyboard.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent.getLayoutParams();
        lp.bottomMargin = height;
        lp.gravity = Gravity.BOTTOM;
        parent.setLayoutParams(lp);
        parent.animate().alpha(1).setDuration(100).start();
        // Moves the cursor to the end of any existing text so typing continues after it.
        if (!TextUtils.isEmpty(editText.getText())) {
            Selection.setSelection(editText.getText(), editText.getText().length());
        }
    }

    @Override
    protected void onKeyboardHide() {
        super.onKeyboardHide();
        // The text is posted on every hide, even when unchanged. getActivity is checked because
        // the fragment may already be detached.
        EventBus.getDefault().post(new Events.AddDescEvent(editText.getText().toString()));
        if (getActivity() != null)
            getActivity().onBackPressed();
    }
}
