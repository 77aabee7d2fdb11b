/*
 * Keeps one in-memory cookie jar for all requests, keyed by cookie name only, and stores it in a
 * file in the app's files directory. setCookie() loads the saved cookies on its first run and
 * writes them all into one Cookie header. processor() merges a response's Set-Cookie headers into
 * the map. saveCookies() writes the current map to disk, or deletes the file when the map is
 * empty. On disk the cookies are a Parcel-marshalled Bundle of HttpCookieParcelable entries.
 */
package com.zhihu.android.api.net;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hannesdorfmann.parcelableplease.annotation.HandwriteParcelable;
import com.zhihu.android.module.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

public class CookieHandler {
    private static final String FILE_COOKIES_CACHED = "cookie_handler_cached";
    private static final CookieHandler sInstance = new CookieHandler();
    /**
     * volatile, together with the double-checked blocks below, lets one thread create the map and
     * other threads see it; ConcurrentHashMap allows reads and updates from several request
     * threads.
     */
    private volatile Map<String, HttpCookie> mHttpCookies;

    public static CookieHandler getInstance() {
        return sInstance;
    }

    private CookieHandler() {
    }

    public void setCookie(Request.Builder builder) throws IOException {
        // Whichever of setCookie() and processor() first finds the map null decides its start:
        // setCookie() fills it from the file, processor() starts it empty.
        if (mHttpCookies == null) {
            synchronized (this) {
                if (mHttpCookies == null) {
                    mHttpCookies = new ConcurrentHashMap<>(loadCookies());
                }
            }
        }
        // Every stored cookie goes on every request whatever its domain, path or expiry, since the
        // map is keyed by name alone.
        Iterator<HttpCookie> httpCookieIterator = mHttpCookies.values().iterator();
        if (!httpCookieIterator.hasNext()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // hasNext was checked above, so the first next() has an element; cookies are joined with ";
        // ".
        sb.append(httpCookieIterator.next().toString());
        while (httpCookieIterator.hasNext()) {
            sb.append("; ");
            sb.append(httpCookieIterator.next().toString());
        }
        // header() replaces any Cookie header already set on the builder.
        builder.header("Cookie", sb.toString());
    }

    public void processor(Response response) throws IOException {
        List<String> setCookies = response.headers("Set-Cookie");
        if (mHttpCookies == null) {
            synchronized (this) {
                if (mHttpCookies == null) {
                    mHttpCookies = new ConcurrentHashMap<>();
                }
            }
        }
        if (setCookies != null) {
            for (String item : setCookies) {
                List<HttpCookie> parsedCookies = HttpCookie.parse(item);
                for (HttpCookie cookie : parsedCookies) {
                    // A cookie already held is removed when the server sends it expired or with an
                    // empty value; otherwise the new one replaces any cookie of the same name. A
                    // new name that arrives expired or empty is still stored, because removal only
                    // applies to names already present.
                    if (mHttpCookies.containsKey(cookie.getName()) && (cookie.hasExpired() || TextUtils.isEmpty(cookie.getValue()))) {
                        mHttpCookies.remove(cookie.getName());
                    } else {
                        mHttpCookies.put(cookie.getName(), cookie);
                    }
                }
            }
        }
    }

    public void saveCookies() {
        saveCookies(mHttpCookies);
    }

    private static File getCachedFile() {
        return new File(BaseApplication.INSTANCE.getFilesDir(), FILE_COOKIES_CACHED);
    }

    private static void saveCookies(@Nullable Map<String, HttpCookie> cookieMap) {
        File cachedFile = getCachedFile();
        // A null or empty map writes nothing and only deletes the file.
        if (cookieMap == null || cookieMap.size() == 0) {
            cachedFile.delete();
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, HttpCookie> cookieEntry : cookieMap.entrySet()) {
            // Each cookie is wrapped so the Bundle can hold it, keyed by cookie name.
            bundle.putParcelable(cookieEntry.getKey(), new HttpCookieParcelable(cookieEntry.getValue()));
        }
        try (FileOutputStream fos = new FileOutputStream(cachedFile)) {
            fos.write(marshall(bundle));
            fos.flush();
        } catch (IOException ignore) {
        }
    }

    @NonNull
    private static Map<String, HttpCookie> loadCookies() {
        Map<String, HttpCookie> cookieList = new HashMap<>();
        File cachedFile = getCachedFile();
        if (!cachedFile.exists()) {
            return cookieList;
        }
        try (FileInputStream fis = new FileInputStream(cachedFile)) {
            // The file's bytes are read into one array, and the Bundle is rebuilt from them.
            byte[] parcelData = new byte[fis.available()];
            fis.read(parcelData);
            Bundle diskBundle = Bundle.CREATOR.createFromParcel(unmarshall(parcelData));
            // The class loader is set before keySet(), because the Bundle unparcels its contents
            // then and must be able to find HttpCookieParcelable.
            diskBundle.setClassLoader(HttpCookieParcelable.class.getClassLoader());
            Set<String> cookieKeys = diskBundle.keySet();
            for (String cookieKey : cookieKeys) {
                cookieList.put(cookieKey, ((HttpCookieParcelable) diskBundle.getParcelable(cookieKey)).real);
            }
        } catch (Exception ignore) {
        }
        return cookieList;
    }

    private static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        // Marshalls the Bundle into raw bytes and recycles the parcel before the bytes are
        // returned.
        parcel.setDataPosition(0);
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds after unmarshall so that createFromParcel reads from the first byte.
        parcel.setDataPosition(0);
        return parcel;
    }

    @HandwriteParcelable
    public static class HttpCookieParcelable implements Parcelable {

        /**
         * Written first in each record, and the reading constructor throws on any other value, so
         * a changed field layout needs a new number; old files then fail to load, and loadCookies
         * ignores that failure.
         */
        private static final int VERSION = 1;
        private HttpCookie real;

        public HttpCookieParcelable(HttpCookie real) {
            this.real = real;
        }

        protected HttpCookieParcelable(Parcel in) {
            int version = in.readInt();
            if (version != VERSION) {
                throw new RuntimeException("Unexpected version of HttpCookieParcelable.");
            }

            // Fields are read in exactly the order writeToParcel writes them: name and value go to
            // the constructor, and booleans are stored as int 1 or 0.
            real = new HttpCookie(in.readString(), in.readString());
            real.setComment(in.readString());
            real.setCommentURL(in.readString());
            real.setDiscard(in.readInt() == 1);
            real.setDomain(in.readString());
            real.setMaxAge(in.readLong());
            real.setPath(in.readString());
            real.setPortlist(in.readString());
            real.setSecure(in.readInt() == 1);
            real.setVersion(in.readInt());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(VERSION); // make sure we add version number for supporting different versions.

            dest.writeString(real.getName());
            dest.writeString(real.getValue());
            dest.writeString(real.getComment());
            dest.writeString(real.getCommentURL());

            dest.writeInt(real.getDiscard() ? 1 : 0);

            dest.writeString(real.getDomain());
            dest.writeLong(real.getMaxAge());
            dest.writeString(real.getPath());
            dest.writeString(real.getPortlist());
            dest.writeInt(real.getSecure() ? 1 : 0);
            dest.writeInt(real.getVersion());
        }

        public static final Creator<HttpCookieParcelable> CREATOR = new Creator<HttpCookieParcelable>() {
            @Override
            public HttpCookieParcelable createFromParcel(Parcel in) {
                return new HttpCookieParcelable(in);
            }

            @Override
            public HttpCookieParcelable[] newArray(int size) {
                return new HttpCookieParcelable[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
