/*
 * Declares the attributes JMX shows for EditionDetails. Under the standard MBean rule, JMX finds
 * this interface by its name, the class name followed by MBean, so the two names must change
 * together.
 */
package com.soldanor.jmx;

import java.util.List;
import java.util.Map;

/** Management interface of EditionDetails: the edition's limits and the features the configuration disables. */
public interface EditionDetailsMBean {

    /**
     * Aggregate values: the limits, the raw strings, and the list and map views over all client
     * libraries.
     */
    Integer getMaxUsersAllowed();
    String getExpiryDate();
    Integer getMaxMsgRate();
    Boolean isMaxMsgRateReducedByConf();
    String getLicenseValidationType();
    List getClientLibs();
    Map getMaxVersionsAllowed();
    Map getExtendedNames();
    List getFeaturesDisablebByConf();

    /**
     * One getter or pair of getters per client library, in CLIENT_LIBS order, with NodeJS having
     * only its max version. The last four pairs cover the edition's features.
     */
    String getNodeJSMaxVersionAllowed();
    String getAndroidMaxVersionAllowed();
    Boolean isAndroidDisabledByConf();
    String getiOSMaxVersionAllowed();
    Boolean isiOSDisabledByConf();
    String getFlashMaxVersionAllowed();
    Boolean isFlashDisabledByConf();
    String getFlexMaxVersionAllowed();
    Boolean isFlexDisabledByConf();
    String getSilverLightMaxVersionAllowed();
    Boolean isSilverLightDisabledByConf();
    String getJavaSEMaxVersionAllowed();
    Boolean isJavaSEDisabledByConf();
    String getPCLMaxVersionAllowed();
    Boolean isPCLDisabledByConf();
    String getUnityMaxVersionAllowed();
    Boolean isUnityDisabledByConf();
    String getOSXMaxVersionAllowed();
    Boolean isOSXDisabledByConf();
    String gettvOSMaxVersionAllowed();
    Boolean istvOSDisabledByConf();
    String getwatchOSMaxVersionAllowed();
    Boolean iswatchOSDisabledByConf();
    String getBlackBerryMaxVersionAllowed();
    Boolean isBBDisabledByConf();
    String getJavaMEMaxVersionAllowed();
    Boolean isJavaMEDisabledByConf();
    String getGenericMaxVersionAllowed();
    Boolean isGenericDisabledByConf();
    Boolean isMPNAllowed();
    Boolean isMPNDisabledByConf();
    Boolean isBandwidthControlAllowed();
    Boolean isBandwidthControlDisabledByConf();
    Boolean isTLSAllowed();
    Boolean isTLSDisabledByConf();
    Boolean isJMXAllowed();
    Boolean isJMXDisabledByConf();
}
