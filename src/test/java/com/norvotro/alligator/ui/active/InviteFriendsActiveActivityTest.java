/*
 * Drives the invite campaign end to end against the ServerRule's in-process server. Ada is seeded
 * with twenty invited accounts, and the unread-message pull is left to raise the campaign's active
 * count to 20 before the campaign screen opens. The test then walks from the campaign dialog
 * through the share sheet to the address form. The form is submitted twice: first with one field
 * empty, which keeps the same dialog, then complete, after which the confirming alert closes the
 * screen. Finally the test reads what the server stored for Ada and the local flag that marks the
 * campaign as joined.
 */
package com.norvotro.alligator.ui.active;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.server.ServerStore;
import com.norvotro.alligator.services.MsgPullManager;
import com.norvotro.alligator.services.UnReadMsgManager;
import com.norvotro.alligator.utils.Setting;
import com.norvotro.alligator.view.spanview.UrlClickableSpan;
import com.zhihu.sdk.share.Pin;
import com.zhihu.sdk.share.ZhihuShare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The invite campaign for Ada, whose invite twenty friends joined: the campaign's dialog, its
 * invite sheet, and the prize's address form.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActiveActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server store and
     * sign-in through this rule.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void atTheTargetTheAddressFormSendsWhatWasTypedOnceNoFieldIsEmpty() throws Exception {
        String ada = server.store().addAccount("ada", "secret", "Ada");
        // Twenty accounts, each marked as joined through Ada's invite, make both the count shown
        // in the dialog and the count awaited below equal 20.
        for (int i = 0; i < 20; i++) {
            server.store().joinedByInvite(ada, server.store().addAccount("u" + i, "secret", "U" + i));
        }
        server.signIn(ada);
        server.bind(ServerStore.ZHIHU, "ada-zhihu");
        // Clearing the joined flag first means the last assertion can only pass if this test's
        // submit set it.
        Setting.getInstance().remove("IS_ALREADY_JOIN_ACTIVITY");
        UnReadMsgManager.getInstance().reset();
        // The pull fills the count asynchronously, so the screen opens only after the count
        // reaches 20; opening it earlier could show a smaller number in the dialog.
        MsgPullManager.instance().fetchUnreadMsg();
        await(() -> UnReadMsgManager.getInstance().getActiveCount() == 20);

        InviteFriendsActiveActivity campaign = Screens.open(InviteFriendsActiveActivity.class, null);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("已成功邀请 20 位好友", text(invite, R.id.invite_user_dialog_invite_history));

        // the invite sheet shares the app, here to Zhihu
        invite.findViewById(R.id.invite_user_dialog_invite_btn).performClick();
        // Entry 4 of the sheet is the Zhihu share, and the last Pin that ZhihuShare recorded is
        // the one this click produced.
        Screens.chooseInSheet(4);
        Pin pin = ZhihuShare.shared().get(ZhihuShare.shared().size() - 1);
        assertEquals("添加我为即影好友", pin.title);
        assertTrue(pin.url, pin.url.startsWith("https://share.example/invite-friend?m="));

        // the link under the prize opens the address form
        TextView link = invite.findViewById(R.id.invite_user_dialog_invite_content_2);
        ((Spanned) link.getText()).getSpans(0, link.length(), UrlClickableSpan.class)[0].onClick(link);
        // Screens.idle lets the span click's work run before the latest dialog is read as the
        // address form.
        Screens.idle();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText address = form.findViewById(R.id.invite_user_dialog_edit_address);
        ((EditText) form.findViewById(R.id.invite_user_dialog_edit_name)).setText("艾达");
        ((EditText) form.findViewById(R.id.invite_user_dialog_edit_phone)).setText("13800000000");
        // The address is left empty on purpose for this first submit.
        form.findViewById(R.id.invite_user_dialog_submit).performClick();
        Screens.idle();
        // an empty field: the form asks for it, and nothing is sent
        assertSame(form, ShadowDialog.getLatestDialog());
        // The form points at the missing field by giving it focus.
        assertTrue(address.hasFocus());
        address.setText("海边路 1 号");
        form.findViewById(R.id.invite_user_dialog_submit).performClick();
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert sends the address and finishes the activity, which can happen after
        // the request returns, so the test waits for it.
        await(campaign::isFinishing);

        // The server store keeps the address posted for Ada as JSON, and each field must match
        // what was typed, non-ASCII text included.
        JsonObject sent = server.store().address(ada);
        assertEquals("艾达", sent.get("name").getAsString());
        assertEquals("13800000000", sent.get("phone").getAsString());
        assertEquals("海边路 1 号", sent.get("address").getAsString());
        assertTrue(Setting.getInstance().loadBoolean("IS_ALREADY_JOIN_ACTIVITY"));
    }

    /**
     * Reads a TextView in the dialog as a plain string, which drops any spans.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
