/*
 * Music endpoints of the app's server stand-in (see AlligatorServer) for the editor's music sheet,
 * computed from the store's tracks: the newest or the hottest (used by the most snaps, then collected
 * by the most users), the viewer's collected or published ones, and collecting a track. Lists page by
 * offset and count.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Reply;
import com.norvotro.alligator.server.ServerStore.BgmRecord;
import com.norvotro.alligator.server.ServerStore.SnapRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class MusicEndpoints {

    private MusicEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("GET", "bgms", call -> {
            ServerStore store = call.store();
            synchronized (store) {
                List<BgmRecord> list = tracks(store, bgm -> true);
                if ("hot".equals(call.query("sort"))) {
                    list.sort(Comparator.comparingInt((BgmRecord bgm) -> uses(store, bgm))
                            .thenComparingInt(bgm -> bgm.collectors.size()).reversed());
                }
                return page(call, list);
            }
        });
        server.route("GET", "bgms/mine", call -> {
            String viewer = call.requireViewer();
            boolean collected = "collected".equals(call.query("type"));
            synchronized (call.store()) {
                return page(call, tracks(call.store(), bgm ->
                        collected ? bgm.collectors.contains(viewer) : viewer.equals(bgm.userId)));
            }
        });
        server.route("POST", "bgms/collect", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            String action = string(body, "action");
            synchronized (call.store()) {
                BgmRecord bgm = DiscoveryEndpoints.bgm(call.store(), string(body, "id"));
                if ("collect".equals(action)) {
                    bgm.collectors.add(viewer);
                } else if ("remove".equals(action)) {
                    bgm.collectors.remove(viewer);
                } else {
                    throw new ApiError(AlligatorServer.BAD_REQUEST, "bad action", "请求格式错误");
                }
                return Reply.of(null);
            }
        });
    }

    /** The tracks that pass the filter, newest first. */
    private static List<BgmRecord> tracks(ServerStore store, Predicate<BgmRecord> filter) {
        List<BgmRecord> list = new ArrayList<>();
        for (BgmRecord bgm : store.bgms.values()) {
            if (filter.test(bgm)) {
                list.add(0, bgm);
            }
        }
        return list;
    }

    private static int uses(ServerStore store, BgmRecord bgm) {
        int uses = 0;
        for (SnapRecord snap : store.snaps.values()) {
            if (bgm.id.equals(snap.bgmId)) {
                uses++;
            }
        }
        return uses;
    }

    private static Reply page(Call call, List<BgmRecord> list) throws ApiError {
        return DiscoveryEndpoints.paged(call, call.intQuery("offset", 0), list,
                bgm -> call.store().bgmJson(bgm, call.viewerId()));
    }
}
