package com.soldanor.mpn.platform;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.soldanor.init.ConfigReader;
import com.soldanor.mpndb.enums.PlatformType;

/**
 * Per platform: the address of its push service, the application ids it serves and the pattern
 * the trigger expressions of their subscriptions must match. read() takes them from the keys
 * mpn/apple/... and mpn/google/... of the configuration (service_url, app_ids as a comma separated
 * list, trigger_pattern).
 */
public class PlatformSettings {

    private final Map<PlatformType, String> serviceUrls = new EnumMap<PlatformType, String>(PlatformType.class);
    private final Map<PlatformType, Set<String>> applications =
        new EnumMap<PlatformType, Set<String>>(PlatformType.class);
    private final Map<PlatformType, Pattern> triggerPatterns = new EnumMap<PlatformType, Pattern>(PlatformType.class);

    public void set(PlatformType platform, String serviceUrl, Set<String> applicationIds, String triggerPattern) {
        serviceUrls.put(platform, serviceUrl);
        applications.put(platform, applicationIds);
        triggerPatterns.put(platform, Pattern.compile(triggerPattern == null ? ".*" : triggerPattern));
    }

    public static PlatformSettings read() {
        PlatformSettings settings = new PlatformSettings();
        for (PlatformType platform : PlatformType.values()) {
            String key = "mpn/" + platform.name().toLowerCase() + "/";
            String ids = ConfigReader.getString(key + "app_ids", "");
            settings.set(platform, ConfigReader.getString(key + "service_url", ""),
                ids == null ? Collections.<String>emptySet() : new HashSet<String>(Arrays.asList(ids.trim().split("\\s*,\\s*"))),
                ConfigReader.getString(key + "trigger_pattern", ""));
        }
        return settings;
    }

    /** The push service's address, or null when none is configured. */
    public String getServiceUrl(PlatformType platform) {
        return serviceUrls.get(platform);
    }

    public boolean isApplication(PlatformType platform, String applicationId) {
        Set<String> ids = applications.get(platform);
        return ids != null && ids.contains(applicationId);
    }

    public boolean isTriggerAllowed(PlatformType platform, String triggerExpression) {
        Pattern p = triggerPatterns.get(platform);
        return p != null && p.matcher(triggerExpression).matches();
    }
}
