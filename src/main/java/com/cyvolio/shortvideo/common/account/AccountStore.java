/*
 * Keeps key-value account data in one private properties file named config inside the app's config
 * directory. Each read reloads the whole file, and each write loads it, changes the in-memory copy
 * and rewrites the whole file, so the file is the only shared state. The write methods are
 * synchronized on the single instance so their read-modify-write steps do not interleave.
 */
package com.cyvolio.shortvideo.common.account;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AccountStore {
    private static volatile AccountStore instance;
    private Context context;

    /**
     * Holds the application context so the singleton does not keep an Activity alive; only the
     * context from the first getInstance call is ever used.
     */
    private AccountStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AccountStore getInstance(Context context) {
        if (instance == null)
            synchronized (AccountStore.class) {
                if (instance == null)
                    instance = new AccountStore(context);
            }

        return instance;
    }

    private void saveProperties(Properties p) {
        FileOutputStream outStream = null;
        try {

            File conf = context.getDir("config", Context.MODE_PRIVATE);
            File configFile = new File(conf, "config");
            // Opening without append truncates the file, so the passed Properties must already
            // contain every key that should remain.
            outStream = new FileOutputStream(configFile);
            p.store(outStream, null);
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                outStream.close();
            } catch (Exception e) {
            }
        }

    }

    public String getValue(String key) {
        Properties properties = loadProperties();
        if (properties != null)
            return properties.getProperty(key);
        return null;
    }

    /**
     * Never returns null: a missing or unreadable file, as on first run, yields an empty
     * Properties, so callers see absent keys as null values.
     */
    public Properties loadProperties() {
        Properties properties = new Properties();
        FileInputStream inputStream = null;
        try {
            File conf = context.getDir("config", Context.MODE_PRIVATE);
            
            inputStream = new FileInputStream(conf.getPath()
                    + File.separator + "config");
            properties.load(inputStream);
        } catch (Exception e) {
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }

        return properties;
    }

    public synchronized void putValue(String key, String value) {
        Properties properties = loadProperties();
        properties.setProperty(key, value);
        saveProperties(properties);
    }

    public synchronized void putValues(Properties values) {
        Properties properties = loadProperties();
        properties.putAll(values);
        saveProperties(properties);
    }

	public synchronized void removeValues(String... keys) {
        Properties properties = loadProperties();
        for (String key: keys)
			properties.remove(key);
        saveProperties(properties);
	}
}
