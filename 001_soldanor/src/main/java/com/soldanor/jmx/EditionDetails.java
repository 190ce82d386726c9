/*
 * Answers management queries about the edition by reading two configurations on each call:
 * edition(key) reads the version configuration, server(key) reads the server configuration, and
 * nothing is cached here. The per-library getters and the map and list getters share the
 * CLIENT_LIBS names and build keys of the form client_lib/<name>@<attribute>. String and Integer
 * values are null where the edition states nothing; the Boolean checks give false instead.
 */
package com.soldanor.jmx;

import com.soldanor.init.ConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The edition's limits as the edition (version) configuration states them, and the features and
 * client libraries the server configuration disables. Values are null wherever the configurations
 * do not state them.
 */
public class EditionDetails implements EditionDetailsMBean {

    /**
     * Client library names, in the order getClientLibs reports them and the loops below visit
     * them.
     */
    private static final List<String> CLIENT_LIBS = Arrays.asList("NodeJS", "Android", "iOS", "Flash", "Flex", "SilverLight", "JavaSE", "PCL", "Unity", "OSX", "tvOS", "watchOS", "BlackBerry", "JavaME", "Generic");

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static EditionDetails create() {
        return new EditionDetails();
    }

    private EditionDetails() {}

    private static String edition(String key) {
        return ConfigReader.getVersionConfig().get(key, null);
    }

    /**
     * With no '@' the whole key is read with an empty string as the second argument. Otherwise the
     * text before the first '@' and the text after it are the two arguments, so
     * "feature/tls@enabled" gives "feature/tls" and "enabled".
     */
    private static String server(String key) {
        int at = key.indexOf('@');
        return at < 0 ? ConfigReader.getString(key, "") : ConfigReader.getString(key.substring(0, at), key.substring(at + 1));
    }

    /**
     * A value that is not a decimal integer makes Integer.valueOf throw NumberFormatException,
     * which reaches the getter's caller.
     */
    private static Integer toInteger(String value) {
        return value != null ? Integer.valueOf(value) : null;
    }

    private static String maxVersion(String lib) {
        return edition("client_lib/" + lib + "@max_version");
    }

    /**
     * True only for "N", ignoring case; an empty, null or any other value counts as enabled.
     */
    private static Boolean libDisabled(String lib) {
        return "N".equalsIgnoreCase(server("client_lib/" + lib + "@enabled"));
    }

    public Integer getMaxUsersAllowed() { return toInteger(edition("max_users")); }
    public String getExpiryDate() { return edition("expiry_date"); }
    /**
     * The smaller stated value wins: limit 100 and conf 50 give 50, and limit 100 and conf 200
     * give 100. With no limit the result is conf, which is null if that is missing too; with no
     * conf it is the limit.
     */
    public Integer getMaxMsgRate() {
        Integer limit = toInteger(edition("max_message_rate"));
        Integer conf = toInteger(server("max_message_rate"));
        return limit == null || (conf != null && conf < limit) ? conf : limit;
    }
    /**
     * Equal values give false, and so does a missing side.
     */
    public Boolean isMaxMsgRateReducedByConf() {
        Integer limit = toInteger(edition("max_message_rate"));
        Integer conf = toInteger(server("max_message_rate"));
        return limit != null && conf != null && conf < limit;
    }
    public String getLicenseValidationType() { return edition("license_validation"); }

    /**
     * A new copy on each call, so a caller's changes never reach CLIENT_LIBS.
     */
    public List getClientLibs() { return new ArrayList<String>(CLIENT_LIBS); }

    /**
     * Only libraries whose edition states a max_version get an entry; the map is empty when none
     * does.
     */
    public Map getMaxVersionsAllowed() {
        Map<String, String> map = new HashMap<String, String>();
        for (String lib : CLIENT_LIBS) {
            if (maxVersion(lib) != null) {
                map.put(lib, maxVersion(lib));
            }
        }
        return map;
    }

