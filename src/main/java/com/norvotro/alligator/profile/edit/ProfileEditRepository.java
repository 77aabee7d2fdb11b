/*
 * Builds load tasks for the profile edit screen. Each task overrides loadFromNet to call one
 * endpoint of the shared HTTP API. One fetches the signed-in account's profile, one posts the
 * edited profile as JSON, and one uploads the avatar file as a multipart part. Building a task
 * sends nothing; the request goes out only when the task runs loadFromNet.
 */
package com.norvotro.alligator.profile.edit;

import android.arch.lifecycle.LiveData;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.ImageInfo;
import com.norvotro.alligator.model.ProfilePostModel;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.alligator.mvvm.NetWorkResponse;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.mvvm.BaseRepo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfileEditRepository extends BaseRepo {

  AlligatorLoadTask<User> loadMeProfileTask() {
    return new AlligatorLoadTask<User>() {
      @Override protected LiveData<NetWorkResponse<AlligatorResult<User>>> loadFromNet() {
        Map<String, Object> params = new HashMap<>();
        // The account id is read from AccountStore when the load runs, not when the task is built,
        // so the task follows whichever account is current at that moment.
        params.put("user_id", AccountStore.currentAccountId());
        return AlligatorHttpService.alligatorAPI.getProfile(params);
      }
    };
  }

  AlligatorLoadTask<User> uploadProfileInfo(ProfilePostModel model) {
    return new AlligatorLoadTask<User>() {
      @Override protected LiveData<NetWorkResponse<AlligatorResult<User>>> loadFromNet() {
        // The whole ProfilePostModel is turned into JSON and sent as the body, with the JSON media
        // type and UTF-8 charset.
        RequestBody requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.getInstance().toJson(model));
        return AlligatorHttpService.alligatorAPI.motifyProfile(requestBody);
      }
    };
  }

  AlligatorLoadTask<ImageInfo> uploadAvatar(ProfilePostModel model) {
    return new AlligatorLoadTask<ImageInfo>() {
      @Override protected LiveData<NetWorkResponse<AlligatorResult<ImageInfo>>> loadFromNet() {
        // getAvatar_url is used here as a local file path, not a URL, and the file is labelled
        // image/png whatever its content is.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), new File(model.getAvatar_url()));
        MultipartBody.Part body =
            MultipartBody.Part.createFormData("file", "", requestBody);
        return AlligatorHttpService.alligatorAPI.uploadImageV2(body);
      }
    };
  }
}
