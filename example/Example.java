/*
 * Builds a Guice injector from a module that adds one string binding to the library's
 * configuration bindings, has it fill a holder of annotated fields, and prints each value beside
 * its binding annotation. The last line reads a key through the static Configuration accessor
 * instead of through injection.
 */
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.landelix.config.BaseConfigurationModule;
import com.landelix.config.Configuration;
import com.landelix.config.S3PassiveBucket;
import com.landelix.config.SmtpPort;
import com.landelix.config.SmtpServer;
import com.landelix.config.SmtpUsername;
import com.landelix.config.UrlHttp;

import java.util.Properties;

/** Shows the library: a program's module, and values injected from example/demo.properties. */
public class Example {

    static class ExampleModule extends BaseConfigurationModule {
        @Override
        protected void customize(Properties props, Binder binder) {
            // The last argument is the fallback used when the key has no value, so the
            // passiveBucket field in Settings always gets a string.
            bindString(binder, props, S3PassiveBucket.class, "s3.passive.bucket", "no-passive-bucket");
        }
    }

    static class Settings {
        @Inject @SmtpServer String smtpServer;
        /**
         * An int field: the property text is converted to a number, and a non-integer value makes
         * injector creation fail, as the module test checks with "25a".
         */
        @Inject @SmtpPort int smtpPort;
        @Inject @SmtpUsername String smtpUsername;
        @Inject @UrlHttp String urlHttp;
        @Inject @S3PassiveBucket String passiveBucket;
        @Inject @Named("environment") String environment;
    }

    public static void main(String[] args) {
        Settings settings = Guice.createInjector(new ExampleModule()).getInstance(Settings.class);
        System.out.println("@SmtpServer          " + settings.smtpServer);
        System.out.println("@SmtpPort            " + settings.smtpPort);
        System.out.println("@SmtpUsername        " + settings.smtpUsername + " (default)");
        System.out.println("@UrlHttp             " + settings.urlHttp);
        System.out.println("@S3PassiveBucket     " + settings.passiveBucket);
        System.out.println("@Named(environment)  " + settings.environment);
        System.out.println("getProp(url.http)    " + Configuration.get().getProp("url.http"));
    }
}
