/*
 * Signs Ada in, opens her ProfileActivity and follows the header's edit button into
 * ProfileEditActivity, where avatar, nickname and bio are changed. The avatar pick is answered by
 * handing the editor a result for the activity it started, pointing at a small file in its cache.
 * After saving, the test reads the profile back from the server, fetches the avatar URL, and
 * checks AccountStore and the still-open profile header.
 */
package com.norvotro.alligator.profile.edit;

import static com.norvotro.alligator.server.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvotro.alligator.R;
import com.norvotro.alligator.Screens;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.alligator.server.ServerRule;
import com.norvotro.alligator.store.AccountStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * The profile editor, from the own profile page: a new avatar (picked, then uploaded), name and
 * bio are saved on the server, and the page's header shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void theNewAvatarNameAndBioAreSavedAndTheHeaderShowsThem() throws Exception {
        String ada = server.store().addAccount("ada", "secret", "Ada");
        server.signIn(ada);
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("user_id", ada)).setup().get();
        TextView name = page.findViewById(R.id.header_name);
        // The header loads the account's name from the server; the editor is opened only after it
        // shows.
        await(() -> name.getText().toString().equals("Ada"));

        page.findViewById(R.id.header_edit).performClick();
        // Robolectric only records the started intent, so the editor is built from it here.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, Screens.lastStarted()).setup().get();
        EditText nickname = field(edit, 1);
        await(() -> nickname.getText().toString().equals("Ada"));
        // Row 0 is the avatar row; its click starts a picker, whose intent is answered below.
        edit.recyclerView.getChildAt(0).performClick();
        File picked = new File(edit.getCacheDir(), "picked.png");
        // Seven bytes; only their count is compared once the avatar is fetched back.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picked.toPath(), picture);
        // Answers the picker with RESULT_OK and the file's URI, as a gallery would.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        nickname.setText("Ada 爱达");
        field(edit, 2).setText("拍拍日常");
        edit.toolbarSave.performClick();
        await(edit::isFinishing);

        JsonObject saved = server.call(ada, "GET", "users/profile", null).getAsJsonObject("data");
        assertEquals("Ada 爱达", saved.get("nickname").getAsString());
        assertEquals("拍拍日常", saved.get("bio").getAsString());
        // The stored avatar must be exactly the picked bytes, so its content length is 7.
        assertEquals(picture.length, new URL(saved.get("avatar_url").getAsString()).openConnection().getContentLength());
        // The current account kept in AccountStore must carry the same URL as the server.
        assertEquals(saved.get("avatar_url").getAsString(), AccountStore.getCurrentUser().getAvatar_url());
        await(() -> name.getText().toString().equals("Ada 爱达"));
        assertEquals("拍拍日常", ((TextView) page.findViewById(R.id.header_Desc)).getText().toString());
    }

    /**
     * Frames the editor first so rows are laid out; row 1 holds the nickname field and row 2 the
     * bio.
     */
    private static EditText field(ProfileEditActivity edit, int row) {
        Screens.frame(edit);
        return edit.recyclerView.getChildAt(row).findViewById(R.id.item_edit);
    }
}
