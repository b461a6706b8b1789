/*
 * Describes one entry of a user timeline: id, kind, time, url and raw JSON content, readable only
 * through getters. Type pairs each kind with its wire string. TypeSerializer lets Gson read and
 * write that string, turning unknown text into UNKNOWN.
 */
package com.youdao.dict.model;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class UserTimeline {
    private String id;
    /**
     * Defaults to UNKNOWN rather than null.
     */
    private Type type = Type.UNKNOWN;
    private long time;
    private String url;
    private JsonObject content;

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public JsonObject getContent() {
        return content;
    }

    public static enum Type {
        SW_COMMENT("SW_COMMENT"),
        COMMUNITY_COMMENT("COMMUNITY_COMMENT"),
        POST("POST"),
        ANSWER("ANSWER"),
        CONTRIBUTION("CONTRIBUTION"),
        UNKNOWN("UNKNOWN");

        String value;

        private Type(String value) {
            this.value = value;
        }

        /**
         * Scans every constant and compares case-sensitively, so "post" or a null value falls
         * through to UNKNOWN.
         */
        public static Type get(String value) {
            for (final Type type : Type.values()) {
                if (TextUtils.equals(type.value, value)) {
                    return type;
                }
            }

            return UNKNOWN;
        }

    }

    public static class TypeSerializer implements JsonSerializer<Type>, JsonDeserializer<Type> {
        @Override
        public Type deserialize(com.google.gson.JsonElement jsonElement, java.lang.reflect.Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Reads the element as a string and resolves it through Type.get; for example,
            // "ANSWER" gives ANSWER.
            return Type.get(jsonElement.getAsString());
        }

        @Override
        public com.google.gson.JsonElement serialize(Type type, java.lang.reflect.Type type2, JsonSerializationContext jsonSerializationContext) {
            // Writes the constant's value string, the same text Type.get maps back.
            return new JsonPrimitive(type.value);
        }
    }

}
