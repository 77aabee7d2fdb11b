/*
 * Abstract base for one editing mode that the edit screen switches between, which also receives
 * gesture callbacks from the edit gesture view. Callers go through show and hide, which set the
 * shown flag before attaching or detaching, so subclasses already see the new state. Subclasses
 * supply attaching, detaching, duration, draft task, pause, resume and cover. Filter, intensity,
 * scroll and gesture hooks default to doing nothing.
 */
package com.norvotro.alligator.edit;

import android.view.ScaleGestureDetector;

import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.view.edit.EditGestureView;
import com.norvotro.alligator.view.edit.RotationGestureDetector;

public abstract class IModeAction implements EditGestureView.OnGestureListener {

    private boolean isShow;

    final void show(EditDraftModel draftModel) {
        this.isShow = true;
        attachToWindow(draftModel);
    }

    final void hide() {
        this.isShow = false;
        detachToWindow();
    }


    boolean isShown() {
        return isShow;
    }

    abstract void attachToWindow(EditDraftModel draftModel);

    /**
     * Default false; a mode overrides this to allow the background color view.
     */
    boolean canShowBackground() {
        return false;
    }

    abstract void detachToWindow();

    void addFilter(Filter filter) {
    }

    void changeFilterIntensity(float strength) {

    }

    void onScroll(float distanceX, float distanceY) {

    }

    abstract long getDuration();

    abstract IDraftTask getDraftTask();

    abstract void onPause();

    abstract void onResume();

    // 仅显示封面
    abstract void showCover();

    @Override
    public void onRotationStart(float x1, float y1, float x2, float y2) {

    }

    /**
     * Returning false from onScaleBegin makes ScaleGestureDetector ignore the rest of that scale
     * gesture, so a mode that keeps this default takes no pinch input.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {

    }

    /**
     * Callback through which a mode hands its timeline and audio track wrapper to the fragment
     * once they exist.
     */
    public interface ZveTimeLineAttachListener {
        public void onAttach(ZveTimeLineWrap timeLine);
    }
}
