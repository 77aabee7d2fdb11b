/*
 * Album endpoints of the app's server stand-in (see AlligatorServer): a user's albums (each a
 * name and some of the user's own snaps), creating one, adding and removing its snaps (an album
 * left with none is deleted), renaming and deleting it. Albums open in the story viewer by their
 * id (visible() and snaps(), which the story endpoint asks).
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class AlbumEndpoints {

    static final class AlbumRecord {
        final String id;
        final String ownerId;
        String name;
        boolean isPublic;
        /** in the order added */
        final Set<String> snapIds = new LinkedHashSet<>();

        AlbumRecord(String id, String ownerId) {
            this.id = id;
            this.ownerId = ownerId;
        }
    }

    private AlbumEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("GET", "albums", call -> {
            String viewer = call.requireViewer();
            String owner = call.query("user_id");
            owner = owner == null || owner.isEmpty() ? viewer : owner;
            ServerStore store = call.store();
            synchronized (store) {
                List<AlbumRecord> albums = new ArrayList<>();
                for (AlbumRecord album : store.albums.values()) {
                    if (album.ownerId.equals(owner) && (album.isPublic || owner.equals(viewer))) {
                        albums.add(album);
                    }
                }
                Collections.reverse(albums);
                int offset = call.intQuery("next_token", 0);
                int count = call.intQuery("count", 20);
                JsonArray page = new JsonArray();
                for (AlbumRecord album : AlligatorServer.page(albums, offset, count)) {
                    page.add(json(store, album, viewer));
                }
                return Reply.of(page).nextToken(AlligatorServer.nextToken(offset, count, albums.size()));
            }
        });
        server.route("POST", "albums", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            String name = name(body, "name");
            ServerStore store = call.store();
            synchronized (store) {
                AlbumRecord album = new AlbumRecord(store.nextId(), viewer);
                album.name = name;
                album.isPublic = !body.has("is_public") || body.get("is_public").getAsBoolean();
                album.snapIds.addAll(ownSnaps(store, viewer, body.getAsJsonArray("snap_ids")));
                if (album.snapIds.isEmpty()) {
                    throw new ApiError(AlligatorServer.BAD_REQUEST, "no snaps", "请选择快拍");
                }
                store.albums.put(album.id, album);
                return Reply.of(json(store, album, viewer));
            }
        });
        server.route("POST", "albums/snaps", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            ServerStore store = call.store();
            synchronized (store) {
                AlbumRecord album = own(call, viewer, string(body, "album_id"));
                album.snapIds.addAll(ownSnaps(store, viewer, body.getAsJsonArray("add_snap_ids")));
                album.snapIds.removeAll(ids(body.getAsJsonArray("rem_snap_ids")));
                if (album.snapIds.isEmpty()) {
                    store.albums.remove(album.id);
                    return Reply.of(null);
                }
                return Reply.of(json(store, album, viewer));
            }
        });
        server.route("POST", "albums/info", call -> {
            String viewer = call.requireViewer();
            JsonObject body = call.json();
            String name = name(body, "name");
            synchronized (call.store()) {
                AlbumRecord album = own(call, viewer, string(body, "id"));
                album.name = name;
                return Reply.of(json(call.store(), album, viewer));
            }
        });
        server.route("DELETE", "albums/{id}", call -> {
            String viewer = call.requireViewer();
            synchronized (call.store()) {
                call.store().albums.remove(own(call, viewer, call.path("id")).id);
            }
            return Reply.of(null);
        });
    }

    /** The album as the app reads it (model.AlbumInfo), with its snaps that still exist. */
    private static JsonObject json(ServerStore store, AlbumRecord album, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", album.id);
        json.addProperty("name", album.name);
        json.addProperty("is_public", album.isPublic);
        JsonArray snaps = new JsonArray();
        for (ServerStore.SnapRecord snap : snaps(store, album)) {
            snaps.add(store.snapJson(snap, viewer));
        }
        json.add("snaps", snaps);
        return json;
    }

    /** The album of this id as the viewer may open it (an own or a public one), or null. */
    static AlbumRecord visible(ServerStore store, String id, String viewer) {
        AlbumRecord album = store.albums.get(id);
        return album != null && (album.isPublic || album.ownerId.equals(viewer)) ? album : null;
    }

    /** The album's snaps that still exist, in the order added. */
    static List<ServerStore.SnapRecord> snaps(ServerStore store, AlbumRecord album) {
        List<ServerStore.SnapRecord> snaps = new ArrayList<>();
        for (String id : album.snapIds) {
            if (store.snaps.containsKey(id)) {
                snaps.add(store.snaps.get(id));
            }
        }
        return snaps;
    }

    private static AlbumRecord own(Call call, String viewer, String id) throws ApiError {
        AlbumRecord album = call.store().albums.get(id);
        if (album == null || !album.ownerId.equals(viewer)) {
            throw new ApiError(AlligatorServer.NOT_FOUND, "album not found", "相册不存在");
        }
        return album;
    }

    private static String name(JsonObject body, String field) throws ApiError {
        String name = string(body, field);
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(AlligatorServer.BAD_REQUEST, "empty name", "相册名不能为空");
        }
        return name.trim();
    }

    private static List<String> ids(JsonArray array) {
        List<String> ids = new ArrayList<>();
        if (array != null) {
            for (JsonElement id : array) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** The ids, each of which must be one of the viewer's snaps. */
    private static List<String> ownSnaps(ServerStore store, String viewer, JsonArray array) throws ApiError {
        List<String> ids = ids(array);
        for (String id : ids) {
            ServerStore.SnapRecord snap = store.snaps.get(id);
            if (snap == null || !snap.authorId.equals(viewer)) {
                throw new ApiError(AlligatorServer.BAD_REQUEST, "not an own snap", "只能加入自己的快拍");
            }
        }
        return ids;
    }
}
