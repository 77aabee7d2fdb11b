/*
 * Shows a BottomDialog.Builder list with five items but one icon and checks that the sheet opens
 * fully expanded, that each item gets a row, that icons pair with rows by index, and that a row
 * tap reaches the builder's listener with the dialog and the row's position.
 */
package com.norvotro.alligator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.app.FragmentActivity;

/**
 * The bottom list dialog the screens build with BottomDialog.Builder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BottomDialogTest.App.class)
public class BottomDialogTest {

    /**
     * Set as the test application so the code under test runs with a CoreApplication.
     */
    public static class App extends CoreApplication {
    }

    @Test
    public void everyRowShowsWithItsIconAndATapReportsTheRowToTheBuilderListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // One-slot arrays let the click lambda record the dialog and position it is given.
        final DialogInterface[] clicked = new DialogInterface[1];
        final int[] which = {-1};
        // Five items and a single icon, so only the first row should carry one.
        CharSequence[] items = {"Share", "Copy link", "Report", "Delete", "Cancel"};
        new BottomDialog.Builder(activity)
                .items(items, new int[]{android.R.drawable.ic_menu_share})
                .itemClickListener((dialog, position) -> {
                    clicked[0] = dialog;
                    which[0] = position;
                })
                .show();
        // Runs the work show posts to the main looper, such as laying out and expanding the sheet.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        View sheet = shown.findViewById(android.support.design.R.id.design_bottom_sheet);
        // Opened all the way, so a long list needs no dragging up.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        // The list is the sheet's first child, with one child view per item.
        RecyclerView list = (RecyclerView) ((ViewGroup) sheet).getChildAt(0);
        assertEquals(items.length, list.getChildCount());
        TextView first = (TextView) list.getChildAt(0);
        TextView third = (TextView) list.getChildAt(2);
        assertEquals("Share", first.getText().toString());
        // Icons pair with rows by index; rows past the icon array get none.
        assertNotNull(first.getCompoundDrawables()[0]);
        assertNull(third.getCompoundDrawables()[0]);

        third.performClick();
        // The third row is position 2.
        assertEquals(2, which[0]);
        assertTrue(clicked[0] instanceof BottomDialog);
    }
}
