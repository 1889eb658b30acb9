// Stand-in for the CMS's configuration.
package no.obredor.publishing.api.configuration;

import java.util.Properties;

public class SystemConfiguration extends Properties {

    public String getString(String name) {
        return getProperty(name);
    }

    public String getString(String name, String defaultValue) {
        return getProperty(name, defaultValue);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return Boolean.parseBoolean(getProperty(name, "" + defaultValue));
    }

    public int getInt(String name, int defaultValue) {
        return Integer.parseInt(getProperty(name, "" + defaultValue));
    }
}
