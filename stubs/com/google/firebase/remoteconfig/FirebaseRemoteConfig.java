/*
 * Stand-in for Firebase remote config, which cannot run here. setDefaults(Map) sets the defaults;
 * fetch(long) fetches the values of the properties file named by the system property
 * "remote.config" (none without it); activateFetched() activates what was fetched; getString(key)
 * and getBoolean(key) read a value, falling back to the defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized void setDefaults(Map<String, Object> defaultValues) {
        defaults.putAll(defaultValues);
    }

    /**
     * Reads a local file, ignoring cache expiry, unlike Firebase's network fetch.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values = new HashMap<>();
        String file = System.getProperty("remote.config");
        if (file != null) {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                return new Task<>(false);
            }
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
        }
        fetched = values;
        return new Task<>(true);
    }

    public synchronized boolean activateFetched() {
        // Always true; Firebase gives false when nothing new was fetched.
        active = fetched;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    public synchronized boolean getBoolean(String key) {
        // Only "true" counts; Firebase also accepts 1, yes, on.
        return Boolean.parseBoolean(getString(key));
    }
}
