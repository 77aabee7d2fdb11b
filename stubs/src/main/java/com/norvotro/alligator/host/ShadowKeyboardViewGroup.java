/*
 * Stand-in for the device's soft keyboard as a window sees it: while Robolectric's input method
 * manager has the soft input shown, the window's visible frame (as a view group measures it) ends
 * above a keyboard of a third of the display's height, as on a device whose window resizes for the
 * keyboard. Device.install has the windows lay themselves out again when it shows or hides.
 * Robolectric's ShadowViewGroup otherwise; registered in robolectric.properties.
 */
package com.norvotro.alligator.host;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewGroup.class)
public class ShadowKeyboardViewGroup extends ShadowViewGroup {

    @Override
    @Implementation
    protected void getWindowVisibleDisplayFrame(Rect outRect) {
        super.getWindowVisibleDisplayFrame(outRect);
        if (keyboardShown()) {
            outRect.bottom -= outRect.height() / 3;
        }
    }

    static boolean keyboardShown() {
        InputMethodManager input = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return ((ShadowInputMethodManager) Shadow.extract(input)).isSoftInputVisible();
    }
}