    public Map getExtendedNames() {
        Map<String, String> map = new HashMap<String, String>();
        for (String lib : CLIENT_LIBS) {
            String name = edition("client_lib/" + lib + "@name");
            if (name != null) {
                map.put(lib, name);
            }
        }
        return map;
    }

    /**
     * Only client libraries are listed, in CLIENT_LIBS order; the feature flags further down are
     * not.
     */
    public List getFeaturesDisablebByConf() {
        List<String> list = new ArrayList<String>();
        for (String lib : CLIENT_LIBS) {
            if (libDisabled(lib)) {
                list.add(lib);
            }
        }
        return list;
    }

    public String getNodeJSMaxVersionAllowed() { return maxVersion("NodeJS"); }
    public String getAndroidMaxVersionAllowed() { return maxVersion("Android"); }
    public Boolean isAndroidDisabledByConf() { return libDisabled("Android"); }
    public String getiOSMaxVersionAllowed() { return maxVersion("iOS"); }
    public Boolean isiOSDisabledByConf() { return libDisabled("iOS"); }
    public String getFlashMaxVersionAllowed() { return maxVersion("Flash"); }
    public Boolean isFlashDisabledByConf() { return libDisabled("Flash"); }
    public String getFlexMaxVersionAllowed() { return maxVersion("Flex"); }
    public Boolean isFlexDisabledByConf() { return libDisabled("Flex"); }
    public String getSilverLightMaxVersionAllowed() { return maxVersion("SilverLight"); }
    public Boolean isSilverLightDisabledByConf() { return libDisabled("SilverLight"); }
    public String getJavaSEMaxVersionAllowed() { return maxVersion("JavaSE"); }
    public Boolean isJavaSEDisabledByConf() { return libDisabled("JavaSE"); }
    public String getPCLMaxVersionAllowed() { return maxVersion("PCL"); }
    public Boolean isPCLDisabledByConf() { return libDisabled("PCL"); }
    public String getUnityMaxVersionAllowed() { return maxVersion("Unity"); }
    public Boolean isUnityDisabledByConf() { return libDisabled("Unity"); }
    public String getOSXMaxVersionAllowed() { return maxVersion("OSX"); }
    public Boolean isOSXDisabledByConf() { return libDisabled("OSX"); }
    public String gettvOSMaxVersionAllowed() { return maxVersion("tvOS"); }
    public Boolean istvOSDisabledByConf() { return libDisabled("tvOS"); }
    public String getwatchOSMaxVersionAllowed() { return maxVersion("watchOS"); }
    public Boolean iswatchOSDisabledByConf() { return libDisabled("watchOS"); }
    public String getBlackBerryMaxVersionAllowed() { return maxVersion("BlackBerry"); }
    public Boolean isBBDisabledByConf() { return libDisabled("BlackBerry"); }
    public String getJavaMEMaxVersionAllowed() { return maxVersion("JavaME"); }
    public Boolean isJavaMEDisabledByConf() { return libDisabled("JavaME"); }
    public String getGenericMaxVersionAllowed() { return maxVersion("Generic"); }
    public Boolean isGenericDisabledByConf() { return libDisabled("Generic"); }
    public Boolean isMPNAllowed() { return "Y".equalsIgnoreCase(edition("feature/mpn")); }
    public Boolean isMPNDisabledByConf() { return "N".equalsIgnoreCase(server("feature/mpn@enabled")); }
    public Boolean isBandwidthControlAllowed() { return "Y".equalsIgnoreCase(edition("feature/bandwidth_control")); }
    public Boolean isBandwidthControlDisabledByConf() { return "N".equalsIgnoreCase(server("feature/bandwidth_control@enabled")); }
    public Boolean isTLSAllowed() { return "Y".equalsIgnoreCase(edition("feature/tls")); }
    public Boolean isTLSDisabledByConf() { return "N".equalsIgnoreCase(server("feature/tls@enabled")); }
    public Boolean isJMXAllowed() { return "Y".equalsIgnoreCase(edition("feature/jmx")); }
    public Boolean isJMXDisabledByConf() { return "N".equalsIgnoreCase(server("feature/jmx@enabled")); }
}
