/*
 * Reads the param from the intent and closes at once if there is no param or no user. Otherwise it
 * shows the title, the optional quoted message and the box holding the draft. The keyboard's send
 * action and the send button both go through send. Every way out, including a tap outside and a
 * send, passes through finish, which stores the draft.
 */
package com.norvotro.alligator.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.publish.SendMessageManager;
import com.norvotro.alligator.publish.model.SendMessageParam;
import com.norvotro.alligator.utils.JsonUtil;

/**
 * A quick reply to one user, about a snap or a message. The extra "bundle" holds the
 * {@link SendMessageParam} as JSON under "send_msg_param"; "full_screen" keeps the status bar
 * hidden, as over a story. The param's draft (tempMsg) fills the box; leaving without sending
 * saves the text as the draft again, sending clears it.
 */
public class QuickReplayActivity extends BaseLayoutActivity {

    private SendMessageParam param;
    private EditText editText;
    /**
     * Read by finish: true stores an empty draft, false keeps what was typed.
     */
    private boolean sent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String json = bundle != null ? bundle.getString("send_msg_param") : null;
        // With no bundle or no entry, json is null; the check below handles any case that yields
        // no param.
        param = JsonUtil.getInstance().fromJsonSafe(json, SendMessageParam.class);
        if (param == null || param.user == null) {
            // Leaves before setContentView, so editText is still null and finish saves no draft.
            finish();
            return;
        }
        setContentView(R.layout.activity_quick_replay);

        TextView title = findViewById(R.id.quick_reply_title);
        title.setText(getString(R.string.quick_reply_to, param.user.getNickname()));
        TextView quote = findViewById(R.id.quick_reply_quote);
        if (param.message != null && !TextUtils.isEmpty(param.message.getContent())) {
            quote.setText(param.message.getContent());
            quote.setVisibility(View.VISIBLE);
        }

        editText = findViewById(R.id.quick_reply_edit);
        if (!TextUtils.isEmpty(param.tempMsg)) {
            editText.setText(param.tempMsg);
            // Puts the cursor after the restored draft.
            editText.setSelection(param.tempMsg.length());
        }
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the keyboard's send action; other actions keep their default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send();
                return true;
            }
            return false;
        });
        editText.requestFocus();
        findViewById(R.id.quick_reply_send).setOnClickListener(v -> send());
        // Tapping outside the box closes the screen and keeps the text as the draft.
        findViewById(R.id.quick_reply_outside).setOnClickListener(v -> finish());
    }

    /**
     * Blank text sends nothing.
     */
    private void send() {
        String content = editText.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        // Sends the trimmed text, so "  hi " goes out as "hi".
        SendMessageManager.send(param, content);
        // Must be set before finish, so finish clears the draft instead of saving it.
        sent = true;
        finish();
    }

    @Override
    public void finish() {
        // These guards cover the early finish in onCreate; the draft is saved untrimmed.
        if (param != null && editText != null) {
            param.saveReplayMessage(sent ? "" : editText.getText().toString());
        }
        super.finish();
    }

    @Override
    protected TOOLBAR_MODE getViewMode() {
        // Without the extra the normal toolbar mode is used.
        return getIntent().getBooleanExtra("full_screen", false) ? TOOLBAR_MODE.FULL_SCREEN : TOOLBAR_MODE.NORMAL;
    }
}
