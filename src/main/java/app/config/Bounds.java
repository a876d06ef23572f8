/*
 * Immutable pair of long values, start and end, made only through BoundsBuilder because the
 * constructor is package-private; both are 0 unless the builder setters are called.
 */
package app.config;

@SuppressWarnings("ALL")
public final class Bounds {
    private static final Bounds DEFAULT = Bounds.builder().build();
    private final long start;
    private final long end;

    Bounds(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static BoundsBuilder builder() {
        return new BoundsBuilder();
    }

    /**
     * Get start
     * @return start
     */
    public long getStart() {
        return start;
    }

    /**
     * Get end
     * @return end
     */
    public long getEnd() {
        return end;
    }

    public static final class BoundsBuilder {
        private long start = 0L;
        private long end = 0L;

        BoundsBuilder() {}

        /**
         * Each build call returns a new Bounds from the builder's current values, so one builder
         * can make several instances.
         */
        public Bounds build() {
            return new Bounds(start, end);
        }

        public BoundsBuilder setStart(long start) {
            this.start = start;
            return this;
        }

        public BoundsBuilder setEnd(long end) {
            this.end = end;
            return this;
        }
    }
}
