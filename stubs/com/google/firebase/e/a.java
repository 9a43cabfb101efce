/*
 * Stand-in for Firebase remote config, which cannot run here. a(Map) sets the defaults; a(long)
 * fetches the values of the properties file named by the system property "remote.config" (none
 * without it); b() activates what was fetched; a(key) and b(key) read a value, falling back to
 * the defaults.
 */
package com.google.firebase.e;

import com.google.android.gms.f.g;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class a {
    private static final a instance = new a();
    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    public static a a() {
        return instance;
    }

    public synchronized void a(Map<String, Object> defaultValues) {
        defaults.putAll(defaultValues);
    }

    public synchronized g<Void> a(long cacheExpirationSeconds) {
        Map<String, String> values = new HashMap<>();
        String file = System.getProperty("remote.config");
        if (file != null) {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                return new g<>(false);
            }
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
        }
        fetched = values;
        return new g<>(true);
    }

    public synchronized boolean b() {
        active = fetched;
        return true;
    }

    public synchronized String a(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    public synchronized boolean b(String key) {
        return Boolean.parseBoolean(a(key));
    }
}
