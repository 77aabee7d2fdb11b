/*
 * Sticker endpoints of the app's server stand-in (see AlligatorServer) and the Giphy API it answers
 * under /giphy (the host the app's setting giphy_base_url names), with the state only they need: the
 * server's stickers (served under media/), each user's saved stickers (as the app sends them: a local
 * sticker by its id, a remote one by its res_url), and the GIFs Giphy holds, each with a title.
 * The new stickers come newest first, paged by next_token; the saved ones last saved first. Giphy's
 * trending GIFs are those saved by the most users (then the newest); its search finds the GIFs whose
 * title holds every word of q; both page by offset and limit and need an api_key.
 */
package com.norvotro.alligator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvotro.alligator.server.AlligatorServer.ApiError;
import com.norvotro.alligator.server.AlligatorServer.Call;
import com.norvotro.alligator.server.AlligatorServer.Reply;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.norvotro.alligator.server.AlligatorServer.string;

public final class StickerEndpoints {

    static final String GIPHY_PATH = "/giphy/";

    private static final class Gif {
        final String id;
        final String title;
        final String media;
        final int width;
        final int height;

        Gif(String id, String title, String media, int width, int height) {
            this.id = id;
            this.title = title;
            this.media = media;
            this.width = width;
            this.height = height;
        }
    }

    private final ServerStore store;
    /** the server's stickers (the app's StickerItem), oldest first */
    private final List<JsonObject> stickers = new ArrayList<>();
    /** user id -> the stickers the user saved, last saved first */
    private final Map<String, List<JsonObject>> saved = new HashMap<>();
    /** oldest first */
    private final List<Gif> gifs = new ArrayList<>();

    private StickerEndpoints(ServerStore store) {
        this.store = store;
    }

    static StickerEndpoints register(AlligatorServer server) {
        StickerEndpoints endpoints = new StickerEndpoints(server.store());
        server.route("GET", "stickers/new", call -> {
            synchronized (endpoints) {
                List<JsonObject> newest = new ArrayList<>(endpoints.stickers);
                Collections.reverse(newest);
                return DiscoveryEndpoints.paged(call, call.intQuery("next_token", 0), newest, sticker -> sticker);
            }
        });
        server.route("GET", "stickers/saved", call -> {
            String viewer = call.requireViewer();
            synchronized (endpoints) {
                return DiscoveryEndpoints.paged(call, call.intQuery("next_token", 0),
                        endpoints.saved.getOrDefault(viewer, new ArrayList<>()), sticker -> sticker);
            }
        });
        server.route("POST", "stickers/collect", endpoints::collect);
        return endpoints;
    }

    /** Adds a sticker of the server, served from these bytes; returns its id. */
    public String addSticker(byte[] image, String extension, String contentType) {
        String media = store.addMedia(image, extension);
        JsonObject sticker = new JsonObject();
        sticker.addProperty("id", store.nextId());
        sticker.addProperty("type", "remote");
        sticker.addProperty("content_type", contentType);
        sticker.addProperty("res_url", store.mediaUrl(media));
        synchronized (this) {
            stickers.add(sticker);
        }
        return sticker.get("id").getAsString();
    }

    /** Adds a GIF that Giphy holds, with its title and size, served from these bytes; returns its id. */
    public synchronized String addGif(String title, byte[] gif, int width, int height) {
        Gif record = new Gif(store.nextId(), title, store.addMedia(gif, "gif"), width, height);
        gifs.add(record);
        return record.id;
    }

    private Reply collect(Call call) throws ApiError {
        String viewer = call.requireViewer();
        JsonObject body = call.json();
        JsonElement sticker = body.get("sticker");
        String action = string(body, "action");
        if (sticker == null || !sticker.isJsonObject() || !("collect".equals(action) || "remove".equals(action))) {
            throw new ApiError(AlligatorServer.BAD_REQUEST, "bad request", "请求格式错误");
        }
        JsonObject item = sticker.getAsJsonObject();
        synchronized (this) {
            List<JsonObject> list = saved.computeIfAbsent(viewer, k -> new ArrayList<>());
            list.removeIf(kept -> key(kept).equals(key(item)));
            if ("collect".equals(action)) {
                list.add(0, item);
            }
        }
        return Reply.of(null);
    }

    /** What tells saved stickers apart: a local one's id, a remote one's res_url. */
    private static String key(JsonObject sticker) {
        return "local".equals(string(sticker, "type")) ? "local:" + string(sticker, "id") : "remote:" + string(sticker, "res_url");
    }

    /** Giphy's v1/gifs/trending and v1/gifs/search, in Giphy's shape {data, pagination, meta}. */
    void giphy(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(GIPHY_PATH.length());
        Map<String, String> query = AlligatorServer.form(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        JsonObject meta = new JsonObject();
        answer.add("meta", meta);
        int status = 200;
        if (!path.equals("v1/gifs/trending") && !path.equals("v1/gifs/search")) {
            status = 404;
        } else if (query.get("api_key") == null || query.get("api_key").isEmpty()) {
            status = 401;
        } else {
            int offset = number(query.get("offset"), 0);
            int limit = number(query.get("limit"), 25);
            List<Gif> found = path.endsWith("search") ? search(query.get("q")) : trending();
            JsonArray data = new JsonArray();
            for (Gif gif : AlligatorServer.page(found, offset, limit)) {
                data.add(json(gif));
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("total_count", found.size());
            pagination.addProperty("count", data.size());
            pagination.addProperty("offset", offset);
            answer.add("data", data);
            answer.add("pagination", pagination);
        }
        meta.addProperty("status", status);
        meta.addProperty("msg", status == 200 ? "OK" : status == 401 ? "Unauthorized" : "Not Found");
        AlligatorServer.send(exchange, status, "application/json; charset=utf-8", AlligatorServer.GSON.toJson(answer));
    }

    private synchronized List<Gif> trending() {
        List<Gif> list = new ArrayList<>(gifs);
        Collections.reverse(list);
        list.sort(Comparator.comparingInt(this::savers).reversed());
        return list;
    }

    private int savers(Gif gif) {
        String url = store.mediaUrl(gif.media);
        int count = 0;
        for (List<JsonObject> list : saved.values()) {
            for (JsonObject sticker : list) {
                if (url.equals(string(sticker, "res_url"))) {
                    count++;
                }
            }
        }
        return count;
    }

    private synchronized List<Gif> search(String q) {
        String[] words = q == null ? new String[0] : q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Gif> found = new ArrayList<>();
        for (int i = gifs.size() - 1; i >= 0 && words.length > 0 && !words[0].isEmpty(); i--) {
            String title = gifs.get(i).title.toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= title.contains(word);
            }
            if (all) {
                found.add(gifs.get(i));
            }
        }
        return found;
    }

    private JsonObject json(Gif gif) {
        JsonObject original = new JsonObject();
        original.addProperty("url", store.mediaUrl(gif.media));
        original.addProperty("width", String.valueOf(gif.width));
        original.addProperty("height", String.valueOf(gif.height));
        JsonObject images = new JsonObject();
        images.add("original", original);
        JsonObject json = new JsonObject();
        json.addProperty("type", "gif");
        json.addProperty("id", gif.id);
        json.addProperty("title", gif.title);
        json.add("images", images);
        return json;
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
