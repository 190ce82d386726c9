/*
 * Snapshot of an AbstractSubscription taken at construction. Its id, adapter set and data adapter
 * names, fields, notification format and trigger expression are held in public final fields, and
 * the subscription is not consulted again.
 */
package com.soldanor.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.soldanor.mpndb.transport.AbstractSubscription;

public class SubscriptionSpec {

    public final String subscriptionId;
    public final String adapterSetName;
    public final String dataAdapterName;
    public final List<String> fields;
    public final String notificationFormat;
    public final String triggerExpression;


    public SubscriptionSpec(AbstractSubscription subscription) {
        super();

        this.subscriptionId         = subscription.getSubscriptionId();
        this.adapterSetName         = subscription.getAdapterSetName();
        this.dataAdapterName        = subscription.getDataAdapterName();
        // The list is copied into a new ArrayList and then wrapped unmodifiable, so later changes
        // to the subscription's list do not show through and holders cannot alter it. A null from
        // getFields makes the ArrayList constructor throw NullPointerException.
        this.fields                 = Collections.unmodifiableList(new ArrayList<String>(subscription.getFields()));
        this.notificationFormat     = subscription.getNotificationFormat();
        this.triggerExpression      = subscription.getTriggerExpression();
    }

}
