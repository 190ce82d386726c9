package com.soldanor.util;

import java.util.Set;

/**
 * What a user or a transport may use, by name: the names granted, the names that are subject to a
 * grant (only a granted one may be used) and the groups shut out.
 */
public class Privileges {
    private final Set<String> allowed;
    private final Set<String> restricted;
    private final Set<String> excluded;

    public Privileges(Set<String> allowed, Set<String> restricted, Set<String> excluded) {
        this.allowed = allowed;
        this.restricted = restricted;
        this.excluded = excluded;
    }

    public boolean allows(String name) {
        return allowed.contains(name);
    }

    public boolean restricts(String name) {
        return restricted.contains(name);
    }

    public boolean excludes(String group) {
        return excluded.contains(group);
    }
}
