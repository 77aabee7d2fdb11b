/*
 * Navigator for fragment destinations. navigate creates each destination's Fragment by class name,
 * commits a replace into the container and pushes the id onto backStack. popBackStack pops the
 * matching FragmentManager entry and then the id. The ids are the navigator's own record of what
 * is shown, and they are saved to and restored from a Bundle. Each entry name is built from a
 * stack depth and an id, so a pop can rebuild the top entry's name. Neither navigate nor
 * popBackStack acts once the FragmentManager has saved its state.
 */
package com.norvotro.alligator.framework.widget.nav;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

import com.norvotro.alligator.framework.R;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the graph's &lt;fragment&gt; destinations (android:name = the support Fragment's class) in
 * one container of a FragmentManager: each destination replaces the one before, the first one
 * without a back stack entry, every later one with one, so popping returns to the one before.
 */
@Navigator.Name("fragment")
public class FragmentNavigator extends Navigator<FragmentNavigator.Destination> {

    private static final String KEY_BACK_STACK_IDS = "fragment_navigator_back_stack_ids";

    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    /** The destination ids shown, the first one at the bottom. */
    private final ArrayDeque<Integer> backStack = new ArrayDeque<>();

    public FragmentNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    @NonNull
    @Override
    public Destination createDestination() {
        return new Destination(this);
    }

    @Nullable
    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args,
                                   @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        if (fragmentManager.isStateSaved()) {
            // No transaction can be committed now: the navigation does not happen.
            return null;
        }
        Fragment fragment = Fragment.instantiate(context, destination.getClassName(), args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever the container held, so only the top destination's fragment is
        // live; earlier fragments come back when their entry is popped.
        transaction.replace(containerId, fragment);
        transaction.setPrimaryNavigationFragment(fragment);
        // The first destination gets no entry, so popping the FragmentManager never empties the
        // container.
        if (!backStack.isEmpty()) {
            // The name pairs the depth after this push with the id: a second destination with id 7
            // is added as "2-7". popBackStack rebuilds the same name from the stack size, so the
            // two must stay in step.
            transaction.addToBackStack(entryName(backStack.size() + 1, destination.getId()));
        }
        if (navigatorExtras instanceof Extras) {
            for (Map.Entry<View, String> element : ((Extras) navigatorExtras).getSharedElements().entrySet()) {
                transaction.addSharedElement(element.getKey(), element.getValue());
            }
        }
        transaction.setReorderingAllowed(true);
        // commit runs the transaction later on the main thread, but the id is recorded at once.
        transaction.commit();
        backStack.add(destination.getId());
        return destination;
    }

    @Override
    public boolean popBackStack() {
        if (backStack.isEmpty() || fragmentManager.isStateSaved()) {
            return false;
        }
        // With one destination left there is no entry to pop, so only the id is dropped, and true
        // still reports the pop as done.
        if (backStack.size() > 1) {
            // Inclusive pop removes the named entry together with any entries above it.
            fragmentManager.popBackStack(entryName(backStack.size(), backStack.peekLast()),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        backStack.removeLast();
        return true;
    }

    private static String entryName(int index, int destinationId) {
        return index + "-" + destinationId;
    }

    @Nullable
    @Override
    public Bundle onSaveState() {
        int[] ids = new int[backStack.size()];
        int i = 0;
        for (int id : backStack) {
            ids[i++] = id;
        }
        Bundle state = new Bundle();
        state.putIntArray(KEY_BACK_STACK_IDS, ids);
        return state;
    }

    @Override
    public void onRestoreState(@NonNull Bundle savedState) {
        // A bundle without the key leaves the current stack unchanged.
        int[] ids = savedState.getIntArray(KEY_BACK_STACK_IDS);
        if (ids != null) {
            backStack.clear();
            for (int id : ids) {
                backStack.add(id);
            }
        }
    }

    /** A destination shown as a support Fragment of the class its android:name names. */
    public static class Destination extends NavDestination {

        private String className;

        public Destination(@NonNull Navigator<? extends Destination> fragmentNavigator) {
            super(fragmentNavigator);
        }

        @Override
        public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs) {
            super.onInflate(context, attrs);
            TypedArray a = context.getResources().obtainAttributes(attrs, R.styleable.FragmentNavigator);
            className = a.getString(R.styleable.FragmentNavigator_android_name);
            a.recycle();
        }

        @NonNull
        public String getClassName() {
            // A destination inflated without android:name fails here, when it is navigated to, not
            // when the graph is read.
            if (className == null) {
                throw new IllegalStateException("fragment class not set");
            }
            return className;
        }
    }

    /** Views that the next fragment takes over, each under the transition name it has there. */
    public static final class Extras implements Navigator.Extras {

        private final Map<View, String> sharedElements;

        Extras(Map<View, String> sharedElements) {
            // Copying means later builder calls do not reach this Extras, and the shared elements
            // keep the order they were added in.
            this.sharedElements = Collections.unmodifiableMap(new LinkedHashMap<>(sharedElements));
        }

        @NonNull
        public Map<View, String> getSharedElements() {
            return sharedElements;
        }

        public static final class Builder {
            private final Map<View, String> sharedElements = new LinkedHashMap<>();

            @NonNull
            public Builder addSharedElement(@NonNull View sharedElement, @NonNull String name) {
                sharedElements.put(sharedElement, name);
                return this;
            }

            @NonNull
            public Extras build() {
                return new Extras(sharedElements);
            }
        }
    }
}
