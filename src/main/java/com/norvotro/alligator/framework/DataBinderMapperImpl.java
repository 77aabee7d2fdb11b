package com.norvotro.alligator.framework;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * The framework module's mapper, in the generated form: the framework has no bound layouts, so it
 * maps nothing and only names its BR keys.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            case BR._all: return "_all";
            case BR.mSnap: return "mSnap";
            case BR.isCheck: return "isCheck";
            case BR.viewModel: return "viewModel";
            case BR.message: return "message";
            case BR.user: return "user";
            case BR.snap: return "snap";
            default: return null;
        }
    }
}
