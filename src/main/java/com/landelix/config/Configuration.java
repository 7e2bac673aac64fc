/*
 * Wraps a Properties set for lookup by name or as a String map, with a static instance that the
 * Guice module installs. loadProperties layers three sources in order: common.properties on the
 * classpath, then <user>.properties in the home directory, then <user>.properties on the
 * classpath. A key set by a later source overrides the same key from an earlier one.
 */
package com.landelix.config;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Configuration {

    private Properties props;

    /**
     * Stays null until makeInstance runs, so get() returns null before the module has been
     * configured.
     */
    private static Configuration INSTANCE = null;

    public static Configuration makeInstance(Properties props) {
        INSTANCE = new Configuration(props);
        return INSTANCE;
    }

    public static Configuration get() {
        return INSTANCE;
    }

    /**
     * Loads its own fresh copy, bypassing the module's cache, and leaves INSTANCE unchanged.
     */
    public Configuration() {
        props = loadProperties();
    }

    public Configuration(Properties props) {
        this.props = props;
    }

    public String getProp(String name) {
        return props.getProperty(name);
    }

    /**
     * Returns a separate copy, so changes to the map never reach the Properties.
     */
    public Map<String, String> getAsMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            map.put(entry.getKey().toString(), entry.getValue().toString());
        }
        return map;
    }


    public static Properties loadProperties() {
        boolean isLoaded = false;
        Exception e = null;
        Properties props = new Properties();
        String username = getUser();
        // For example, with USER=dev this becomes "/dev.properties", used both under user.home and
        // as a classpath resource.
        String path = "/" + username + ".properties";
        // first load a common unified file
        try (InputStream in = Configuration.class.getResourceAsStream("/common.properties")) {
            // A missing resource makes load throw, and that exception is swallowed, so the common
            // file is optional.
            props.load(in);
        } catch (Exception te) {
        }
        // attempt to load config from the user's home directory
        try (InputStream in = new FileInputStream(System.getProperty("user.home") + path)) {
            props.load(in);
            // The classpath copy below loads second, so its keys override the home-directory ones.
            isLoaded = true;
        } catch (Exception te) {
            e = te;
        }
        // attempt to look on classpath
        try (InputStream in = Configuration.class.getResourceAsStream(path)) {
            props.load(in);
            isLoaded = true;
        } catch (Exception te) {
            e = te;
        }

        // Only a missing user file triggers this, and e then holds the last failure, from the
        // classpath attempt.
        if (!isLoaded) {
            System.err.println("Problem loading properties: " + e.getMessage());
            e.printStackTrace();
        }
        return props;
    }

    public static String getUser() {
        // Tries USER, then USERNAME, and a USER_OVERRIDE system property replaces either when set.
        String username = System.getenv("USER");
        if (username == null)
            username = System.getenv("USERNAME");
        // allow a user to override their username with a system property
        if (System.getProperty("USER_OVERRIDE") != null)
            username = System.getProperty("USER_OVERRIDE");
        return username;
    }
}
