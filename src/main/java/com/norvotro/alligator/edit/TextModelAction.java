/*
 * Runs the text editing mode, whose only setup is loading background colors. On attach it reads
 * ColorList.json from the assets and parses it as a list of lists of hex strings. It turns each
 * string into a color Background, keeps the grouping, and hands the groups to the fragment. The
 * mode allows the background view, has zero duration, and builds its draft task from the screen
 * size alone.
 */
package com.norvotro.alligator.edit;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.publish.task.TextModeTask;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.edit.ColorPickListView.Background;
import com.norvotro.core.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TextModelAction extends IModeAction {

    private MediaEditFragment fragment;

    TextModelAction(MediaEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    void attachToWindow(EditDraftModel draftModel) {
        try {
            String text = FileUtils.readString(fragment.getContext().getAssets().open("ColorList.json"), "utf-8");
            // The TypeToken keeps the nested generic type, so Gson builds lists of strings rather
            // than untyped lists.
            List<List<String>> list = JsonUtil.getInstance().fromJson(text, new TypeToken<List<List<String>>>() {
            }.getType());
            // A null parse result skips the update, leaving the fragment's color list untouched.
            if (list != null) {
                List<List<Background>> backgrounds = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    List<String> data = list.get(i);
                    List<Background> backgroundList = new ArrayList<>();
                    for (String hex : data) {
                        backgroundList.add(Background.createColor(hex));
                    }
                    backgrounds.add(backgroundList);
                }
                fragment.setBackgroundColorList(backgrounds);
            }
        } catch (Exception e) {
            // Any exception while opening, reading, parsing or converting is printed and
            // swallowed, so attach never throws and the fragment keeps whatever list it had.
            e.printStackTrace();
        }
    }

    @Override
    public IDraftTask getDraftTask() {
        return new TextModeTask(new Draft.Size(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
    }

    @Override
    boolean canShowBackground() {
        return true;
    }

    @Override
    void detachToWindow() {

    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isShown() {
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void showCover() {

    }
}
