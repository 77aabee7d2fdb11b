/*
 * Hosts both album creation and album editing. onCreate binds the shared AlbumViewModel, passes it
 * the intent and then waits. The view model fires initCommand once any album in the intent has
 * loaded, and only then are the pager pages built. Add mode shows one page for picking snaps; edit
 * mode shows a remove page and an add page behind a tab bar. The next-step command goes out to
 * every page, each page reports its selection back to the view model, and the name-edit command
 * swaps the AddNameFragment overlay in and out.
 */
package com.norvotro.alligator.profile.album;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.databinding.ActivityAlbumManagerBinding;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumManagerActivity extends BaseLayoutActivity {
    /**
     * Values for the "TYPE" intent extra that AlbumViewModel.init reads.
     */
    public static final int ALBUMMANAGER_ADD = 0 ;
    public static final int ALBUMMANAGER_EDIT = 1 ;
    /**
     * Pages in pager order. initTab fills the list, and both the adapter and the next-step loop
     * read it.
     */
    private List<AlbumManagerItemFragment> fragmentList = new ArrayList<>() ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAlbumManagerBinding dataBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_album_manager, null, false) ;
        setContentView(dataBinding.getRoot());
        dataBinding.setViewModel(VM(AlbumViewModel.class));
        // When the intent carries no album, init fires initCommand at once, before the observer
        // below is registered.
        VM(AlbumViewModel.class).init(getIntent());
        VM(AlbumViewModel.class).finishCommand.observe(this, v -> {
            finish();
        });

        VM(AlbumViewModel.class).initCommand.observe(this, v -> {
            initTab(dataBinding);
        });

        VM(AlbumViewModel.class).showEditNameCommand.observe(this, show -> {
            if (show) {
                showNameEdit();
            } else {
                hideNameEdit();
            }
        }) ;

        // In edit mode the list holds the remove page before the add page, so setRemoveIds runs
        // before setAddIds. That order matters because setAddIds starts the save and reads
        // removeIds.
        VM(AlbumViewModel.class).nextStepCommand.observe(this, v -> {
            for (AlbumManagerItemFragment fragment : fragmentList) {
                fragment.nextStep();
            }
        });
    }

    private void initTab(ActivityAlbumManagerBinding dataBinding) {
        // Any type other than ALBUMMANAGER_ADD gets the two edit pages.
        if (VM(AlbumViewModel.class).type.get() ==  ALBUMMANAGER_ADD) {
            fragmentList.add(AlbumManagerItemFragment.newInstance(AlbumManagerItemFragment.TYPE_CREATE)) ;
        } else {
            fragmentList.add(AlbumManagerItemFragment.newInstance(AlbumManagerItemFragment.TYPE_REMOVE)) ;
            fragmentList.add(AlbumManagerItemFragment.newInstance(AlbumManagerItemFragment.TYPE_ADD)) ;
        }

        dataBinding.viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Tabs are set up only in edit mode; add mode has a single page and no tabs.
        if (VM(AlbumViewModel.class).type.get() ==  ALBUMMANAGER_EDIT) {
            dataBinding.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            dataBinding.tabLayout.setupWithViewPager(dataBinding.viewPager);
            // Gives each tab a custom view whose click switches the pager. A null tab or view
            // returns from the whole method, which also skips the titles below.
            for (int j = 0; j < dataBinding.tabLayout.getTabCount(); j++) {
                TabLayout.Tab tab = dataBinding.tabLayout.getTabAt(j);
                if (tab == null) {
                    return;
                }
                tab.setCustomView(R.layout.item_profile_tab);
                if (tab.getCustomView() == null) {
                    return;
                }
                int position = j;
                tab.getCustomView().setOnClickListener(v ->
                        dataBinding.viewPager.setCurrentItem(position)
                );
            }
            // Titles are taken from the array by tab position, so the array needs at least as many
            // entries as there are tabs (two here).
            String[] stringArray = getResources().getStringArray(R.array.album_manager_tab_array);
            for (int k = 0; k < dataBinding.tabLayout.getTabCount(); k++) {
                TabLayout.Tab tab = dataBinding.tabLayout.getTabAt(k);
                if (tab == null) {
                    return;
                }
                // Assumes the root of item_profile_tab is a TextView.
                TextView tabTextView = (TextView) tab.getCustomView();
                tabTextView.setText(stringArray[k]);
                tabTextView.getPaint().setFakeBoldText(true);
            }
        }
    }

    private void showNameEdit () {
        // replace removes whatever is in fragment_container. commitNow makes the fragment present
        // before this method returns.
        addNameFragment = new AddNameFragment() ;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, addNameFragment).commitNow();
    }

    private void hideNameEdit () {
        // Removes the instance saved by the most recent showNameEdit.
        getSupportFragmentManager().beginTransaction().remove(addNameFragment).commitNow();
    }

    private AddNameFragment addNameFragment ;

    /**
     * Serves the entries of fragmentList as pager pages.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size() ;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position) ;
        }

        public BaseFragment currentFragment ;
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page currently on screen before the base class updates it.
            currentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
}
