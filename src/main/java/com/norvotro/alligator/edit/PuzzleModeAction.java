/*
 * Runs the puzzle editing mode. On attach it builds a full-size PuzzleView in the mode container,
 * prepares the draft model, and fills the view with the draft's media once preparation completes.
 * The view's timeline reaches the fragment through the attach listener. Filters reach the view
 * only while the mode is shown, and the draft task is built from the view's current puzzle item.
 * Detach releases and removes the view, so each show creates a fresh one.
 */
package com.norvotro.alligator.edit;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.publish.task.ImagePuzzleTask;
import com.norvotro.alligator.publish.task.VideoPuzzleTask;
import com.norvotro.alligator.view.edit.PuzzleView;

public class PuzzleModeAction extends IModeAction {

    private final FrameLayout modeRoot;
    PuzzleView puzzleView;


    EditDraftModel draftModel;
    MediaEditFragment fragment;

    PuzzleModeAction(FrameLayout modeRoot, MediaEditFragment fragment) {
        this.modeRoot = modeRoot;
        this.fragment = fragment;
    }

    @Override
    void attachToWindow(EditDraftModel draftModel) {
        this.draftModel = draftModel;
        this.puzzleView = new PuzzleView(modeRoot.getContext());
        modeRoot.addView(puzzleView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        puzzleView.setZveTimeLineAttachListener(timeLine -> PuzzleModeAction.this.fragment.setZveTimeLine(timeLine));
        this.draftModel.prepare();
        // setMediaList runs only after prepare reports completion, so the view is given the model
        // once its media is ready.
        this.draftModel.checkPrepareFinish(() -> puzzleView.setMediaList(this.draftModel));

    }

    @Override
    void detachToWindow() {
        if (puzzleView != null) {
            puzzleView.release();
            modeRoot.removeView(puzzleView);
            // Nulling the view makes addFilter a no-op after detach and lets a repeated detach do
            // nothing.
            puzzleView = null;
        }
    }

    @Override
    void addFilter(Filter filter) {
        if (isShown() && puzzleView != null) {
            puzzleView.addFilter(filter);
        }
    }

    @Override
    public long getDuration() {
        long duration = 0;
        // Takes the duration of the first video in the list, or 0 if there is none; for example,
        // an image, a 3000 video and a 5000 video give 3000. It needs draftModel, which
        // attachToWindow sets.
        for (MediaWrapInfo p : draftModel.getMediaList()) {
            if (p.isVideo()) {
                duration = p.duration;
                break;
            }
        }

        return duration;
    }

    @Override
    public IDraftTask getDraftTask() {
        // Both task kinds get the screen width and height as the size; whether the task is for
        // video or image follows the draft model.
        if (draftModel.isVideo()) {
            return new VideoPuzzleTask(puzzleView.getPuzzleItem(), new Draft.Size(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
        } else {
            return new ImagePuzzleTask(puzzleView.getPuzzleItem(), new Draft.Size(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
        }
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
