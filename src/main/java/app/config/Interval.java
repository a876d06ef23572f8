/*
 * Immutable start and end pair of long values, built through IntervalBuilder with both set to 0 by
 * default; it has the same shape as Bounds and is held by Config.
 */
package app.config;

@SuppressWarnings("ALL")
public final class Interval {
    private static final Interval DEFAULT = Interval.builder().build();
    private final long start;
    private final long end;

    Interval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static IntervalBuilder builder() {
        return new IntervalBuilder();
    }

    /**
     * Get end
     * @return end
     */
    public long getEnd() {
        return end;
    }

    /**
     * Get start
     * @return start
     */
    public long getStart() {
        return start;
    }

    public static final class IntervalBuilder {
        private long start = 0L;
        private long end = 0L;

        IntervalBuilder() {}

        /**
         * build accepts any pair, including an end below the start, because no order between the
         * two is checked.
         */
        public Interval build() {
            return new Interval(start, end);
        }

        public IntervalBuilder setEnd(long end) {
            this.end = end;
            return this;
        }

        public IntervalBuilder setStart(long start) {
            this.start = start;
            return this;
        }
    }
}
