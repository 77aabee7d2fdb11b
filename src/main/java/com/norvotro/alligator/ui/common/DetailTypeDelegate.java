/*
 * Contract a fragment uses to load snaps for one kind of detail page, with the first and the next
 * page as separate calls that report results to the given callback. It also has hooks for setup,
 * default index and lifecycle.
 */
package com.norvotro.alligator.ui.common;

import android.view.View;

import com.norvotro.core.mvvm.BaseActivity;
import com.norvotro.alligator.model.Snap;
import com.norvotro.core.mvvm.Resource;
import com.norvotro.core.mvvm.ViewInvalidateSectionV2;

import java.util.List;

interface DetailTypeDelegate {

    void init(BaseActivity baseActivity, View view);

    void loadTimeNew(boolean sortByHot, ViewInvalidateSectionV2<Resource<List<Snap>>> invalidateSectionV2);

    void loadTimeMore(boolean sortByHot, ViewInvalidateSectionV2<Resource<List<Snap>>> invalidateSectionV2);

    int getDefaultIndex();

    void onDestroy();

    void onPause();

}
