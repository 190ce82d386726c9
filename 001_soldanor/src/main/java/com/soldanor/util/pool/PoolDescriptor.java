package com.soldanor.util.pool;

import java.util.Map;

/**
 * Names a thread pool and the group it belongs to. A plain descriptor stands for tasks run on
 * other pools of its group (not shared); a ThreadPool is one pool of its own, shared by all its tasks.
 */
public class PoolDescriptor {

    /** The settings of a pool: the group of pools it belongs to. */
    public static final class Settings {
        public final String group;

        Settings(String group) {
            this.group = group;
        }
    }

    private final String name;
    private final PoolType type;
    private final Settings settings;

    PoolDescriptor(PoolDescriptor descriptor) {
        this(descriptor.name, descriptor.type, descriptor.settings);
    }

    private PoolDescriptor(String name, PoolType type, Settings settings) {
        this.name = name;
        this.type = type;
        this.settings = settings;
    }

    /** The group is the one the settings give for the type (pools/TYPE/group), else the name. */
    public static PoolDescriptor define(String name, PoolType type, Map<String, String> settings) {
        String group = settings == null ? null : settings.get(type.key());
        return new PoolDescriptor(name, type, new Settings(group != null ? group : name));
    }

    public String getName() {
        return name;
    }

    public Settings getSettings() {
        return settings;
    }

    public boolean isShared() {
        return false;
    }

    /** The pool all the tasks run on, or null when they run on the pools of the group. */
    public ThreadPool getSharedPool() {
        return null;
    }
}
