/*
 * Account endpoints of the app's server stand-in (see AlligatorServer): login by account and
 * password, the third-party logins (which trust the code or token that the sign-in stand-ins hand
 * in and map each one to one user), the profile fetch, the version check and the device reports.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Reply;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class AccountEndpoints {

    static final int BAD_CREDENTIALS = 10001;

    private AccountEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("POST", "login/account", call -> {
            JsonObject body = call.json();
            String userId = call.store().userOfAccount(string(body, "handle"), string(body, "password"));
            if (userId == null) {
                throw new ApiError(BAD_CREDENTIALS, "wrong account or password", "帐号或密码错误");
            }
            return signIn(call, userId);
        });
        server.route("POST", "login/wechat", call -> thirdParty(call, ServerStore.WECHAT, "code"));
        server.route("POST", "login/qq", call -> thirdParty(call, ServerStore.QQ, "openid"));
        server.route("POST", "login/zhihu", call -> thirdParty(call, ServerStore.ZHIHU, "access_token"));
        server.route("GET", "users/profile", call -> {
            String viewer = call.requireViewer();
            String id = call.query("user_id");
            JsonObject user = call.store().userJson(id == null || id.isEmpty() ? viewer : id, viewer);
            if (user == null) {
                throw new ApiError(AlligatorServer.NOT_FOUND, "user not found", "用户不存在");
            }
            return Reply.of(user);
        });
        server.route("GET", "app/version", call -> {
            int build;
            try {
                build = Integer.parseInt(call.query("build_number"));
            } catch (NumberFormatException e) {
                throw new ApiError(AlligatorServer.BAD_REQUEST, "bad build_number", "请求格式错误");
            }
            return Reply.of(call.store().versionCheck(build));
        });
        server.route("POST", "device/report", call -> {
            JsonObject report = call.json();
            call.store().reportDevice(required(report, "device_udid"), report);
            return Reply.of(null);
        });
        server.route("POST", "device/bind", call -> {
            JsonObject binding = call.json();
            String viewer = call.viewerId();
            if (viewer != null) {
                binding.addProperty("user_id", viewer);
            }
            call.store().bindPushDevice(required(binding, "device_udid"), binding);
            return Reply.of(null);
        });
    }

    /** Signs in the user this platform's id maps to; an empty id is a bad request. */
    private static Reply thirdParty(Call call, String platform, String idField) throws ApiError {
        String id = required(call.json(), idField);
        return signIn(call, call.store().userOfThirdParty(platform, id));
    }

    private static Reply signIn(Call call, String userId) {
        return Reply.of(call.store().userJson(userId)).token(call.store().newToken(userId));
    }

    private static String required(JsonObject body, String field) throws ApiError {
        String value = string(body, field);
        if (value == null || value.isEmpty()) {
            throw new ApiError(AlligatorServer.BAD_REQUEST, "missing " + field, "请求缺少 " + field);
        }
        return value;
    }
}
