/*
 * Runs a full-screen text editor over the soft keyboard, keeping the text's color, background,
 * alignment and size in one EditTextConfig and posting it through EventBus. The config is read
 * from the arguments when the view is created. The panel stays invisible until the first
 * keyboard-show callback sizes it above the keyboard, sets up the slider and color list, applies
 * the config and fades it in. Each button, slider or color change edits textConfig and then
 * redraws the EditText from it in refreshTextViewState. Hiding the keyboard ends the session: the
 * text and config are posted and the activity goes back.
 */
package com.norvotro.alligator.edit;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.R;
import com.norvotro.alligator.events.Events;
import com.norvotro.alligator.framework.base.BaseFragment;
import com.norvotro.alligator.framework.base.BaseLayoutActivity;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.MyCommonRecycleAdapter;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.edit.BackgroundEditText;
import com.norvotro.alligator.view.edit.ColorPickItemView;
import com.norvotro.alligator.view.edit.TextSizeSliderBar;
import com.norvotro.core.utils.FileUtils;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import android.graphics.Color;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditTextFragment extends BaseFragment {

    /**
     * Marker entry placed between color groups in the adapter's list. The adapter gives it view
     * type 1 and inflates the split layout for it instead of a swatch.
     */
    private static final String COLOR_SPLIT = "SPLIT";

    /**
     * Background styles cycled by the background button. The values only need to be distinct,
     * since they are matched in switches and never combined.
     */
    public final static int MODE_ALPHA_BG = 0b000;
    public final static int MODE_BG = 0b001;
    public final static int MODE_NO_BG = 0b010;

    @BindView(R.id.edit_text_parent)
    View parent;
    @BindView(R.id.edit_text)
    BackgroundEditText editText;
    @BindView(R.id.btn_change_align)
    ImageView btnChangeAlign;
    @BindView(R.id.btn_change_bg)
    ImageView btnChangeBg;
    @BindView(R.id.color_recycler)
    RecyclerView colorListView;
    @BindView(R.id.text_size_sliderbar)
    TextSizeSliderBar sliderBar;

    EditTextConfig textConfig = new EditTextConfig();

    /**
     * Cycle order for the background button: no background, solid, then half-transparent.
     * bgModelIndex points into this array and is recomputed from textConfig on every refresh, so
     * the config, not the index, decides the state.
     */
    private int[] bgModel = {MODE_NO_BG, MODE_BG, MODE_ALPHA_BG};
    private int bgModelIndex = 0;
    private MyCommonRecycleAdapter<String> colorAdapter;
    /**
     * Set on the first keyboard show so the layout and view setup in onKeyboardShow run only once,
     * even if the keyboard is shown again.
     */
    private boolean isShow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_text, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Kept invisible until onKeyboardShow has sized and filled the panel, which then fades it
        // in.
        parent.setAlpha(0);
        initData();
        // The rest of the setup waits for onKeyboardShow, which needs the keyboard height.
        STools.showSoftInput(editText, 0);
    }

    private void initData() {
        // Without arguments, the default EditTextConfig from the field initializer is kept.
        if (getArguments() != null) {
            String s = getArguments().getString("TEXT_CONFIG");
            textConfig = JsonUtil.getInstance().fromJsonSafe(s, EditTextConfig.class);
        }

        // Finds the alignment button's position for the incoming gravity. A gravity not in
        // gravityArray leaves the index at 0, so the centered icon shows and the next tap moves to
        // LEFT.
        for (int i = 0; i < gravityArray.length; i++) {
            if (textConfig.gravity == gravityArray[i]) {
                gravityIndex = i;
                break;
            }
        }
    }

    /**
     * Pushes the fields of textConfig onto the EditText and the two buttons. It is called after
     * every change so the views match the config.
     */
    private void refreshTextViewState() {
        if (textConfig.isBackgroundMode) {
            editText.enableBackground(true);
        } else {
            editText.enableBackground(false);
        }
        editText.setBackgroundColor(textConfig.backGroundColor);
        editText.setTextColor(textConfig.textColor);
        if (textConfig.needShadow()) {
            editText.setShadowLayer(EditTextConfig.SHADOW_RADIUS, EditTextConfig.SHADOW_X, EditTextConfig.SHADOW_Y, EditTextConfig.SHADOW_COLOR);
        } else {
            editText.setShadowLayer(0, 0, 0, 0);
        }

        // Derives the background button state from the config. Not in background mode gives index
        // 0. Background with alpha exactly 0.5 gives 2 (half-transparent), and any other alpha
        // gives 1 (solid). This way the cycle in onClick continues from whatever config was
        // loaded.
        if (textConfig.isBackgroundMode) {
            if (textConfig.backgroundAlpha == 0.5f) {
                bgModelIndex = 2;
            } else {
                bgModelIndex = 1;
            }
        } else {
            bgModelIndex = 0;
        }
        switch (bgModel[bgModelIndex]) {
            case MODE_ALPHA_BG:
                btnChangeBg.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_text_effect_alpha));
                break;
            case MODE_BG:
                btnChangeBg.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_text_effect_on));
                break;
            case MODE_NO_BG:
                btnChangeBg.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_text_effect));
                break;
        }

        editText.setGravity(textConfig.gravity);
        editText.setBackgroundAlpha(textConfig.backgroundAlpha);
        FrameLayout.LayoutParams editLayoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
        // Horizontal alignment is applied twice: to the text inside the EditText, and to the
        // EditText's position in its FrameLayout, which also stays vertically centered. For
        // example, LEFT becomes LEFT | CENTER_VERTICAL.
        editLayoutParams.gravity = textConfig.gravity | Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(editLayoutParams);
        btnChangeAlign.setImageDrawable(ResUtils.getDrawable(gravityDrawable[gravityIndex]));
    }

    /**
     * gravityArray and gravityDrawable are parallel arrays: gravityIndex selects the same entry in
     * both, so their order must match.
     */
    int gravityIndex = 0;
    int[] gravityArray = {Gravity.CENTER, Gravity.LEFT, Gravity.RIGHT};
    int[] gravityDrawable = {R.drawable.ic_align_center, R.drawable.ic_align_left, R.drawable.ic_align_right};

    @OnClick({R.id.btn_send, R.id.btn_change_align, R.id.btn_change_bg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // Only hides the keyboard; the text is posted from onKeyboardHide through
                // sendToEdit, not here.
                STools.hideSoftInput(editText);
                break;
            case R.id.btn_change_bg:
                // Advances through bgModel with wrap-around, so index 2 (half-transparent) goes
                // back to 0 (no background).
                bgModelIndex++;
                if (bgModelIndex >= bgModel.length)
                    bgModelIndex = 0;
                switch (bgModel[bgModelIndex]) {
                    case MODE_ALPHA_BG:
                        textConfig.isBackgroundMode = true;
                        textConfig.backgroundAlpha = 0.5f;
                        break;

                    case MODE_BG:
                        textConfig.isBackgroundMode = true;
                        textConfig.backgroundAlpha = 1f;
                        // Solid mode takes the current text color as the background color.
                        textConfig.setBackGroundColor(textConfig.textColor);
                        break;

                    case MODE_NO_BG:
                        textConfig.isBackgroundMode = false;
                        textConfig.backgroundAlpha = 1f;
                        // Leaving background mode resets the text to white, so the color list is
                        // redrawn to move its selection mark.
                        textConfig.setTextColor(Color.WHITE);
                        if (null != colorAdapter) {
                            colorAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                refreshTextViewState();
                break;
            case R.id.btn_change_align:
                // Steps center, left, right, then back to center.
                gravityIndex++;
                if (gravityIndex >= gravityArray.length)
                    gravityIndex = 0;
                textConfig.gravity = gravityArray[gravityIndex];
                refreshTextViewState();
                break;
        }
    }

    private void initView() {
        parent.setOnClickListener((view) -> STools.hideSoftInput(editText));
        editText.setLineSpacingReal(0, EditTextConfig.LINESPACING_MULTIPLIER);
        // Maps the stored scale to the slider position and the font size. The scale is 1 + 5.6 *
        // progress, so progress = (scale - 1) / 5.6. For example, a scale of 3.8 gives progress
        // 0.5 and a size of BASE_TEXT_SIZE * 3.8.
        float textSizeP = (textConfig.textScale - 1f) / 5.6f;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, EditTextConfig.BASE_TEXT_SIZE * (1 + 5.6f * textSizeP));
        sliderBar.setProgress(textSizeP);
        initColorList();
        sliderBar.setProgressChangeListener((progress) -> {
            // The same mapping in reverse: progress 0.25 stores a scale of 2.4, and the size is
            // set in pixels.
            textConfig.textScale = 1 + progress * 5.6f;
            float textSize = EditTextConfig.BASE_TEXT_SIZE * textConfig.textScale;
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        });
    }

    /**
     * Ends the session. The config is posted when there is text, or when uniqueCode is set even
     * with empty text. EditShowAllView is posted in either case before the activity goes back.
     */
    private void sendToEdit() {

        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(textConfig.uniqueCode)) {
            textConfig.message = text;
            EventBus.getDefault().post(new Events.EditTextAddEvent(textConfig));
        }
        EventBus.getDefault().post(new Events.EditShowAllView());
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Restores system UI visibility before going back, only for activities of this type.
        if (activity instanceof BaseLayoutActivity) {
            ((BaseLayoutActivity) activity).resetSystemUiVisibility();
        }
        activity.onBackPressed();
    }

    /**
     * Builds the horizontal swatch list from the groups in the ColorList.json asset, flattened
     * with COLOR_SPLIT between groups but not after the last. For example,
     * [["#FFFFFF","#000000"],["#FF0000"]] becomes ["#FFFFFF","#000000","SPLIT","#FF0000"].
     */
    private void initColorList() {

        colorListView.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false));
        List<String> colorList = new ArrayList<>();
        try {
            InputStream inputStream = getContext().getAssets().open("ColorList.json");
            String json = FileUtils.readString(inputStream, "utf-8");
            List<List<String>> result = JsonUtil.getInstance().fromJson(json, new TypeToken<List<List<String>>>() {
            }.getType());
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    for (String s : result.get(i)) {
                        colorList.add(s);
                    }
                    if (i < result.size() - 1) {
                        colorList.add(COLOR_SPLIT);
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure is only logged. The adapter is still created with whatever
            // entries were added before the failure, possibly none.
            e.printStackTrace();
        }
        colorAdapter = new MyCommonRecycleAdapter<String>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = null;
                if (viewType != 1) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.item_color, parent, false);
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.item_color_split, parent, false);
                }
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Split entries get no binding; only swatches get a color, a selection state and a
                // click handler.
                if (getItemViewType(position) == 0) {
                    ColorPickItemView itemView = (ColorPickItemView) holder.itemView;
                    // Each entry must be a string Color.parseColor accepts, such as "#RRGGBB".
                    int color = Color.parseColor(getItem(position));
                    // The selection mark follows the color the current mode edits: the background
                    // color in background mode, otherwise the text color.
                    if (textConfig.isBackgroundMode) {
                        itemView.setSelected(color == textConfig.backGroundColor);
                    } else {
                        itemView.setSelected(color == textConfig.textColor);
                    }
                    itemView.setColor(color);
                    holder.itemView.setOnClickListener((v) -> {
                        pickColor(color);
                        // Rebinds every item so the old selection mark is cleared as the new one
                        // is set.
                        notifyDataSetChanged();
                    });
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (COLOR_SPLIT.equals(getItem(position))) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
        colorListView.setAdapter(colorAdapter);
        colorAdapter.setItems(colorList);
        colorAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a picked color through the config, which decides which of its colors changes, then
     * redraws.
     */
    final void pickColor(int color) {
        textConfig.changeColor(color);
        refreshTextViewState();
    }

    @Override
    public void onKeyboardShow(int height) {
        super.onKeyboardShow(height);
        if (isShow) {
            return;
        }
        isShow = true;
        // Sizes the panel to the screen area above the keyboard. For example, a 1920 px screen
        // with an 800 px keyboard gives a 1120 px panel. Its top is padded by the notch size when
        // the context is a BaseLayoutActivity.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent.getLayoutParams();

        layoutParams.height = DisplayUtils.getScreenHeight() - height;
        if (getContext() instanceof BaseLayoutActivity) {
            parent.setPadding(0, ((BaseLayoutActivity) getContext()).getNotchSize(), 0, 0);
        }

        parent.setLayoutParams(layoutParams);
        // initView and refreshTextViewState run after the size is set and before the text is
        // filled, since the slider, color list and styling all come from textConfig.
        initView();
        refreshTextViewState();
        parent.animate().alpha(1).setDuration(100).start();
        // Caps the EditText at the screen width less 72 dp and at the panel height less 96 dp.
        editText.setMaxSize(DisplayUtils.getScreenWidth() - STools.dip2px(72), parent.getLayoutParams().height - STools.dip2px(96));
        editText.setText(textConfig.message);
        // Puts the caret at the end of any preloaded text so typing continues from there.
        if (!TextUtils.isEmpty(editText.getText())) {
            Selection.setSelection(editText.getText(), editText.getText().length());
        }
    }

    @Override
    protected void onKeyboardHide() {
        super.onKeyboardHide();
        // Hiding the keyboard, whether from the send button or a tap on the panel, ends the
        // session here.
        sendToEdit();
    }
}
