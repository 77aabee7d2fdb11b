/*
 * Publishing on the app's server stand-in (see AlligatorServer): the upload store's object put, as
 * the app's Alibaba OSS SDK sends it to an address endpoint (the oss_endpoint setting), path-style:
 * PUT /<bucket>/<object key> with the object's bytes, which are kept and served under
 * media/<object key>; and publishSnap, which makes a snap in the author's story of the media the
 * app uploaded before (a picture from upload/image, a video from the upload store with its cover).
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Reply;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static com.norvotro.alligator.server.AlligatorServer.string;

final class PublishEndpoints {

    private PublishEndpoints() {
    }

    static void register(AlligatorServer server) {
        server.route("POST", "snaps", PublishEndpoints::publishSnap);
    }

    /** Keeps the object of a PUT /<bucket>/<object key>; answers its ETag (the MD5 of its bytes), as OSS does. */
    static void putObject(ServerStore store, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        if (path.length < 2 || path[1].isEmpty()) {
            AlligatorServer.send(exchange, 400, "application/xml",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidObjectName</Code></Error>");
            return;
        }
        byte[] bytes = AlligatorServer.readAll(exchange.getRequestBody());
        synchronized (store) {
            store.media.put(path[1], bytes);
        }
        try {
            String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
            exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        AlligatorServer.send(exchange, 200, "application/xml", "");
    }

    /**
     * A snap of the signed-in user (model.PublishSnapInfo): an image by its res_url, or a video by
     * its object key (video_path) and cover (thumbnail), each media this server holds; with the
     * caption, the music (bgm_id), the meta and its hash_tags. Answers the snap as the app reads it.
     */
    private static Reply publishSnap(Call call) throws ApiError {
        String viewer = call.requireViewer();
        JsonObject info = call.json();
        ServerStore store = call.store();
        synchronized (store) {
            String type = string(info, "type");
            String media;
            String cover;
            if ("video".equals(type)) {
                String key = string(info, "video_path");
                media = key == null ? null : key.replaceFirst("^/", "");
                cover = mediaName(store, string(info, "thumbnail"));
            } else if ("image".equals(type)) {
                media = mediaName(store, string(info, "res_url"));
                cover = media;
            } else {
                throw new ApiError(AlligatorServer.BAD_REQUEST, "bad type", "请求格式错误");
            }
            if (media == null || !store.media.containsKey(media) || cover == null) {
                throw new ApiError(AlligatorServer.BAD_REQUEST, "media not uploaded", "媒体文件未上传");
            }
            ServerStore.SnapRecord snap = new ServerStore.SnapRecord(store.nextId(), viewer, type, media, cover);
            String caption = string(info, "caption");
            snap.caption = caption == null ? "" : caption;
            snap.durationMs = info.has("duration") ? info.get("duration").getAsLong() : 0;
            String bgm = string(info, "bgm_id");
            snap.bgmId = store.bgms.containsKey(bgm) ? bgm : null;
            if (info.get("meta") instanceof JsonObject) {
                snap.meta = info.getAsJsonObject("meta").deepCopy();
                JsonElement tags = snap.meta.remove("hash_tags");
                if (tags != null && tags.isJsonArray()) {
                    for (JsonElement tag : tags.getAsJsonArray()) {
                        snap.hashtags.add(store.hashtag(tag.getAsString()).name);
                    }
                }
            }
            store.snaps.put(snap.id, snap);
            return Reply.of(store.snapJson(snap, viewer));
        }
    }

    /** The name of the media this server serves at the URL, or null when it serves none there. */
    private static String mediaName(ServerStore store, String url) {
        String prefix = store.baseUrl + "media/";
        String name = url != null && url.startsWith(prefix) ? url.substring(prefix.length()) : null;
        return store.media.containsKey(name) ? name : null;
    }
}
