package com.soldanor.init;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * The server configuration: the XML file named at startup, read by load(), and the typed values
 * the server's parts take from it by key (see Config for the keys). Before load(), and for the keys
 * the file lacks, the getters give the caller's defaults. Relative file paths in the configuration
 * stand for files in the configuration file's folder.
 */
public final class ConfigReader {
    private static volatile FileConfig config;

    private static volatile Config versionConfig = new Config(Collections.<String, String>emptyMap());

    private ConfigReader() {
    }

    /** Reads the configuration file, replacing the configuration read before. */
    public static void load(File file) throws ConfigurationException {
        config = FileConfig.read(file.getAbsoluteFile());
    }

    /** Sets the configuration that describes the server's version and edition. */
    public static void setVersionConfig(Config config) {
        versionConfig = config;
    }

    public static Config getVersionConfig() {
        return versionConfig;
    }

    public static File getConfigFile() {
        FileConfig current = config;
        return current == null ? null : current.getFile();
    }

    public static String getConfigFilePath() {
        FileConfig current = config;
        return current == null ? null : current.getFilePath();
    }

    public static Map<String, String> getConfigAsProperties(String fileId) {
        FileConfig current = config;
        return current == null ? Collections.<String, String>emptyMap() : current.getProperties(fileId);
    }

    /** The value of the key's attribute (of the element's text when attribute is empty), or null. */
    public static String getString(String key, String attribute) {
        FileConfig current = config;
        String value = current == null ? null : current.get(key, attribute);
        return value == null || value.isEmpty() ? null : value;
    }

    private static IllegalArgumentException badValue(String key, String value) {
        return new IllegalArgumentException("Bad value for configuration key " + key + ": " + value);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getString(key, "");
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw badValue(key, value);
        }
    }

    /** Same as getInt. */
    public static int read(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    /** The value of a key the configuration must hold. */
    public static int readInt(String key) throws ProxyConfigException, ProxyLookupException {
        String value = getString(key, "");
        if (value == null) {
            throw new ProxyLookupException("Missing mandatory configuration key " + key);
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ProxyConfigException(badValue(key, value).getMessage());
        }
    }

    public static long getLong(String key, long defaultValue) {
        String value = getString(key, "");
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw badValue(key, value);
        }
    }

    /** Reads Y, true, N or false, in any case. */
    public static boolean getBoolean(String key, String attribute, boolean defaultValue) {
        String value = getString(key, attribute);
        if (value == null) {
            return defaultValue;
        } else if (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("true")) {
            return true;
        } else if (value.equalsIgnoreCase("N") || value.equalsIgnoreCase("false")) {
            return false;
        }
        throw badValue(key, value);
    }

    /** Same as getBoolean. */
    public static boolean getFlag(String key, String attribute, boolean defaultValue) {
        return getBoolean(key, attribute, defaultValue);
    }

    /** getBoolean, off by default. */
    public static boolean isEnabled(String key, String attribute) {
        return getBoolean(key, attribute, false);
    }

    /** The path relative to the configuration file's folder (absolute paths stay as they are). */
    public static File resolve(String path) {
        File file = new File(path);
        File configFile = getConfigFile();
        if (file.isAbsolute() || configFile == null) {
            return file;
        }
        return new File(configFile.getParentFile(), path);
    }

    /** The file the key names, or defaultFile when the configuration lacks the key. */
    public static File getFile(String key, File defaultFile) {
        String value = getString(key, "");
        return value == null ? defaultFile : resolve(value);
    }

    /** The file the key names, or else defaultPath; either resolved. */
    public static File resolveFile(String key, String defaultPath) {
        String value = getString(key, "");
        return resolve(value == null ? defaultPath : value);
    }
}
