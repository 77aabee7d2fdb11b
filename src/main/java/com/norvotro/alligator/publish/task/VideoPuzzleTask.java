/*
 * Builds a puzzle video as one MP4 from several media items. Items are grouped by media path, so
 * each distinct path becomes one display track that carries all of its bounds. The first path that
 * holds a video becomes the main track. Images become ordinary display tracks, and every track
 * gets filters attached. Stickers and optional background music are then added, and the processor
 * runs asynchronously. process() blocks on a one-count latch until the listener reports success or
 * failure, then returns the output file name or throws ProcessMediaException.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.RectF;

import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.mediaprocess.hardcode.MediaProcessException;
import com.norvotro.mediaprocess.hardcode.OnProcessMediaListener;
import com.norvotro.mediaprocess.zve.ZveAudioInfo;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZveProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class VideoPuzzleTask extends PuzzleTask {

    public VideoPuzzleTask(List<PuzzleItem> itemList, Draft.Size displaySize) {
        super(itemList, displaySize);
    }

    @Override
    public String process() throws ProcessMediaException {
        // Counted down by either onSuccess or onFail, so await() below returns once the processor
        // has finished either way.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The same name is passed to the processor as its output target and is what process()
        // returns on success.
        final String fileName = requestNewFile(".mp4");
        final ZveProcessor zveVideoProcessor = ZveProcessor.create(displaySize.width, displaySize.height, fileName);
        //把不同的bounds合并，放入到同一个list中
        List<String> paths = new ArrayList<>();
        HashMap<String, List<RectF>> pathBoundMap = new HashMap<>();
        HashMap<String, Boolean> pathIsVideoMap = new HashMap<>();
        boolean hasVideo = false;
        // Index into paths, not into itemList. It stays 0 when no item is a video, and then no
        // track is set as main because the image branch never calls setMainDisplayTrack.
        int mainTrackIndex = 0;
        // paths keeps first-seen order. For example, items A, B, A give paths [A, B], and A's list
        // holds two bounds.
        for (int i = 0; i < itemList.size(); i++) {
            PuzzleItem puzzleItem = itemList.get(i);
            if (!paths.contains(puzzleItem.mediaPath)) {
                paths.add(puzzleItem.mediaPath);
                List<RectF> bounds = new ArrayList<>();
                bounds.add(puzzleItem.bounds);
                pathBoundMap.put(puzzleItem.mediaPath, bounds);
            } else {
                pathBoundMap.get(puzzleItem.mediaPath).add(puzzleItem.bounds);
            }
            //以第一个视频作为主轨道
            if (!hasVideo && puzzleItem.isVideo) {
                hasVideo = true;
                // With items [imageX, videoY, videoZ], paths is [X, Y, Z] and this sets
                // mainTrackIndex to 1, so Y is the main track and Z is an ordinary track.
                mainTrackIndex = paths.indexOf(puzzleItem.mediaPath);
            }
            // Overwritten on every item, so the last item seen for a path decides whether that
            // path is treated as a video.
            pathIsVideoMap.put(puzzleItem.mediaPath, puzzleItem.isVideo);
        }

        // The main video track gets volume 0 when a background track is added, and 100 otherwise.
        // Other video tracks always get 0.
        int mainTrackVolume = getBgm() != null ? 0 : 100;
        for (int i = 0; i < paths.size(); i++) {
            String filePath = paths.get(i);
            List<RectF> bounds = pathBoundMap.get(paths.get(i));
            if (pathIsVideoMap.get(filePath) == Boolean.TRUE) {
                final ZveDisplayInfo videoTrack = ZveDisplayInfo.createVideo(filePath, bounds,
                        mainTrackIndex == i ? mainTrackVolume : 0,
                        0);
                // Only the track at mainTrackIndex becomes the main display track, and only if its
                // path is flagged as a video.
                if (mainTrackIndex == i) {
                    zveVideoProcessor.setMainDisplayTrack(videoTrack);
                } else {
                    zveVideoProcessor.addDisplayTrack(videoTrack);
                }
                attachFilter(videoTrack);
            } else {
                final ZveDisplayInfo videoTrack = ZveDisplayInfo.createImage(filePath, bounds);
                zveVideoProcessor.addDisplayTrack(videoTrack);
                attachFilter(videoTrack);
            }
        }
        // Stickers are attached after all display tracks have been added.
        attachStickerToZve(zveVideoProcessor, displaySize);

        if (getBgm() != null) {
            // Music plays at volume 100; when this track exists, the main video track was given
            // volume 0 above.
            zveVideoProcessor.addAudioTrack(ZveAudioInfo.createAudio(getBgm().pickPath, 100));
        }
        // A one-element array lets the anonymous listener store a result that this method reads
        // after await(). The countDown/await pair makes that write visible to this thread.
        final boolean[] isSuccess = new boolean[1];
        zveVideoProcessor.start(new OnProcessMediaListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(String exportPath) {
                isSuccess[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onFail(MediaProcessException ex) {
                isSuccess[0] = false;
                countDownLatch.countDown();
            }
        });
        try {
            // Waits with no timeout until one of the callbacks fires.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait is reported as an export failure, with the interruption kept as
            // the cause.
            throw new ProcessMediaException("导出失败", e);
        }
        if (!isSuccess[0]) {
            throw new ProcessMediaException("导出失败");
        }
        return fileName;
    }

}
