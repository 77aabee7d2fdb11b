/*
 * Wraps a subclass view in a shared layout that holds a fragment container, and opens child
 * fragments inside that container. onCreateView is final, so subclasses build their view in
 * OnCreateView. startFragment uses the container captured there, so it needs the view to exist
 * first.
 */
package com.norvotro.alligator.framework.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvotro.alligator.framework.R;

public abstract class BaseContainerFragment extends BaseFragment{
    private FrameLayout fragmentContainer;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_fragment_container,
                container, false);
        fragmentContainer = view.findViewById(R.id.container);
        // The subclass view goes in at index 0, so it is drawn beneath the container.
        view.addView(OnCreateView(inflater, view, savedInstanceState),
                0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public abstract View OnCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public void startFragment(Class<?> cls, Bundle arguments){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(getContext(), cls.getName(), arguments);
        // add keeps earlier fragments beneath the new one; the class name is both tag and
        // back-stack name, so Back pops the newest.
        transaction.add(fragmentContainer.getId(), fragment, cls.getName()).addToBackStack(cls.getName());
        transaction.commit();
    }

    public void startFragment(Class<?> cls){
        // Null arguments leave the new fragment without arguments.
        startFragment(cls, null);
    }
}
