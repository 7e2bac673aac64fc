/*
 * Guice module that loads the configuration properties once and binds a fixed set of annotated
 * constants from them. For each constant, a value in the property file wins over a JVM system
 * property, which wins over a default. The module then publishes a Configuration singleton and
 * lets a subclass add its own bindings through customize. Finally, every property is also bound
 * under @Named. The loaded Properties are cached in a static field, so every module instance in
 * the JVM shares the first load.
 */
package com.landelix.config;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.lang.annotation.Annotation;
import java.util.Properties;

public abstract class BaseConfigurationModule implements Module {

    public void configure(Binder binder) {
        Properties props = getProperties(binder);

        // Defaults apply only when neither source has the key; for example, with no mail.smtpPort
        // anywhere, SmtpPort binds to 25.
        bindString(binder, props, SmtpServer.class, "mail.smtpServer", "mock");
        bindString(binder, props, SmtpUsername.class, "mail.username", "browsermob");
        bindString(binder, props, SmtpPassword.class, "mail.password", "unknown");
        bindInteger(binder, props, SmtpPort.class, "mail.smtpPort", 25);

        // These have no default, so a key missing from both sources leaves the annotation with no
        // binding at all.
        bindString(binder, props, UrlHttp.class, "url.http");
        bindString(binder, props, UrlHttps.class, "url.https");

        bindString(binder, props, AwsAccessKey.class, "aws.accessKey");
        bindString(binder, props, AwsSecretKey.class, "aws.secretKey");
        bindString(binder, props, S3UsEastBucket.class, "s3.us-east.bucket");
        bindString(binder, props, S3UsWestBucket.class, "s3.us-west.bucket");
        bindString(binder, props, S3EuWestBucket.class, "s3.eu-west.bucket");
        bindString(binder, props, S3ApSoutheastBucket.class, "s3.ap-southeast.bucket");
        bindString(binder, props, S3ApNortheastBucket.class, "s3.ap-northeast.bucket");

        bindString(binder, props, Environment.class, "environment");

        // makeInstance replaces the static instance, so Configuration.get() afterwards sees these
        // same properties.
        binder.bind(Configuration.class).toInstance(Configuration.makeInstance(props));

        // do additional customization as desired
        customize(props, binder);

        // bind every property as a named binding
        Names.bindProperties(binder, props);
    }

    protected abstract void customize(Properties props, Binder binder);

    protected void bindString(Binder binder,
                              Properties props,
                              Class<? extends Annotation> annotation,
                              String property,
                              String defaultValue) {
        // The file wins: with mail.smtpServer=a in the file and -Dmail.smtpServer=b on the command
        // line, the bound value is a.
        String value = props.getProperty(property);
        if (value == null) {
            value = System.getProperty(property);
        }
        if (value == null) {
            value = defaultValue;
        }        
        // Skip when no source and no default gives a value, rather than binding null.
        if (value == null) {
            return;
        }
        binder.bindConstant().annotatedWith(annotation).to(value);
    }

    protected void bindString(Binder binder,
                              Properties props,
                              Class<? extends Annotation> annotation,
                              String property) {
        bindString(binder, props, annotation, property, null);
    }

    protected void bindInteger(Binder binder,
                               Properties props,
                               Class<? extends Annotation> annotation,
                               String property,
                               Integer defaultValue) {
        String value = props.getProperty(property);
        if (value == null) {
            value = System.getProperty(property);
        }
        Integer parsed = defaultValue;
        if (value != null) {
            // Values are not trimmed, so " 25" or "25a" makes parseInt throw NumberFormatException
            // out of configure.
            parsed = Integer.parseInt(value);            
        }                
        if (parsed == null) {
            return;
        }
        binder.bindConstant().annotatedWith(annotation).to(parsed);
    }

    protected void bindInteger(Binder binder,
                               Properties props,
                               Class<? extends Annotation> annotation,
                               String property) {
        bindInteger(binder, props, annotation, property, null);
    }

    protected void bindBoolean(Binder binder,
                               Properties props,
                               Class<? extends Annotation> annotation,
                               String property) {
        // Only the property file is consulted, with no system-property fallback; a missing key
        // parses as false, and only case-insensitive "true" gives true.
        binder.bindConstant().annotatedWith(annotation).to(
                Boolean.parseBoolean(props.getProperty(property)));
    }

    /**
     * Static cache set on the first getProperties call and shared by all subclasses.
     */
    private static Properties props;

    public static Properties getProps() {
        return props;
    }

    /**
     * Only the first call loads and may report an error to its binder; later calls return the
     * cached object, so file edits after that call have no effect.
     */
    public static Properties getProperties(Binder binder) {
        if (props != null) {
            return props;
        }
        props = Configuration.loadProperties();

        if (props == null) {
            binder.addError("Could not load configuration properties.");
        }

        return props;
    }
}
