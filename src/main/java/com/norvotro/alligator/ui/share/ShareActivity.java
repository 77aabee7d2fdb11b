/*
 * Hosts the share sheet in an activity with a transparent window. create packs ShareOptions and
 * its Bundle into an Intent. onCreate fills the window with a BottomModelLayout, puts the Bundle
 * back onto the options and hands them to ShareBottomFragment. The background darkens as the sheet
 * rises, and the activity finishes itself once the sheet is hidden.
 */
package com.norvotro.alligator.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.animation.ArgbEvaluatorCompat;
import android.support.design.widget.BottomSheetBehavior;

import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.view.bottommodel.BottomModelLayout;

public class ShareActivity extends BaseLayoutActivity {
    private BottomModelLayout bottomModelLayout;

    @Override
    protected TOOLBAR_MODE getViewMode() {
        return TOOLBAR_MODE.OVERLY;
    }

    public static void create(Activity activity, ShareOptions shareOptions) {
        Intent intent = new Intent(activity, ShareActivity.class);
        Bundle bundle = shareOptions.bundle;
        // The Bundle travels as its own extra next to the serialized options, and onCreate reads
        // both keys, so both must be set here.
        intent.putExtra("bundle", bundle);
        intent.putExtra("options", shareOptions);
        activity.startActivity(intent);
        // Passing 0, 0 turns off the window transition, so the sheet's own slide is the only
        // motion the user sees.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        bottomModelLayout = new BottomModelLayout(this);
        setContentView(bottomModelLayout);
        bottomModelLayout.enableBackground(false);
        bottomModelLayout.addBottomModelStateCallback(new BottomModelLayout.BottomModelStateCallback() {
            @Override
            public void onOffset(float v) {
                if (v <= 0) {
                    // For v from -1 to 0, the fraction 1 + v blends from fully transparent to
                    // 0x7f000000. For example, v = -0.5 gives fraction 0.5 and an alpha of about
                    // half of 0x7f. Positive offsets skip the update and keep the v = 0 color.
                    int evaluate = (int) ArgbEvaluatorCompat.getInstance().evaluate(1.0f + v, 0x00000000, 0x7f000000);
                    getWindow().getDecorView().setBackgroundColor(evaluate);
                }
            }

            @Override
            public void onStateChange(int i) {
                // Reaching STATE_HIDDEN, for example after a swipe down, is what closes the
                // activity. The 0, 0 transition stops a second exit animation from playing after
                // the sheet's own.
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ShareOptions options = (ShareOptions) getIntent().getSerializableExtra("options");
        // The Bundle must be put back on options before ShareBottomFragment.create, which receives
        // only the options object.
        options.bundle = bundle;
        ShareBottomFragment.create(bottomModelLayout, options);
    }

    @Override
    public void onBackPressed() {
        // The sheet layout handles back first. The activity closes normally only when onBackStack
        // reports that back was not consumed.
        if (!bottomModelLayout.onBackStack()) {
            super.onBackPressed();
        }
    }
}
