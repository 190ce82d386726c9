package com.soldanor.session;

import com.soldanor.subscription.SubscriptionRequest;
import com.soldanor.table.internal.Diagnostics;
import com.soldanor.util.SafeString;

import java.security.Principal;

/** The client a request came from, as the checks of its subscriptions see it: its user, adapter set and metadata adapter. */
public class RequestOrigin implements SubscriptionRequest {
    private final Principal owner;
    private final String adapterSet;
    private final Diagnostics metadata;
    private final boolean rawAllowed;

    public RequestOrigin(Principal owner, String adapterSet, Diagnostics metadata, boolean rawAllowed) {
        this.owner = owner;
        this.adapterSet = adapterSet;
        this.metadata = metadata;
        this.rawAllowed = rawAllowed;
    }

    public Principal getOwner() {
        return owner;
    }

    @Override
    public SafeString getUser() {
        return SafeString.of(owner.getName());
    }

    @Override
    public String getKey() {
        return adapterSet;
    }

    @Override
    public Diagnostics getMetadata() {
        return metadata;
    }

    @Override
    public boolean isRawAllowed() {
        return rawAllowed;
    }

    /** The client's requests name their session, not the client: none here. */
    @Override
    public String getSessionId() {
        return null;
    }
}
