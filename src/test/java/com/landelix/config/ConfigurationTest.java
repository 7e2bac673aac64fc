/*
 * Calls Configuration.loadProperties directly, with user.home pointing at a fresh temporary folder
 * and USER_OVERRIDE naming the per-user files, to check how the layers override one another. JUnit
 * gives each test its own folder, and both system properties are restored after every test.
 */
package com.landelix.config;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConfigurationTest {

    @TempDir
    Path home;

    private String oldHome;
    private String oldUser;

    @BeforeEach
    void pointHomeAtTempFolder() {
        oldHome = System.setProperty("user.home", home.toString());
        oldUser = System.setProperty("USER_OVERRIDE", "configtest");
    }

    @AfterEach
    void restore() {
        BaseConfigurationModuleTest.restore("user.home", oldHome);
        BaseConfigurationModuleTest.restore("USER_OVERRIDE", oldUser);
    }

    @Test
    void laterFilesOverrideEarlierOnes() throws IOException {
        // The home file sets layer.classpath to "home", yet the result is "classpath", so the
        // classpath configtest.properties wins over the home file; layer.home shows the home file
        // is still read.
        Files.writeString(home.resolve("configtest.properties"), "layer.home=home\nlayer.classpath=home\n");

        Properties props = Configuration.loadProperties();

        assertEquals("common", props.getProperty("layer.common"));
        assertEquals("home", props.getProperty("layer.home"));
        assertEquals("classpath", props.getProperty("layer.classpath"));
    }

    @Test
    void withoutPerUserFilesCommonValuesStay() {
        // With a user name that has no files, layer.classpath keeps its value from
        // common.properties.
        System.setProperty("USER_OVERRIDE", "nobody-configured");

        Properties props = Configuration.loadProperties();

        assertEquals("common", props.getProperty("layer.common"));
        assertEquals("common", props.getProperty("layer.classpath"));
    }
}
