/*
 * One pager page: it inflates a layout holding a StoryView, builds it for its index and tells it
 * whether it is the front page. The index is kept in the arguments so a recreated fragment gets it
 * back; the field copy is only a fallback. Front state follows setUserVisibleHint, which
 * FragmentPagerAdapter calls as pages change. Pause and resume reach the view only while it is in
 * front, and the view is released when the fragment's view is destroyed.
 */
package com.norvotro.alligator.profile.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.view.story.StoryView;

public class StoryFragment extends BaseFragment {

    private StoryView storyView;
    private int index;

    public static StoryFragment newInstance(@NonNull int index) {

        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        // The field is also set directly, but onViewCreated reads the arguments value first.
        fragment.index = index;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_story_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        storyView = view.findViewById(R.id.storyView);
        storyView.setFragmentManager(getChildFragmentManager());
        if (getArguments() != null) {
            index = getArguments().getInt("index", index);
        }
        // The view needs the child fragment manager before build runs with the index.
        storyView.build(index);
        // The hint may have arrived before the view existed, when storyView was still null, so the
        // front state is applied here.
        if (getUserVisibleHint()) {
            storyView.setFront(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null checks cover hints that arrive before onViewCreated or after onDestroyView.
        if (isVisibleToUser) {
            if (storyView != null) {
                storyView.setFront(true);
            }
        } else {
            if (storyView != null) {
                storyView.setFront(false);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the front page is paused or resumed, so pages kept alive off screen do not react.
        if (storyView.isFront()) {
            storyView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (storyView.isFront()) {
            storyView.onResume();
        }
    }


    @Override
    public void onDestroyView() {
        // Released before super; clearing the field makes later visibility hints skip the view.
        storyView.release();
        storyView = null;
        super.onDestroyView();
    }

}
