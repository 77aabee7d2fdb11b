/*
 * Turns each login method's credentials into a JSON request body and sends it to the matching
 * endpoint, returning an RxJava Observable of the server's user result. The WeChat code and the
 * account pair are embedded by string concatenation around JSONObject.quote. The QQ and Zhihu
 * payloads are serialized whole by JsonUtil. Every body is typed application/json in UTF-8.
 */
package com.norvotro.alligator.login;

import com.norvotro.alligator.model.AlligatorResult;
import com.norvotro.alligator.model.LoginQQResponse;
import com.norvotro.alligator.model.User;
import com.norvotro.alligator.model.ZhihuLogin;
import com.norvotro.alligator.net.AlligatorHttpService;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.core.mvvm.BaseRepo;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoginRepository extends BaseRepo {
  public Observable<AlligatorResult<User>> loginWithWx(String code) {
    // Values are JSON-quoted so quotes or backslashes cannot break the body
    RequestBody body = RequestBody.create(MediaType.parse("application/json; "
        + "charset=utf-8"), "{\"code\":" + JSONObject.quote(code) + "}");
    // Returned without asObservable, unlike the other three calls, so this endpoint's declared
    // return type is already the Observable.
    return AlligatorHttpService.alligatorAPI.loginWithWx(
        body);
  }

  public Observable<AlligatorResult<User>> loginWithAccount(String account, String password) {
    // Example: account a"b and password p give the body {"handle":"a\"b","password":"p"}, because
    // quote adds the surrounding quotes and escapes the inner one.
    RequestBody body = RequestBody.create(MediaType.parse("application/json; "
        + "charset=utf-8"), "{\"handle\":" + JSONObject.quote(account) + ",\"password\":"
        + JSONObject.quote(password) + "}");
    return AlligatorHttpService.alligatorAPI.loginWithAccount(body)
        .asObservable();
  }

  public Observable<AlligatorResult<User>> loginWithQQ(LoginQQResponse user) {
    RequestBody body = RequestBody.create(MediaType.parse("application/json; "
        + "charset=utf-8"), JsonUtil.getInstance().toJson(user));
    return AlligatorHttpService.alligatorAPI.loginWithQQ(
        body).asObservable();
  }

  public Observable<AlligatorResult<User>> loginWithZhihu(ZhihuLogin terminalOauth) {
    RequestBody body = RequestBody.create(MediaType.parse("application/json; "
        + "charset=utf-8"), JsonUtil.getInstance().toJson(terminalOauth));
    return AlligatorHttpService.alligatorAPI.loginWithZhihu(
        body).asObservable();
  }
}
