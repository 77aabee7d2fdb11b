/*
 * Hosts a ProfileFragment in a FrameLayout built in code, copying user_id and user from the
 * launching intent into the fragment's arguments.
 */
package com.norvotro.alligator.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;

public class ProfileActivity extends BaseLayoutActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        // The container needs this id so the fragment transaction can place the fragment into it.
        frameLayout.setId(R.id.parent);
        setContentView(frameLayout);
        ProfileFragment profileFragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("user_id", getIntent().getStringExtra("user_id"));
        args.putString("user", getIntent().getStringExtra("user"));
        // When the activity is started with a data URI, its last path segment replaces any user_id
        // extra; a URI ending in /users/42 gives 42.
        if (getIntent().getData() != null) {
            args.putString("user_id", getIntent().getData().getLastPathSegment());
        }
        // This flag is always true for fragments created by this activity.
        args.putBoolean("fromProfileActivity", true);
        profileFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.parent, profileFragment)
                .commit();

    }
}
