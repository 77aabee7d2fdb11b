/*
 * Bottom sheet that shows the string passed in the "text" argument inside a height-capped scroll
 * view, with a close button that finishes the sheet.
 */
package com.norvotro.alligator.view.story;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.MaxLengthScrollView;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.STools;

public class SnapDescBottomFragment extends BaseModelViewFragment {
    TextView textView;
    MaxLengthScrollView scrollView;

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_fragment_snap_desc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.bottom_fragment_snap_desc_close).setOnClickListener(v -> {
            finish();
        });
        textView = view.findViewById(R.id.bottom_fragment_snap_desc_ev);
        scrollView = view.findViewById(R.id.bottom_fragment_snap_desc_sv);
        // Caps the scroll area at the sheet's default height minus 80 dp converted to pixels, so
        // longer text scrolls within that limit.
        scrollView.setMaxHeight(getDefaultHeight() - STools.dip2px(80));
        // Arguments must be set before the view is created.
        String string = getArguments().getString("text");
        textView.setText(string);

    }

}
