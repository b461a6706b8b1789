// Stand-in for com.facebook.react.bridge.WritableNativeMap of the served react-native 0.20.1 (this file shadows
// it). The served class keeps its entries in React Native's native bridge library, which cannot be loaded here
// (its static init throws UnsatisfiedLinkError); this one keeps them in a Java map. No JavaScript engine runs,
// so a map built for an event or a promise is only held, as when the React context is not there yet.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public void putNull(String key) {
        mValues.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        mValues.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        mValues.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        ReadableMapKeySetIterator keys = source.keySetIterator();
        while (keys.hasNextKey()) {
            String key = keys.nextKey();
            switch (source.getType(key)) {
                case Null: putNull(key); break;
                case Boolean: putBoolean(key, source.getBoolean(key)); break;
                case Number: putDouble(key, source.getDouble(key)); break;
                case String: putString(key, source.getString(key)); break;
                default: mValues.put(key, source.getType(key) == ReadableType.Map ? source.getMap(key) : source.getArray(key));
            }
        }
    }

    @Override
    public boolean hasKey(String key) {
        return mValues.containsKey(key);
    }

    @Override
    public boolean isNull(String key) {
        return mValues.get(key) == null;
    }

    @Override
    public boolean getBoolean(String key) {
        return (Boolean) mValues.get(key);
    }

    @Override
    public double getDouble(String key) {
        return (Double) mValues.get(key);
    }

    @Override
    public int getInt(String key) {
        return ((Double) mValues.get(key)).intValue();
    }

    @Override
    public String getString(String key) {
        return (String) mValues.get(key);
    }

    @Override
    public ReadableArray getArray(String key) {
        return (ReadableArray) mValues.get(key);
    }

    @Override
    public ReadableMap getMap(String key) {
        return (ReadableMap) mValues.get(key);
    }

    @Override
    public ReadableType getType(String key) {
        Object value = mValues.get(key);
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Double) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        return value instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mValues.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }
}
