// A stand-in for the shared plumbing of Firebase's Android SDK, used because Google's servers can't
// be had here: the per-process stores, main-thread delivery and bean mapping the other stand-ins use.
package com.google.firebase;

import android.app.AppGlobals;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

public final class StandIn {
    private static Object sProcess;
    private static final Map<Class<?>, Object> sStores = new HashMap<>();

    private StandIn() {
    }

    /**
     * The stores live as long as the app's process. Its Application object stands for the process,
     * so a new Application (each Robolectric test makes one) starts with empty stores.
     */
    public static synchronized <T> T store(Class<T> key, Supplier<T> make) {
        Object process = AppGlobals.getInitialApplication();
        if (process != sProcess) {
            sProcess = process;
            sStores.clear();
        }
        T store = key.cast(sStores.get(key));
        if (store == null) {
            store = make.get();
            sStores.put(key, store);
        }
        return store;
    }

    /** Callbacks reach the app on the main looper, as on a phone. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }

    /**
     * Stored form of a value: String, Boolean, Long, Double, or a sorted map of them. A bean becomes
     * the map of its getX/isX properties. Null map values are dropped unless keepNulls.
     */
    public static Object toData(Object value, boolean keepNulls) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> data = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(data, String.valueOf(e.getKey()), toData(e.getValue(), keepNulls), keepNulls);
            }
            return data;
        }
        for (Method m : value.getClass().getMethods()) {
            String name = m.getName();
            int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (skip == 0 || name.length() == skip || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            try {
                put(data, property(name.substring(skip)), toData(m.invoke(value), keepNulls), keepNulls);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read " + name, e);
            }
        }
        return data;
    }

    private static void put(Map<String, Object> data, String key, Object value, boolean keepNulls) {
        if (value != null || keepNulls) {
            data.put(key, value);
        }
    }

    private static String property(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** A stored value as cls: a bean is made with its no-argument constructor and filled by its setters. */
    public static <T> T toBean(Object data, Class<T> cls) {
        if (data == null) {
            return null;
        }
        Object value = convert(data, cls);
        if (value != null) {
            @SuppressWarnings("unchecked")
            T t = (T) value;
            return t;
        }
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Cannot map " + data + " onto " + cls.getName());
        }
        try {
            T bean = cls.getDeclaredConstructor().newInstance();
            Map<?, ?> map = (Map<?, ?>) data;
            for (Method m : cls.getMethods()) {
                String name = m.getName();
                if (name.startsWith("set") && name.length() > 3 && m.getParameterTypes().length == 1) {
                    Object v = map.get(property(name.substring(3)));
                    if (v != null) {
                        m.invoke(bean, toBean(v, m.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map onto " + cls.getName(), e);
        }
    }

    // Plain values: numbers become the number type asked for, anything plain a String if asked.
    private static Object convert(Object data, Class<?> cls) {
        if (cls == String.class) {
            return data instanceof Map ? null : String.valueOf(data);
        }
        if (data instanceof Number) {
            Number n = (Number) data;
            if (cls == int.class || cls == Integer.class) return n.intValue();
            if (cls == long.class || cls == Long.class) return n.longValue();
            if (cls == double.class || cls == Double.class) return n.doubleValue();
            if (cls == float.class || cls == Float.class) return n.floatValue();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            return data instanceof Boolean ? data : null;
        }
        return cls.isInstance(data) ? data : null;
    }
}
