package com.norvotro.alligator.framework.widget.nav;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

/**
 * Hosts one navigation graph in a support Fragment: its destinations are child fragments shown in
 * this fragment's view, which takes the id of the container it is added to. The NavController is
 * set on that view and on the container, so Navigation.findNavController finds it from any view
 * below; the back stack is kept across a saved state.
 */
public class NavHostFragment extends Fragment {

    private static final String KEY_GRAPH_ID = "nav_graph_id";
    private static final String KEY_START_ARGS = "nav_start_args";
    private static final String KEY_NAV_CONTROLLER_STATE = "nav_controller_state";

    private NavController navController;

    /**
     * A host for this graph (an R.navigation resource), starting at its start destination, which
     * gets these arguments (may be null).
     */
    public static NavHostFragment create(int graphResId, @Nullable Bundle startDestinationArgs) {
        NavHostFragment fragment = new NavHostFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_GRAPH_ID, graphResId);
        args.putBundle(KEY_START_ARGS, startDestinationArgs);
        fragment.setArguments(args);
        return fragment;
    }

    /** The graph's controller; there is none before onCreate. */
    @NonNull
    public NavController getNavController() {
        if (navController == null) {
            throw new IllegalStateException("NavController is not available before onCreate()");
        }
        return navController;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = new NavController(requireContext());
        navController.getNavigatorProvider().addNavigator(
                new FragmentNavigator(requireContext(), getChildFragmentManager(), getId()));
        if (savedInstanceState != null) {
            navController.restoreState(savedInstanceState.getBundle(KEY_NAV_CONTROLLER_STATE));
        }
        navController.setGraph(getArguments().getInt(KEY_GRAPH_ID), getArguments().getBundle(KEY_START_ARGS));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(getId());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Navigation.setViewNavController(view, navController);
        View parent = (View) view.getParent();
        if (parent != null && parent.getId() == getId()) {
            Navigation.setViewNavController(parent, navController);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_NAV_CONTROLLER_STATE, navController.saveState());
    }
}
