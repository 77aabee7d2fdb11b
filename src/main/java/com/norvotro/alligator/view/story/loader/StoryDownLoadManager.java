/*
 * Keeps a small prefetch window of snaps around the snap being shown in a story. update stores the
 * story, and it must be called before forceLoad, which reads the story's snap list. forceLoad
 * cancels every pending download in the window, then records up to MAX_PRE_LOAD_SIZE snaps on each
 * side of the target, keyed by their list index. finishCurrent later starts downloads for whatever
 * the window holds. Uploading snaps are skipped both when starting and when cancelling, and videos
 * go through the video calls of AgDownloadManager.
 */
package com.norvotro.alligator.view.story.loader;

import android.util.SparseArray;

import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.resdownload.AgDownloadManager;

import java.util.List;

/**
 * story view数据下载
 */
public class StoryDownLoadManager {

    //最大向前向后预加载图片个数
    private final static int MAX_PRE_LOAD_SIZE = 1;
    //最大视频下载大小 1Mb
    private final static long VIDEO_MAX_LENGTH  = 1024 * 1024;
    //当前下载SnapList
    private SparseArray<Snap> downLoadSnap = new SparseArray<>();
    //当前Story
    Story story;

    public void update(Story story){
        this.story = story;
    }

    //强制加载指定Snap
    public void forceLoad(Snap snap){
        //取消之前的下载
        for(int i=0;i<downLoadSnap.size();i++){
            Snap s = downLoadSnap.valueAt(i);
            cancelDownLoadSnap(s);
        }
        // The old window is emptied after its downloads are cancelled, so stale positions from
        // another snap cannot survive into the new window.
        downLoadSnap.clear();

        List<Snap> snaps = story.getSnaps();
        // The target itself is never added, only its neighbours. For example, with five snaps and
        // the target at index 2, the window becomes {1, 3}.
        int index = snaps.indexOf(snap);
        int count = 0;
        //向上预加载
        for(int i=index-1;i>=0;i--){
            if(count==StoryDownLoadManager.MAX_PRE_LOAD_SIZE){
                break;
            }

            count++;
            Snap s = snaps.get(i);

            downLoadSnap.put(i,s);
        }

        //向下预加载
        count = 0;
        for(int i=index+1;i<snaps.size();i++){
            if(count==StoryDownLoadManager.MAX_PRE_LOAD_SIZE){
                break;
            }
            count++;
            Snap s = snaps.get(i);
            downLoadSnap.put(i,s);
        }

        //裁剪下载列表
        trimDownloadSize(index);

    }


    /**
     * Drops and cancels entries whose index lies more than MAX_PRE_LOAD_SIZE away from index.
     * SparseArray keeps its keys sorted, so keyAt(0) is the lowest index held and keyAt(size-1) is
     * the highest.
     */
    private void trimDownloadSize(int index){
        //裁剪下载列表
        if(downLoadSnap.size()>StoryDownLoadManager.MAX_PRE_LOAD_SIZE+1){
            int keyAt = downLoadSnap.keyAt(0);
            // Walks downward from the first index outside the lower bound to the smallest key
            // held. Gaps with no entry are skipped.
            for(int i=index-1-StoryDownLoadManager.MAX_PRE_LOAD_SIZE;i>=downLoadSnap.keyAt(0);i--){

                Snap s = downLoadSnap.get(i);
                if(s==null){
                    continue;
                }
                downLoadSnap.remove(i);
                cancelDownLoadSnap(s);

            }

            // Walks upward from the first index outside the upper bound to the largest key held.
            for(int i=index+1+StoryDownLoadManager.MAX_PRE_LOAD_SIZE;i<=downLoadSnap.keyAt(downLoadSnap.size()-1);i++){

                Snap s = downLoadSnap.get(i);
                if(s==null){
                    continue;
                }
                downLoadSnap.remove(i);
                cancelDownLoadSnap(s);

            }
        }

    }


    private void cancelDownLoadSnap(Snap snap){
        if(snap==null){
            return;
        }

        if(snap instanceof UploadingSnap){
            return;
        }

        // Videos and images are cancelled through separate AgDownloadManager calls, matching the
        // calls that started them in downLoadSnap.
        if(snap.isVideo()){
            AgDownloadManager.cancelVideo(snap.getRes_url());
        }else{
            AgDownloadManager.cancel(snap.getRes_url());
        }
    }


    //当前View下载完成
    public void finishCurrent(){
        // The window is not cleared here, so these entries stay until the next forceLoad cancels
        // them.
        for(int i=0;i<downLoadSnap.size();i++){
            Snap s = downLoadSnap.valueAt(i);
            downLoadSnap(s);
        }
    }

    private void downLoadSnap(Snap s){
        // An instanceof test is false for null, so testing it before the null check does not
        // throw.
        if(s instanceof UploadingSnap){
            return;
        }

        if(s==null){
            return;
        }
        if(s.isVideo()){
            AgDownloadManager.downloadVideo(s.getRes_url(), VIDEO_MAX_LENGTH);
        }else{
            // Images are started through a builder with a null argument. Videos instead pass
            // VIDEO_MAX_LENGTH (1,048,576) along with the URL.
            AgDownloadManager.download(s.getRes_url()).start(null);
        }
    }

}
