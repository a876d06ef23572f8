/*
 * Immutable configuration record made of an Interval, a list of Group entries, a Settings object
 * and a name, assembled through ConfigBuilder and turned into bytes by ConfigCodec.encode. The
 * builder starts with null interval and settings, an empty group list and an empty name, and
 * fields left unset keep those values. The built group list cannot be modified.
 */
package app.config;

import app.codec.ConfigCodec;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public final class Config {
    private static final Config DEFAULT = Config.builder().build();
    private final Interval interval;
    /**
     * Raw List filled only through addGroup, so it holds Group values in the order they were
     * added, duplicates included.
     */
    private final List groups;
    private final Settings settings;
    private final String name;

    Config(Interval interval, List groups, Settings settings, String name) {
        this.interval = interval;
        this.groups = groups;
        this.settings = settings;
        this.name = name;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    /**
     * Get name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get settings
     * @return settings
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Get groups
     * @return groups
     */
    public List getGroups() {
        return groups;
    }

    /**
     * Get interval
     * @return interval
     */
    public Interval getInterval() {
        return interval;
    }

    /**
     * Hands this instance to ConfigCodec.encode on each call.
     */
    public byte[] toBytes() {
        return ConfigCodec.encode(this);
    }

    public static final class ConfigBuilder {
        private Interval interval = null;
        private List groups = new ArrayList<>();
        private Settings settings = null;
        private String name = "";

        ConfigBuilder() {}

        public ConfigBuilder addGroup(Group value) {
            this.groups.add(value);
            return this;
        }

        public Config build() {
            // The unmodifiable list wraps a copy of the builder's list, so later addGroup
            // calls on this builder do not appear in configs built earlier.
            return new Config(interval, java.util.Collections.unmodifiableList(new ArrayList<>(groups)), settings, name);
        }

        public ConfigBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public ConfigBuilder setSettings(Settings settings) {
            this.settings = settings;
            return this;
        }

        public ConfigBuilder setInterval(Interval interval) {
            this.interval = interval;
            return this;
        }
    }
}
