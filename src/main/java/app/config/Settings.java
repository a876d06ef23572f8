/*
 * Immutable holder for a single Bounds, built through SettingsBuilder and held by Config.
 */
package app.config;

@SuppressWarnings("ALL")
public final class Settings {
    private static final Settings DEFAULT = Settings.builder().build();
    private final Bounds bounds;

    Settings(Bounds bounds) {
        this.bounds = bounds;
    }

    public static SettingsBuilder builder() {
        return new SettingsBuilder();
    }

    /**
     * Get bounds
     * @return bounds
     */
    public Bounds getBounds() {
        return bounds;
    }

    public static final class SettingsBuilder {
        /**
         * Stays null unless setBounds is called, so getBounds can return null.
         */
        private Bounds bounds = null;

        SettingsBuilder() {}

        public Settings build() {
            return new Settings(bounds);
        }

        public SettingsBuilder setBounds(Bounds bounds) {
            this.bounds = bounds;
            return this;
        }
    }
}
