/*
 * Publishes a video draft. action() runs the draft task to produce a media file when no path is
 * stored yet, then upload() saves it locally, uploads it, or does both, depending on the action
 * bits. The upload path puts the video into object storage, grabs a frame as a cover and uploads
 * it, reads the duration, then posts a snap record and stores the server's reply through
 * setResult. State moves through STATE_PROCESS and STATE_UPLOADING, then to STATE_SUCCESS, or to
 * STATE_FAIL carrying the processing or upload exception.
 */
package com.norvotro.alligator.publish.model;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.ImageInfo;
import com.norvotro.alligator.model.PublishSnapInfo;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.exception.UploadFailException;
import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.CommonUtils;
import com.norvotro.alligator.utils.FileManager;
import com.norvotro.alligator.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VideoDraft extends Draft {

    private static final String BUCKET_NAME = "zhihu-video-norvotro";

    public VideoDraft(IDraftTask draftTask, int action) {
        super(draftTask, action);
    }

    @Override
    public void action() {
        changeState(STATE_PROCESS, null);
        try {
            // Processing runs only when finalMediaPath is empty, so a draft that already holds a
            // processed or moved file reuses it instead of producing it again.
            if (TextUtils.isEmpty(finalMediaPath)) {
                finalMediaPath = draftTask.process();
            }
            // A cancel seen after processing stops before any upload, and this method makes no
            // further state change.
            if (isCancel()) {
                return;
            }
            upload();
            changeState(STATE_SUCCESS, null);
        } catch (ProcessMediaException | UploadFailException e) {
            changeState(STATE_FAIL, e);
        }
    }

    private void upload() throws UploadFailException {
        changeState(STATE_UPLOADING, null);
        // The test holds only when action sets no bits outside SEND_TYPE_SAVE_LOCAL, so an action
        // of 0 also passes; the upload check below uses the same form with SEND_TYPE_UPLOAD.
        if ((action | SEND_TYPE_SAVE_LOCAL) == SEND_TYPE_SAVE_LOCAL) {
            //保存到本地
            try {
                FileManager.saveVideoToLocal(finalMediaPath);
            } catch (IOException e) {
                throw new UploadFailException("保存到本地失败");
            }
        }
        if ((action | SEND_TYPE_UPLOAD) == SEND_TYPE_UPLOAD) {
            String videoPath;
            //上传视频
            try {
                // Any failure from the storage put, checked or unchecked, is wrapped so that
                // action() reports STATE_FAIL.
                videoPath = uploadVideo();
            } catch (Exception e) {
                throw new UploadFailException("上传视频失败", e);
            }

            Bitmap bitmap = null;
            // One retriever on the local file serves both the cover frame and the duration, so it
            // stays open until the duration is read and is released on each exit after that.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(finalMediaPath);
            // The time is in microseconds, so this asks for the frame closest to 15 ms into the
            // video.
            bitmap = retriever.getFrameAtTime(15000L, MediaMetadataRetriever.OPTION_CLOSEST);
            //如果颜色获取失败
            try {
                // When the palette finds zero swatches, the frame is replaced by a representative
                // sync frame chosen by the retriever (negative time). Any exception here, such as
                // one from a null frame, is only logged and the current bitmap is kept.
                int color = Palette.from(bitmap).generate()
                        .getSwatches().size();
                if (color == 0) {
                    bitmap = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //上传封面
            ImageInfo imageInfo;
            try {
                imageInfo = uploadThumbnail(bitmap);
            } catch (Exception e) {
                // Released here because the finally below is never reached on this path.
                releaseRetriever(retriever);
                throw new UploadFailException("上传封面失败", e);
            }

            long duration;
            try {
                // Duration metadata is a millisecond string; the finally releases the retriever
                // whether or not parsing succeeds.
                duration = Long.parseLong(retriever.extractMetadata
                        (MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                releaseRetriever(retriever);
            }
            //发布文件
            try {
                // Temp files are deleted only after the publish call succeeded and its result was
                // stored, so a failed publish leaves them in place.
                Snap bean = publishVideo(videoPath, imageInfo, duration);
                setResult(bean);

                draftTask.deleteTempFile();
            } catch (Exception e) {
                throw new UploadFailException("发布失败", e);
            }
        }
    }

    /**
     * Release errors are only logged, so a failing release does not replace the caller's own
     * exception or result.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the processed file under a key made of the MD5 of the current account id, a separator
     * and the file name, e.g. <md5>/clip.mp4. After putObject returns, it gives back that key with
     * a leading separator, which becomes the server-side video path.
     */
    private String uploadVideo() throws Exception {
        File file = new File(finalMediaPath);
        String fileName = file.getName();
        String objectKey = CommonUtils.md5(AccountStore.currentAccountId()) + File.separator + fileName;
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectKey, file.getAbsolutePath());
        AlligatorApplication.oss.putObject(put);
        return File.separator + objectKey;
    }

    /**
     * Encodes the frame as PNG (the quality value is ignored for this lossless format) and sends
     * it as multipart part "file" with an empty file name. It then blocks on the API result
     * through toFuture().get(); only code 0 with non-null data counts as success, and anything
     * else throws with the result text.
     */
    private ImageInfo uploadThumbnail(Bitmap bitmap) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), baos.toByteArray());
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "",
                requestBody);
        AlligatorResult<ImageInfo> bean = AlligatorHttpService.alligatorAPI.uploadImage(body).toFuture().get();
        if (bean.code == 0 && bean.data != null) {
            return bean.data;
        }
        throw new Exception("上传封面失败，返回结果错误" + bean);
    }

    /**
     * Builds the publish payload from requestSnapInfo() plus the video path, cover URL, image
     * info, duration and the draft's createTime, posts it as JSON and waits for the reply. On
     * success it records the server id and replaces finalMediaPath with what moveDataToCache
     * returns for the server's resource URL; otherwise it throws with the result text.
     */
    private Snap publishVideo(final String videoPath, ImageInfo imageInfo, long duration) throws Exception {
        PublishSnapInfo info = requestSnapInfo();
        info.setType("video");
        info.setThumbnail(imageInfo.getFull_url());
        info.setVideo_path(videoPath);
        info.setDuration(duration);
        info.setImage_info(imageInfo);
        info.setPtime_ms(createTime);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JsonUtil.getInstance().toJson(info));
        AlligatorResult<Snap> bean = AlligatorHttpService.alligatorAPI.publishSnap(body).toFuture().get();
        if (bean.code == 0
                && bean.data != null) {

            id = bean.data.getId();
            //移动文件
            finalMediaPath = moveDataToCache(finalMediaPath, bean.data.getRes_url());
            return bean.data;
        }
        throw new Exception(bean.toString());
    }
}
