/*
 * Wraps a cached network response together with its key, timestamp, value class and a flag telling
 * whether it came from cache, and moves it through Android parcels or JSON. writeToParcel and the
 * Parcel constructor share one field order, and fromParcelCache reads that same order from raw
 * bytes. fromJsonCache instead builds the value from a JSON tree with key, timestamp and result
 * fields. Parcels carry the class by name, and it is recovered with Class.forName.
 */
package com.zhihu.android.net.cache;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.hannesdorfmann.parcelableplease.annotation.HandwriteParcelable;
import com.zhihu.android.api.util.JsonUtils;

@SuppressWarnings("unused")
@Keep
@HandwriteParcelable
public class Result<T> implements Parcelable {
    /**
     * Not written to parcels directly; getClassName stands in for it when writing.
     */
    transient Class<T> clazz;
    /**
     * Set only when read back from a parcel; getClassName prefers clazz whenever it is present.
     */
    String className;
    String key;
    long timestamp;
    T result;
    boolean isCache;

    Result(@NonNull Class<T> clazz) {
        this.clazz = clazz;
    }

    public Result(long timestamp, T result, String key, @NonNull Class<T> clazz) {
        this.timestamp = timestamp;
        this.result = result;
        this.key = key;
        this.clazz = clazz;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public String getClassName() {
        return clazz != null ? clazz.getName() : className;
    }

    public T getResult() {
        return result;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public boolean isCache() {
        return isCache;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is byte flag, key, timestamp, class name, then the value; the Parcel constructor
        // and fromParcelCache read in exactly this order, so changing one means changing all
        // three.
        dest.writeByte(this.isCache ? (byte) 1 : (byte) 0);
        dest.writeString(this.key);
        dest.writeLong(this.timestamp);
        dest.writeString(getClassName());
        // The value is written only for Parcelable classes, so for any other class the parcel ends
        // after the class name; isParcelable throws NullPointerException when clazz is null.
        if (isParcelable(clazz)) {
            dest.writeParcelable((Parcelable) this.result, flags);
        }
    }

    protected Result(Parcel in) {
        this.isCache = in.readByte() != 0;
        this.key = in.readString();
        this.timestamp = in.readLong();
        this.className = in.readString();
        try {
            // Any exception here, such as a class name that cannot be found, is swallowed, leaving
            // clazz and result null while the header fields stay filled.
            this.clazz = (Class<T>) Class.forName(className);
            if (isParcelable(clazz)) {
                this.result = in.readParcelable(clazz.getClassLoader());
            }

        } catch (Exception ignore) {

        }
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    public static <T> Result<T> fromJsonCache(Class<T> clazz, byte[] content) throws JsonProcessingException {
        JsonNode jsonNode = JsonUtils.readValue(content, JsonNode.class);
        Result<T> result = new Result<>(clazz);
        // Expects top-level key, timestamp and result fields; result is converted to clazz through
        // the default Jackson mapper.
        result.key = jsonNode.get("key").asText();
        result.timestamp = jsonNode.get("timestamp").asLong();
        result.result = JsonUtils.getDefaultObjectMapper().treeToValue(jsonNode.get("result"), clazz);
        // isCache is true only when a value was actually read, so a JSON null result reads as a
        // cache miss.
        result.isCache = result.result != null;
        return result;
    }

    public static <T extends Parcelable> Result<T> fromParcelCache(Class<T> clazz, byte[] content) {
        if (!isParcelable(clazz)) {
            throw new IllegalArgumentException(clazz.getName() + " 必须是一个 Parcelable 的子类");
        }
        // Reads the layout written by writeToParcel; the stored class name lands in className, but
        // the caller's clazz supplies the class loader for the value.
        Parcel parcel = ParcelableUtil.unmarshall(content);
        Result<T> result = new Result<>(clazz);
        result.isCache = parcel.readByte() != 0;
        result.key = parcel.readString();
        result.timestamp = parcel.readLong();
        result.className = parcel.readString();
        result.result = parcel.readParcelable(clazz.getClassLoader());
        result.isCache = result.result != null;
        return result;
    }

    /**
     * Guards both the write and read paths: throws on a null class instead of returning false.
     */
    private static boolean isParcelable(Class clazz) {
        if (clazz == null) {
            throw new NullPointerException("class 字段不能为空");
        }
        return Parcelable.class.isAssignableFrom(clazz);
    }
}
