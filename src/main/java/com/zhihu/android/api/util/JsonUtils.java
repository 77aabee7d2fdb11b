/*
 * Holds one shared Jackson ObjectMapper, set up once in a static block to be lenient, and routes
 * all serialization and parsing through it. toJsonString falls back to "{}" when serialization
 * fails, while both readValue overloads turn any parsing failure into an IllegalArgumentException
 * that names the target class.
 */
package com.zhihu.android.api.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {
    private static final ObjectMapper sObjectMapper;

    static {
        sObjectMapper = new ObjectMapper();
        // With this off, closing a generator does not write closing brackets for arrays or objects
        // still left open.
        sObjectMapper.configure(JsonGenerator.Feature.AUTO_CLOSE_JSON_CONTENT, false);
        sObjectMapper.configure(JsonParser.Feature.IGNORE_UNDEFINED, true);
        // Unknown JSON fields are skipped instead of failing the read, and an unresolvable subtype
        // id gives null instead of an exception.
        sObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        sObjectMapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
    }

    public static String toJsonString(Object o) {
        try {
            return JsonUtils.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            return "{}";
        }
    }

    public static String writeValueAsString(Object o) throws JsonProcessingException {
        return JsonUtils.sObjectMapper.writeValueAsString(o);
    }

    /**
     * Returns the shared instance itself, so reconfiguring it changes the behavior of every method
     * here.
     */
    public static ObjectMapper getDefaultObjectMapper() {
        return JsonUtils.sObjectMapper;
    }

    public static <T> T readValue(String value, Class<T> valueType) {
        try {
            return sObjectMapper.readValue(value, valueType);
        } catch (Exception e) {
            // Catches every exception, not just Jackson ones, and keeps the cause attached.
            throw new IllegalArgumentException("Class: " + valueType.getCanonicalName(), e);
        }
    }

    public static <T> T readValue(byte[] bytes, Class<T> clazz) {
        T result;
        try {
            result = sObjectMapper.readValue(bytes, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException("Class: " + clazz.getCanonicalName(), e);
        }
        return result;
    }
}
