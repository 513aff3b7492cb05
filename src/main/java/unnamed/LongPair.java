/*
 * Immutable pair of two longs, built directly or through a mutable Builder whose fields start at
 * 0.
 */
package unnamed;

public final class LongPair {
    /**
     * Built from the Builder defaults, so both first and second are 0.
     */
    public static final LongPair EMPTY = new Builder().build();
    public final long first;
    public final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public static Builder builder() {
        return new Builder();
    }

    @FieldTag(tag = 1)
    public long getFirst() {
        return this.first;
    }

    @FieldTag(tag = 2)
    public long getSecond() {
        return this.second;
    }

    public static final class Builder {
        public long first = 0;
        public long second = 0;

        /**
         * Each call returns a new LongPair from the current field values, so one Builder can
         * produce several pairs.
         */
        public LongPair build() {
            return new LongPair(first, second);
        }

        public Builder setFirst(long value) {
            this.first = value;
            return this;
        }

        public Builder setSecond(long value) {
            this.second = value;
            return this;
        }
    }
}
