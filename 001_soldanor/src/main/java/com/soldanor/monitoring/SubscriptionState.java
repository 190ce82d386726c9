package com.soldanor.monitoring;

import com.soldanor.interfaces.metadata.MetadataProvider;

import java.io.File;
import java.util.Map;

/**
 * Metadata adapter of the monitoring adapter set, paired with {@link ItemSubscriptionProvider}:
 * it takes no parameters and puts no limits of its own on the monitoring items.
 */
public final class SubscriptionState implements MetadataProvider {

    @Override
    public void init(Map params, File configDir) {
    }
}
