/*
 * Shows the puzzle cells as one composed video timeline played by the shared ZveEditWrapper engine
 * on a ZveSurfaceView. setPuzzleItems builds a ZvePreview from the cells on an IO thread, then on
 * the main thread attaches a LUT filter to each clip, starts looping playback, attaches a fresh
 * surface and hands the timeline to the parent PuzzleView. addFilter then only retargets those
 * stored LUT filters. Playback reports its first matching time update to hide the parent's cover;
 * onPause and onResume stop and restart the engine at the timeline's current position.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.edit.ZveTimeLineWrap;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZvePreview;
import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.ZveFilter;
import com.zhihu.media.videoedit.ZveSurfaceView;
import com.zhihu.media.videoedit.ZveTimeline;
import com.zhihu.media.videoedit.ZveTrack;
import com.zhihu.media.videoedit.callback.IZvePlaybackListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PuzzleVideoView extends FrameLayout implements PuzzleView.IPuzzleView {
    /**
     * Ensures hideCover is sent once per loaded timeline, not on every time update.
     */
    private boolean isFirst = true;
    private ZveTimeline zveTimeline;
    private ZveSurfaceView zveSurfaceView;
    private PuzzleView parent;
    /**
     * Every LUT filter attached in setZveTimeLine, one per clip, kept so addFilter can change them
     * in place.
     */
    List<ZveFilter> lutFilterList = new ArrayList<>();
    /**
     * Handle of the timeline build in flight; disposed when a new build starts or the view is
     * detached.
     */
    protected Disposable loadDisposable;

    public PuzzleVideoView(Context context) {
        super(context);
    }

    public PuzzleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPuzzleItems(List<PuzzleView.PuzzleItem> list, final PuzzleView parent) {
        // Reset so the next timeline's first matching time update hides the cover again.
        isFirst = true;
        this.parent = parent;
        // Cancels an earlier build so a stale timeline cannot arrive after a newer layout.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        Observable.just(list)
                .map(new Function<List<PuzzleView.PuzzleItem>, ZveTimeline>() {
                    @Override
                    public ZveTimeline apply(List<PuzzleView.PuzzleItem> list) throws Exception {
                        // The preview canvas is the screen size, and each cell's bounds are copied
                        // into its display rect.
                        ZvePreview zvePreview = ZvePreview.create(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
                        // the first video becomes the main track
                        boolean isMain = true;
                        for (PuzzleView.PuzzleItem item : list) {
                            if (item.info.isVideo() && isMain) {
                                isMain = false;
                                zvePreview.setMainDisplayTrack(ZveDisplayInfo.createVideo(item.info.mediaPath, Arrays.asList(new RectF(item.bounds)), 100, 0));
                            } else {
                                if (item.info.isVideo()) {
                                    zvePreview.addDisplayTrack(ZveDisplayInfo.createVideo(item.info.mediaPath, Arrays.asList(new RectF(item.bounds)), 0, 0));
                                } else {
                                    zvePreview.addDisplayTrack(ZveDisplayInfo.createImage(item.info.mediaPath, Arrays.asList(new RectF(item.bounds))));
                                }
                            }
                        }
                        // The built timeline is emitted to the main thread, where the views and
                        // engine calls below run.
                        return zvePreview.createTimeline();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<ZveTimeline>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(ZveTimeline zveTimeline) {
                        // Local setup first, so filters, playback and the surface exist before the
                        // parent is told about the timeline and its main track.
                        setZveTimeLine(zveTimeline);
                        parent.setZveTimeLine(new ZveTimeLineWrap(zveTimeline, zveTimeline.getMainTrack()));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }


    /**
     * Changes the LUT path on filters already attached to clips. Before a timeline has loaded,
     * lutFilterList is empty and this does nothing. TYPE_LUT sets the path, and any other type
     * sets it to null.
     */
    @Override
    public void addFilter(Filter filter) {
        if (filter.getType() == Filter.TYPE_LUT) {
            for (ZveFilter zveFilter : lutFilterList) {
                zveFilter.setParamStringValue("lookup_res_path", ConstantManager.Path.FILTER_LUT_PATH + filter.getPath(), true);
            }
        } else {
            for (ZveFilter zveFilter : lutFilterList) {
                zveFilter.setParamStringValue("lookup_res_path", null, true);
            }
        }

    }

    /**
     * Takes ownership of a new timeline: rebuilds lutFilterList, starts playback from the start to
     * the full duration, installs the looping and cover-hiding listener, and replaces the display
     * surface.
     */
    private void setZveTimeLine(ZveTimeline timeline) {
        zveTimeline = timeline;
        lutFilterList.clear();
        // Walks track group 0 of the timeline, adding one LUT filter to every clip of every track
        // in that group.
        int videoTrackCount = zveTimeline.getTrackCount(0);
        for (int i = 0; i < videoTrackCount; i++) {
            ZveTrack track = zveTimeline.getTrack(0, i);
            for (int j = 0; j < track.getClipCount(); j++) {
                ZveFilter zveFilter = ZveFilter.createFilter("fx_v_lut_2d");
                track.getClipByIndex(j).addFilter(zveFilter);
                lutFilterList.add(zveFilter);
            }
        }
        // The listener is installed after playback starts and the surface is attached after that;
        // all use the same engine singleton.
        ZveEditWrapper.getInstance().playback(zveTimeline, 0,
                zveTimeline.getDuration(), 0);

        ZveEditWrapper.getInstance().setPlaybackListener(new IZvePlaybackListener() {
            @Override
            public void notifyStreamTimeChanged(long pts, int stream_id) {
                // The cover is hidden only on the first time update whose stream_id is 1.
                if (stream_id == 1 && isFirst) {
                    isFirst = false;
                    parent.hideCover();
                }
            }

            @Override
            public void notifyPlaybackEOF() {
                // End of stream restarts playback at zero, so the timeline loops indefinitely.
                ZveEditWrapper.getInstance().playback(zveTimeline, 0,
                        zveTimeline.getDuration(), 0);
            }

            @Override
            public void notifyPlaybackStopped() {

            }
        });
        // A new surface per timeline; setDisplayZve detaches and removes any previous one first.
        setDisplayZve();
    }

    private void setDisplayZve() {
        // The old surface is detached from the engine before removal so the engine does not keep
        // drawing into a removed view.
        if (zveSurfaceView != null) {
            ZveEditWrapper.getInstance().detachVideoDisplayWindow(zveSurfaceView);
            removeView(zveSurfaceView);
        }
        zveSurfaceView = new ZveSurfaceView(getContext());
        // Added at index 0 so any later children stay drawn above the video.
        addView(zveSurfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ZveEditWrapper.getInstance().attachVideoDisplayWindow(zveSurfaceView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaches the surface and cancels a pending timeline build so no result arrives for a
        // view that is gone.
        ZveEditWrapper.getInstance().detachVideoDisplayWindow(zveSurfaceView);
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    public void onPause() {
        // Stops the shared engine; onResume restarts it from where the timeline left off.
        ZveEditWrapper.getInstance().stopEngine();
    }

    public void onResume() {
        if (zveTimeline != null) {
            // Nothing to resume until a timeline has loaded; otherwise playback restarts at
            // getCurrentPosition and runs to the end.
            ZveEditWrapper.getInstance().playback(zveTimeline, zveTimeline.getCurrentPosition(),
                    zveTimeline.getDuration(), 0);
        }
    }
}
