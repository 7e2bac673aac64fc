/*
 * Tests the configuration module by building Guice injectors from a subclass that records the
 * properties it is handed, adds a key, and binds one string and two booleans of its own. Each test
 * reads values back by type and binding annotation, or by @Named key. The tests check which source
 * wins, how a bad integer fails creation, and that the injected Configuration sees the same
 * properties. Tests that set system properties restore the old value in a finally block, because
 * system properties outlive a single test in the JVM.
 */
package com.landelix.config;

import com.google.inject.Binder;
import com.google.inject.BindingAnnotation;
import com.google.inject.CreationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import org.junit.jupiter.api.Test;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Surefire sets USER_OVERRIDE=configtest, so every module here configures from the test resources
 * common.properties and configtest.properties, cached at the first configure.
 */
class BaseConfigurationModuleTest {

    /**
     * Binding annotations local to the test, so customize can bind booleans without using the
     * library's annotations; runtime retention is needed for Guice to read them.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface FlagOn {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface FlagOff {
    }

    /** A program's own module, as a caller of the library writes it. */
    static class ProgramModule extends BaseConfigurationModule {
        /**
         * The Properties object passed to customize, kept so propertiesAreLoadedOnce can compare
         * instances across two modules.
         */
        Properties customized;

        @Override
        protected void customize(Properties props, Binder binder) {
            customized = props;
            // A key added here is later found both as @Named("program.key") and through
            // Configuration.getProp, so changes made in customize reach every binding and reader.
            props.setProperty("program.key", "set in customize");
            bindString(binder, props, S3PassiveBucket.class, "s3.passive.bucket", "passive-default");
            bindBoolean(binder, props, FlagOn.class, "program.flag");
            // The tests expect FlagOn to read true and FlagOff to read false.
            bindBoolean(binder, props, FlagOff.class, "program.missing");
        }
    }

    /**
     * Looks up the binding keyed by both type and annotation; the int port binding is read with
     * Integer.class because Guice treats primitive and boxed keys as equal.
     */
    private static <T> T get(Injector injector, Class<T> type, Class<? extends Annotation> annotation) {
        return injector.getInstance(Key.get(type, annotation));
    }

    /**
     * System.setProperty returns the previous value, or null when there was none; null is cleared
     * instead of set back, since setProperty rejects a null value.
     */
    static void restore(String name, String old) {
        if (old == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, old);
        }
    }

    @Test
    void annotatedValuesComeFromFileThenSystemPropertyThenDefault() {
        String oldUrl = System.setProperty("url.http", "http://system.example");
        String oldEnvironment = System.setProperty("environment", "staging");
        try {
            Injector injector = Guice.createInjector(new ProgramModule());

            assertEquals("http://file.example", get(injector, String.class, UrlHttp.class));
            assertEquals("staging", get(injector, String.class, Environment.class));
            assertEquals("mock", get(injector, String.class, SmtpServer.class));
            assertEquals("browsermob", get(injector, String.class, SmtpUsername.class));
            assertEquals("unknown", get(injector, String.class, SmtpPassword.class));
            assertEquals(25, get(injector, Integer.class, SmtpPort.class));
            // UrlHttps has no value in any source here, so no binding is created at all, rather
            // than one holding null or an empty string.
            assertNull(injector.getExistingBinding(Key.get(String.class, UrlHttps.class)));
        } finally {
            restore("url.http", oldUrl);
            restore("environment", oldEnvironment);
        }
    }

    @Test
    void everyPropertyIsBoundAsNamed() {
        Injector injector = Guice.createInjector(new ProgramModule());

        // "classpath" here means the classpath configtest.properties overrode the same key in
        // common.properties.
        assertEquals("classpath", injector.getInstance(Key.get(String.class, Names.named("layer.classpath"))));
        assertEquals("set in customize", injector.getInstance(Key.get(String.class, Names.named("program.key"))));
    }

    @Test
    void customizeBindsStringsAndBooleans() {
        Injector injector = Guice.createInjector(new ProgramModule());

        assertEquals("passive-default", get(injector, String.class, S3PassiveBucket.class));
        assertTrue(get(injector, Boolean.class, FlagOn.class));
        assertFalse(get(injector, Boolean.class, FlagOff.class));
    }

    @Test
    void nonIntegerValueFailsInjectorCreation() {
        // This value reaches the port binding, and its integer conversion fails inside
        // createInjector, which Guice reports as a CreationException.
        String old = System.setProperty("mail.smtpPort", "25a");
        try {
            assertThrows(CreationException.class, () -> Guice.createInjector(new ProgramModule()));
        } finally {
            restore("mail.smtpPort", old);
        }
    }

    @Test
    void configurationIsInjectedAndReadsTheProperties() {
        Injector injector = Guice.createInjector(new ProgramModule());
        Configuration configuration = injector.getInstance(Configuration.class);

        // The injected Configuration is the same instance the static accessor returns.
        assertSame(Configuration.get(), configuration);
        assertEquals("set in customize", configuration.getProp("program.key"));
        // Writing into the map returned by getAsMap does not change what getProp returns, as the
        // next assertion checks.
        configuration.getAsMap().put("layer.common", "edited");
        assertEquals("common", configuration.getProp("layer.common"));
    }

    @Test
    void propertiesAreLoadedOnce() {
        ProgramModule first = new ProgramModule();
        ProgramModule second = new ProgramModule();
        Guice.createInjector(first);
        Guice.createInjector(second);

        // Both modules receive the very Properties object that getProps returns, so the second
        // configure reuses the first load instead of reading the files again.
        assertSame(BaseConfigurationModule.getProps(), first.customized);
        assertSame(first.customized, second.customized);
    }
}
