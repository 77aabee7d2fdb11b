/*
 * Works as an OkHttp interceptor that encrypts the body, adds a signature header, or both, for
 * requests picked out by method and path pattern. Two RequestMatchers, set through the nested
 * Builder, decide which requests get each treatment. Each RequestMatcher keeps one list of
 * UrlSegmentsMatcher patterns per HTTP method and checks a request's path segments against the
 * list for that method. Encryption runs first, and signing then works on the possibly rewritten
 * request.
 */
package com.zhihu.android.api.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zhihu.android.keys.CryptoUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class ApiSecurityInterceptor implements Interceptor {
    /* the version in 83 param = [VERSION]_1.0 */
    private static final String ENCRYPTION_HEADER = "X-Zse-83";
    /**
     * Carries the Base64 signature from genSignature(), sent together with ENCRYPTION_HEADER.
     */
    private static final String SIGNATURE_HEADER = "X-Zse-84";
    private static final String TAG = "ApiSecurityInterceptor";

    /**
     * Value sent in ENCRYPTION_HEADER; through Builder it is "1_1.0" unless version() was called.
     */
    private final String encryptionVersion;
    private final RequestMatcher encryptionMatcher;
    private final RequestMatcher signingMatcher;

    private ApiSecurityInterceptor(String encryptionVersion, RequestMatcher encrypt, RequestMatcher sign) {
        this.encryptionVersion = encryptionVersion;
        this.encryptionMatcher = encrypt;
        this.signingMatcher = sign;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request encryptRequest = originRequest;
        // A null matcher turns encryption off; a matching request without a body is also left as
        // it is.
        if (encryptionMatcher != null && encryptionMatcher.testRequest(encryptRequest)) {
            RequestBody originBody = encryptRequest.body();
            if (originBody != null) {
                Buffer buffer = new Buffer();
                // The whole body is buffered in memory so it can be encrypted in one piece; the
                // new body keeps the original content type and holds the Base64 text of the cipher
                // bytes without line breaks.
                originBody.writeTo(buffer);
                MediaType mediaType = originBody.contentType();
                byte[] bodyBytes = buffer.readByteArray();
                byte[] cipherBytes = CryptoUtils.encrypt(bodyBytes);
                RequestBody requestBody = RequestBody.create(mediaType, Base64.encodeToString(cipherBytes, Base64.NO_WRAP));
                Request.Builder builder = encryptRequest
                        .newBuilder()
                        .addHeader(ENCRYPTION_HEADER, encryptionVersion);
                // The new body is attached only for patch, post, put and delete; for get or any
                // other method the builder keeps the original body and only the header is added.
                switch (encryptRequest.method().toLowerCase()) {
                    case "get":
                        break;
                    case "patch":
                        builder = builder.patch(requestBody);
                        break;
                    case "post":
                        builder = builder.post(requestBody);
                        break;
                    case "put":
                        builder = builder.put(requestBody);
                        break;
                    case "delete":
                        builder = builder.delete(requestBody);
                        break;
                }
                encryptRequest = builder.build();
            }
        }
        Request signRequest = encryptRequest;
        // Signing uses the request after encryption; addHeader appends, so a request that is both
        // encrypted and signed carries ENCRYPTION_HEADER twice.
        if (signingMatcher != null && signingMatcher.testRequest(signRequest)) {
            // Seconds since the epoch; the same value goes into the hashed data and, in plain
            // form, after the hash.
            long timestamp = System.currentTimeMillis() / 1000;
            // The signed path is URL.getFile(), which is the path plus any query string, for
            // example "/feeds?limit=10".
            signRequest = signRequest
                    .newBuilder()
                    .addHeader(ENCRYPTION_HEADER, encryptionVersion)
                    .addHeader(SIGNATURE_HEADER, genSignature(encryptionVersion, signRequest.url().url().getFile(), timestamp))
                    .build();
        }
        return chain.proceed(signRequest);
    }

    /**
     * Gen Signature
     *
     * @param url       uri
     * @param timestamp timestamp
     * @return sign string
     */
    private static String genSignature(String version, String url, long timestamp) {
        String timestampStr = String.valueOf(timestamp);
        // Builds md5(version + "+" + file + "+" + ts) + "+" + ts; for version "1_1.0", file
        // "/feeds" and ts 1000 the MD5 input is "1_1.0+/feeds+1000" and the result is 32 hex
        // digits followed by "+1000", which is then encrypted and Base64 encoded.
        String signatureRawData = TextUtils.join("+", new String[]{convertToMd5(TextUtils.join("+", new String[]{version, url, timestampStr})), timestampStr});
        byte[] signatureByte = CryptoUtils.encrypt(signatureRawData.getBytes());
        return Base64.encodeToString(signatureByte, Base64.NO_WRAP);
    }

    /**
     * MD5
     *
     * @param text Original Text
     * @return md5 string
     */
    private static String convertToMd5(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Signum 1 makes the digest read as a non-negative number, and %032X pads it to 32
            // uppercase hex digits, so a digest that starts with a zero byte still yields 32
            // characters.
            BigInteger bigInteger = new BigInteger(1, messageDigest.digest(text.getBytes()));
            return String.format("%032X", bigInteger);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "convertToMd5() failed:" + e.getMessage());
            return null;
        }
    }

    public static class UrlSegmentsMatcher {
        private String[] segments;

        UrlSegmentsMatcher(String url) {
            // Splitting "/a/b" gives "", "a" and "b"; the leading empty part is dropped so the
            // segments line up with HttpUrl.pathSegments(), which has no leading empty entry, and
            // String.split already drops trailing empty parts.
            String[] parts = url.trim().split("/");
            if ("".equals(parts[0])) {
                String[] newParts = new String[parts.length - 1];
                System.arraycopy(parts, 1, newParts, 0, parts.length - 1);
                parts = newParts;
            }
            for (int i = 0; i < parts.length; ++i) {
                if ("*".equals(parts[i])) {
                    // null stands for the wildcard that test() accepts for any segment.
                    parts[i] = null;
                }
            }
            segments = parts;
        }

        public boolean test(List<String> another) {
            if (segments.length != another.size()) {
                return false;
            }

            int i = 0;
            for (String e : another) {
                // A wildcard slot accepts any value; every other slot needs a case-sensitive equal
                // string.
                if (segments[i] != null && !segments[i].equals(e)) {
                    return false;
                }
                i++;
            }
            return true;
        }
    }

    public static class RequestMatcher {
        private final List<UrlSegmentsMatcher> gets;
        private final List<UrlSegmentsMatcher> posts;
        private final List<UrlSegmentsMatcher> puts;
        private final List<UrlSegmentsMatcher> patches;
        private final List<UrlSegmentsMatcher> deletes;

        public RequestMatcher() {
            gets = new ArrayList<>();
            posts = new ArrayList<>();
            puts = new ArrayList<>();
            patches = new ArrayList<>();
            deletes = new ArrayList<>();
        }

        public RequestMatcher get(String url) {
            gets.add(new UrlSegmentsMatcher(url));
            return this;
        }

        public RequestMatcher post(String url) {
            posts.add(new UrlSegmentsMatcher(url));
            return this;
        }

        public RequestMatcher put(String url) {
            puts.add(new UrlSegmentsMatcher(url));
            return this;
        }

        public RequestMatcher patch(String url) {
            patches.add(new UrlSegmentsMatcher(url));
            return this;
        }

        public RequestMatcher delete(String url) {
            deletes.add(new UrlSegmentsMatcher(url));
            return this;
        }

        /**
         * One matcher object is shared by all five lists, so the pattern applies whatever the
         * method is.
         */
        public RequestMatcher all(String url) {
            UrlSegmentsMatcher matcher = new UrlSegmentsMatcher(url);
            gets.add(matcher);
            posts.add(matcher);
            puts.add(matcher);
            patches.add(matcher);
            deletes.add(matcher);
            return this;
        }

        public boolean testRequest(Request request) {
            List<UrlSegmentsMatcher> matchers;
            // Methods are compared in lower case; any method other than these five, such as HEAD,
            // never matches.
            switch (request.method().toLowerCase()) {
                case "get":
                    matchers = this.gets;
                    break;
                case "post":
                    matchers = this.posts;
                    break;
                case "put":
                    matchers = this.puts;
                    break;
                case "patch":
                    matchers = this.patches;
                    break;
                case "delete":
                    matchers = this.deletes;
                    break;
                default:
                    return false;
            }

            if (matchers.size() == 0) {
                return false;
            }

            // The request matches as soon as any pattern in the method's list accepts its path
            // segments.
            List<String> parts = request.url().pathSegments();
            for (UrlSegmentsMatcher matcher : matchers) {
                if (matcher.test(parts)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Both matchers default to null, which turns the matching step off in intercept().
     */
    public static class Builder {
        private RequestMatcher encryptionMatcher;
        private RequestMatcher signingMatcher;
        private String encryptionVersion = "1_1.0";

        public Builder() {
        }

        public Builder version(String version) {
            this.encryptionVersion = version;
            return this;
        }

        public Builder encrypt(RequestMatcher encrypt) {
            this.encryptionMatcher = encrypt;
            return this;
        }

        public Builder sign(RequestMatcher sign) {
            this.signingMatcher = sign;
            return this;
        }

        public ApiSecurityInterceptor build() {
            return new ApiSecurityInterceptor(encryptionVersion, encryptionMatcher, signingMatcher);
        }
    }
}
