/*
 * Publishes one image. action() processes the media if no path exists yet, then may save it
 * locally, upload the file and post the snap details that point at the uploaded image. Each step
 * reports through changeState, ending either in success or in fail with the exception that decides
 * the notification. The network calls block on futures until the server answers. saveBitmap is a
 * separate helper that writes a bitmap as a JPEG file for processing code.
 */
package com.norvotro.alligator.publish.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.ImageInfo;
import com.norvotro.alligator.model.PublishSnapInfo;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.exception.UploadFailException;
import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.utils.DataCache;
import com.norvotro.alligator.utils.FileManager;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PhotoDraft extends Draft {
  public PhotoDraft(IDraftTask photoDraftTask, int action) {
    super(photoDraftTask, action);
  }

  @Override
  public void action() {
    // Processing is skipped when finalMediaPath is already set, so a second action() after an
    // upload failure reuses the processed file.
    changeState(STATE_PROCESS, null);
    try {
      if(TextUtils.isEmpty(finalMediaPath)) {
        finalMediaPath = draftTask.process();
      }
      upload();

      // Reached only when upload() returns normally, so result is already set for the success work
      // in changeState.
      changeState(Draft.STATE_SUCCESS, null);
    } catch (ProcessMediaException | UploadFailException e) {
      e.printStackTrace();
      changeState(Draft.STATE_FAIL, e);
    }
  }

  /**
   * Every failure here is rethrown as UploadFailException, so changeState shows the upload-fail
   * notification rather than the export one.
   */
  private void upload() throws UploadFailException {
    changeState(STATE_UPLOADING,null);

    if((action | SEND_TYPE_SAVE_LOCAL) == SEND_TYPE_SAVE_LOCAL) {
      try {
        if(isImageVideo()) {
          FileManager.saveVideoToLocal(finalMediaPath);
        } else {
          FileManager.saveImageToLocal(finalMediaPath);
        }
      } catch (IOException e) {
        throw new UploadFailException("保存图片到本地失败",e);
      }
    }

    if((action | SEND_TYPE_UPLOAD) == SEND_TYPE_UPLOAD) {
      ImageInfo imageInfo;
      try {
        imageInfo = uploadImage();
      } catch (Exception e) {
        throw new UploadFailException("上传图片失败", e);
      }
      try {

        // Temp files are deleted only after publish returns, so a failed publish keeps them.
        setResult(publish(imageInfo));
        draftTask.deleteTempFile();
      } catch (Exception e) {
        throw new UploadFailException("发布失败", e);
      }
    }
  }

  public static final int PHOTO_QUALITY = 85;

  /**
   * Sends the common snap info plus type image and the uploaded image's full URL as JSON, then
   * waits for the reply. A non-zero code or missing data throws; on success, id becomes the
   * server's snap id and the local file moves into the cache under the returned res_url.
   */
  private Snap publish(ImageInfo imageInfo) throws Exception{
    PublishSnapInfo publishSnapInfo = requestSnapInfo();
    publishSnapInfo.setType("image");
    publishSnapInfo.setRes_url(imageInfo.getFull_url());
    publishSnapInfo.setImage_info(imageInfo);

    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            JsonUtil.getInstance().toJson(publishSnapInfo));

    AlligatorResult<Snap> result = AlligatorHttpService.alligatorAPI.publishSnap(body).toFuture().get();
    if(result.code != 0) {
      throw new Exception(result.toString());
    }
    if(result.code == 0 && result.data != null) {
      this.id = result.data.getId();
      finalMediaPath = moveDataToCache(finalMediaPath,result.data.getRes_url());
      return result.data;
    } else {
      throw new Exception(result.toString());
    }
  }

  private ImageInfo uploadImage() throws Exception {
    // Sends the processed file as the multipart field file with an empty file name.
    MultipartBody.Part file = MultipartBody.Part.createFormData("file", "",
            RequestBody.create(
                    MediaType.parse("image/png"),
                    new File(finalMediaPath)));

    AlligatorResult<ImageInfo> result = AlligatorHttpService.alligatorAPI.uploadImage(file).toFuture().get();

    // Only code 0 with data is accepted; anything else throws with the whole result in the
    // message.
    if(result.code == 0 && result.data != null) {
      return result.data;
    } else {
      throw new Exception("上传图片失败，返回结果错误"+result);
    }
  }


  /**
   * Writes the bitmap as JPEG at PHOTO_QUALITY to a path DataCache derives from filePath, recycles
   * the bitmap and returns that path, so the caller must not use the bitmap afterwards. Any
   * failure is wrapped as ProcessMediaException.
   */
  public static String saveBitmap(Bitmap bitmap, String filePath) throws ProcessMediaException {
    try {
      String path = DataCache.generateImagePath(filePath);
      FileOutputStream out = FileUtils.getEmptyFileOutputStream(path);

      bitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, out);

      out.flush();
      out.close();
      bitmap.recycle();
      bitmap.recycle();

      return path;
    } catch (Exception ex) {
      throw new ProcessMediaException("导出失败", ex);
    }
  }
}
