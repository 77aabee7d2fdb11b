/*
 * Gives the profile edit screen its tasks from one ProfileEditRepository. The profile load task is
 * built once per view model and reused. Each upload call builds a fresh task around the model it
 * is given.
 */
package com.norvotro.alligator.profile.edit;

import android.app.Application;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.ImageInfo;
import com.norvotro.alligator.model.ProfilePostModel;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.mvvm.AlligatorLoadTask;
import com.norvotro.core.mvvm.BaseViewModel;

public class ProfileEditViewModel extends BaseViewModel {

  private final ProfileEditRepository repository = new ProfileEditRepository();

  /**
   * Built during construction, so every caller of this view model gets the same load task
   * instance.
   */
  public final AlligatorLoadTask<User> loadUserTask = repository.loadMeProfileTask();

  public ProfileEditViewModel(@NonNull Application application) {
    super(application);
  }

  public AlligatorLoadTask<ImageInfo> uploadAvatarTask(ProfilePostModel postModel) {
    return repository.uploadAvatar(postModel);
  }

  public AlligatorLoadTask<User> uploadInfoTask(ProfilePostModel postModel) {
    return repository.uploadProfileInfo(postModel);
  }

  @Override protected void onCleared() {
    super.onCleared();
  }
}
