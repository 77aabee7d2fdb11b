/*
 * Bottom-panel fragment that shows a grid of sticker images inside a single-page ViewPager. Once
 * the base class triggers onLazyLoad, initView installs SticksPagerAdapter, which builds a
 * three-column RecyclerView whose first cell is an add tile. Tapping that tile opens
 * AlbumBottomFragment with the add-sticks action, and tapping any other cell sends that cell's
 * sticker path back through onBottomRequest in a Bundle under "URI". The views used here are
 * injected by ButterKnife in getLayoutView, so they exist only after that call.
 */
package com.norvotro.alligator.edit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.album.AlbumBottomFragment;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.utils.StickUtils;
import com.norvotro.alligator.view.MySimpleRecycleAdapter;
import com.norvotro.alligator.view.RoundPageIndicator;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.util.List;

public class SticksBottomFragment extends BaseModelViewFragment {


    /**
     * Filled by ButterKnife.bind in getLayoutView through SticksBottomFragment_ViewBinding; null
     * before that call and again after unbind.
     */
    @BindView(R.id.sticks_vp)
    ViewPager viewPager;

    @BindView(R.id.sticks_search_edit)
    EditText searchEdit;
    @BindView(R.id.round_page_indicator)
    RoundPageIndicator roundPageIndicator;

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticks, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onLazyLoad(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base class runs first, then the pager is built; initView is the only place the
        // adapter is installed, so the grid exists only after the lazy load fires.
        super.onLazyLoad(view, savedInstanceState);

        initView();
    }


    private void initView() {
        viewPager.setAdapter(new SticksPagerAdapter());
        roundPageIndicator.setViewPager(viewPager);
    }


    /**
     * Reached from any grid cell except the first; the sticker path goes to the base class's
     * onBottomRequest under the key "URI", with this fragment as the sender.
     */
    final void onItemSelected(String uri) {

        Bundle bundle = new Bundle();
        bundle.putString("URI", uri);

        onBottomRequest(this, bundle);
    }


    final void toAlbum() {

        Bundle bundle = new Bundle();
        // The album fragment gets "action" = ACTION_ADD_STICKS. The value is passed through
        // unchanged.
        bundle.putInt("action", AlbumBottomFragment.ACTION_ADD_STICKS);


        startBottomFragment(AlbumBottomFragment.class, bundle);
    }

    /**
     * Supplies exactly one page, the sticker grid. The page object and its view are the same
     * RecyclerView, which is what isViewFromObject compares and what destroyItem removes.
     */
    class SticksPagerAdapter extends PagerAdapter {
        private SticksPagerAdapter() {
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            RecyclerView recyclerView = new RecyclerView(container.getContext());
            // Three columns, laid out vertically, not reversed.
            GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 3, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutFrozen(true);
            // 9dp of horizontal padding on both sides and none at the top or bottom.
            recyclerView.setPadding(STools.dip2px(9), 0, STools.dip2px(9), 0);

            // Sticker paths are loaded each time the page is instantiated. The add entry is put at
            // index 0, which shifts every sticker to its position plus one, so the binder treats
            // position 0 as the add tile and all others as stickers.
            List<String> dataSource = StickUtils.loadSticks();
            // first cell opens the album
            dataSource.add(0, "ic_sticks_add.png");

            // Square cell edge: one third of the screen width after 36dp is taken off. For
            // example, a 1080 px screen where dip2px(36) gives 108 yields (1080 - 108) / 3 = 324
            // px.
            int itemSize = (DisplayUtils.getScreenWidth() - STools.dip2px(36)) / 3;
            recyclerView.setAdapter(new MySimpleRecycleAdapter<String>(dataSource, R.layout.sticks_item_img) {

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                    String uri = getItem(position);
                    ImageView imageView = (ImageView) holder.itemView;
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // Every cell is forced to itemSize by itemSize, overriding the size in the
                    // item layout.
                    layoutParams.height = itemSize;
                    layoutParams.width = itemSize;
                    imageView.setLayoutParams(layoutParams);
                    // Position 0 shows the ic_sticks_add drawable, set as the placeholder, instead
                    // of loading its list entry. Every other position loads its sticker path as a
                    // bitmap.
                    if (position == 0) {
                        Glide.with(SticksBottomFragment.this.getContext()).load("").apply(new RequestOptions().placeholder(R.drawable.ic_sticks_add)).into(imageView);
                    } else {
                        Glide.with(SticksBottomFragment.this.getContext()).asBitmap().load(uri).into(imageView);
                    }

                    // Taps are routed by the position captured in this bind: 0 opens the album,
                    // and any other position reports that cell's uri.
                    imageView.setOnClickListener(p->{
                        if(position==0)
                        {
                            toAlbum();
                        }else{
                            onItemSelected(uri);
                        }
                    });
                }
            });

            // Added at full size before returning, because a PagerAdapter must add its page to the
            // container in instantiateItem.
            container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because the page object returned by instantiateItem is the
            // RecyclerView itself.
            container.removeView((View) object);
        }
    }

    @Override
    public int getBackgroundColor() {
        return ResUtils.getColor(R.color.album_bottom_fragment_bg);
    }
}
