/*
 * Horizontal list of background choices built from groups of colours and bitmaps, with a split
 * entry between groups. setColorList flattens the groups into one list for the adapter, whose rows
 * bind to ColorPickItemView or BitmapPickItemView and mark the one that is the same object as
 * mSelectBackground. A click tells the PickColorListener, moves the selection and rebinds every
 * row, and currentIndex tracks the selection's place in the flat list for scrollToCurrent.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;

import com.norvotro.alligator.R;
import com.norvotro.alligator.view.MyCommonRecycleAdapter;
import com.norvotro.alligator.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ColorPickListView extends RecyclerView {
    public ColorPickListView(Context context) {
        super(context);
        init();
    }

    public ColorPickListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Compared by reference when binding, so only that exact object shows as selected.
     */
    Background mSelectBackground;
    private MyCommonRecycleAdapter<Background> colorAdapter;
    private List<Background> mColorList;

    /**
     * Position of the selection in mColorList, or -1 from indexOf when it is absent.
     */
    int currentIndex = 0;

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        colorAdapter = new MyCommonRecycleAdapter<Background>() {

            @Override
            public com.norvotro.alligator.view.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view;
                // Layouts are chosen by getItemViewType, and the bind code casts itemView to the
                // matching view class, so each layout's root must be that class.
                switch (viewType) {
                    case 1:
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_color_split, viewGroup, false);
                        break;
                    case 2:
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_bitmap_pick, viewGroup, false);
                        break;
                    default:
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_color, viewGroup, false);
                        break;
                }
                return new com.norvotro.alligator.view.ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(com.norvotro.alligator.view.ViewHolder viewHolder, int position) {
                int viewType = getItemViewType(position);
                Background item = getItem(position);
                if (viewType == 0) {
                    ColorPickItemView colorPickItemView = (ColorPickItemView) viewHolder.itemView;
                    // colorStr must be in a format Color.parseColor accepts; it throws
                    // IllegalArgumentException otherwise.
                    colorPickItemView.setColor(Color.parseColor(item.colorStr));
                    colorPickItemView.setSelected(item == mSelectBackground);
                } else if (viewType == 2) {
                    BitmapPickItemView bitmapPickItemView = (BitmapPickItemView) viewHolder.itemView;
                    bitmapPickItemView.setBitmap(item.bitmap);
                    bitmapPickItemView.setSelected(item == mSelectBackground);
                }

                // The listener is told first, then the selection moves and every row rebinds so
                // the old mark clears. Split rows ignore clicks.
                viewHolder.itemView.setOnClickListener(v -> {
                    if (viewType == 1) {
                        return;
                    }
                    if (listener != null) {
                        listener.pickColor(item);
                    }
                    currentIndex = position;
                    setSelectedColor(item);
                    notifyDataSetChanged();
                });

            }

            @Override
            public int getItemViewType(int position) {
                Background item = getItem(position);
                if (item.type == Background.SPLIT) {
                    return 1;
                } else if (item.type == Background.BITMAP) {
                    return 2;
                } else {
                    return 0;
                }
            }
        };
        setAdapter(colorAdapter);
    }

    /**
     * Flattens the groups with a split between consecutive groups and none after the last: [[a,
     * b], [c]] becomes [a, b, split, c], and null gives an empty list. The previous selection is
     * looked up again in the new list, so currentIndex becomes -1 if it is gone.
     */
    public void setColorList(List<List<Background>> colorList) {
        List<Background> tempList = new ArrayList<>();
        if (colorList != null) {
            for (int i = 0; i < colorList.size(); i++) {
                List<Background> backgrounds = colorList.get(i);
                for (Background background : backgrounds) {
                    tempList.add(background);
                }
                if (i < colorList.size() - 1) {
                    tempList.add(Background.createSplit());
                }
            }
        }
        this.mColorList = tempList;
        setSelectedColor(mSelectBackground);
        colorAdapter.setItems(tempList);
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * indexOf uses equals, which Background does not override, so this is a search by identity.
     */
    public void setSelectedColor(Background background) {
        if (mColorList != null) {
            currentIndex = mColorList.indexOf(background);
        }
        this.mSelectBackground = background;
    }

    public void scrollToCurrent() {
        scrollToPosition(currentIndex);
    }

    PickColorListener listener;

    public void setPickColorListener(PickColorListener listener) {
        this.listener = listener;
    }

    public interface PickColorListener {
        void pickColor(Background background);
    }

    public static class Background {
        //类型
        public static final int COLOR = 1;
        public static final int BITMAP = 2;
        public static final int SPLIT = 3;

        /**
         * One of COLOR, BITMAP or SPLIT; each factory sets only the field its type uses.
         */
        public int type;
        public String colorStr;
        public Bitmap bitmap;

        public static Background createColor(final String colorStr) {
            final Background background = new Background();
            background.type = COLOR;
            background.colorStr = colorStr;
            return background;
        }

        public static Background createBitmap(final Bitmap bitmap) {
            final Background background = new Background();
            background.type = BITMAP;
            background.bitmap = bitmap;
            return background;
        }

        /**
         * Split entries carry no colour or bitmap, and each call makes a new object.
         */
        public static Background createSplit() {
            final Background background = new Background();
            background.type = SPLIT;
            return background;
        }
    }
}
