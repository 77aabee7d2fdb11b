package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvotro.alligator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's background chooser. It holds the backgrounds on offer (colours, and the media itself as
 * a bitmap) and the one chosen: {@link #changeColor()} moves to the next, and the palette strip shown by
 * {@link #showActive()} picks any; each choice goes to the {@link OnBackgroundChangeListener}. The
 * strip's done button closes it and tells the cancel listener. Until something is chosen
 * {@link #getCurrentColor()} is null (no background).
 */
public class BackgroundColorView extends LinearLayout {

    public interface OnBackgroundChangeListener {
        void onBackgroundChange(android.graphics.Bitmap bitmap);

        void onBackgroundColorChange(int color);
    }

    private final ColorPickListView colorPickListView;
    private final List<ColorPickListView.Background> backgrounds = new ArrayList<>();
    private ColorPickListView.Background current;
    private OnBackgroundChangeListener backgroundChangeListener;
    private OnClickListener cancelActiveListener;
    private boolean active;

    public BackgroundColorView(Context context) {
        this(context, null);
    }

    public BackgroundColorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        colorPickListView = new ColorPickListView(context);
        addView(colorPickListView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView done = new ImageView(context);
        done.setImageResource(R.drawable.ic_dir_check);
        done.setScaleType(ImageView.ScaleType.CENTER);
        addView(done, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        done.setOnClickListener(v -> {
            cancelActive();
            if (cancelActiveListener != null) {
                cancelActiveListener.onClick(this);
            }
        });
        colorPickListView.setPickColorListener(this::apply);
        setVisibility(GONE);
    }

    public void setBackgroundChangeListener(OnBackgroundChangeListener listener) {
        this.backgroundChangeListener = listener;
    }

    public void setCancelActiveListener(OnClickListener listener) {
        this.cancelActiveListener = listener;
    }

    /** Groups of backgrounds, shown with a split between groups. */
    public void setColorList(List<List<ColorPickListView.Background>> colorList) {
        backgrounds.clear();
        if (colorList != null) {
            for (List<ColorPickListView.Background> group : colorList) {
                backgrounds.addAll(group);
            }
        }
        colorPickListView.setColorList(colorList);
    }

    /** Chooses the background after the current one (the first after the last). */
    public void changeColor() {
        if (backgrounds.isEmpty()) {
            return;
        }
        int next = (backgrounds.indexOf(current) + 1) % backgrounds.size();
        apply(backgrounds.get(next));
        colorPickListView.setSelectedColor(current);
        colorPickListView.getAdapter().notifyDataSetChanged();
    }

    public ColorPickListView.Background getCurrentColor() {
        return current;
    }

    public void showActive() {
        active = true;
        setVisibility(VISIBLE);
        colorPickListView.scrollToCurrent();
    }

    public void cancelActive() {
        active = false;
        setVisibility(GONE);
    }

    public boolean isActive() {
        return active;
    }

    private void apply(ColorPickListView.Background background) {
        if (background.type == ColorPickListView.Background.SPLIT) {
            return;
        }
        current = background;
        if (backgroundChangeListener == null) {
            return;
        }
        if (background.type == ColorPickListView.Background.BITMAP) {
            backgroundChangeListener.onBackgroundChange(background.bitmap);
        } else {
            backgroundChangeListener.onBackgroundColorChange(Color.parseColor(background.colorStr));
        }
    }
}
