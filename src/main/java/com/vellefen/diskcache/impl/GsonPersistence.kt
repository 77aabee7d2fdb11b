/*
 * Turns cached values into text on a stream and back: the String type is copied as raw text, and
 * other types go through one shared Gson instance. updateKey adds a fixed marker to the caller's
 * digest. Both directions close the stream they receive.
 */
package com.vellefen.diskcache.impl

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.vellefen.diskcache.IDiskCachePersistence

import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.security.MessageDigest

class GsonPersistence(val type: Type) : IDiskCachePersistence {

    companion object {
        /**
         * Skips fields named changeQuickRedirect or serialVersionUID, plus any transient or static
         * field.
         */
        val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return f.name == "changeQuickRedirect" || f.name == "serialVersionUID"
            }

            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }
        }).excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create()
    }

    override fun updateKey(messageDigest: MessageDigest) {
        messageDigest.update("_gson_".toByteArray())
    }

    override fun <From> fromCache(inputStream: InputStream): From? {
        var result: Any? = null
        var streamReader: InputStreamReader? = null
        try {
            // Strings bypass Gson, so the stored text is raw rather than a quoted JSON value.
            if (type == String::class.java) {
                result = inputStream.bufferedReader().readText()
            } else {
                streamReader = InputStreamReader(inputStream);
                result = gson.fromJson<From>(streamReader, type)
            }
        } catch (e: Throwable) {
            // A failed read yields whatever was read so far (usually null)
        }
        // Runs after the catch, so the stream closes even when reading fails; a failed read
        // returns null.
        inputStream.close();
        streamReader?.close()
        return result as From?;
    }


    override fun <From> toCache(outputStream: OutputStream, obj: From) {
        var content: String = if (type == String::class.java) {
            obj as String
        } else {
            gson.toJson(obj);
        }
        // Closing the writer also closes the stream beneath it.
        outputStream.bufferedWriter().let {
            it.write(content);
            it.flush();
            it.close();
        }
        outputStream.close();
    }
}
