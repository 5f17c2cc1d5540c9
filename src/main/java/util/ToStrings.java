package util;

/**
 * Builds "ClassName{name=value, ...}" texts.
 */
public final class ToStrings {
    private ToStrings() {
    }

    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(self.getClass().getSimpleName());
    }

    public static final class ToStringHelper {
        private final StringBuilder builder;
        private boolean empty = true;

        ToStringHelper(String className) {
            builder = new StringBuilder(className).append('{');
        }

        public ToStringHelper add(String name, Object value) {
            if (!empty) {
                builder.append(", ");
            }
            empty = false;
            builder.append(name).append('=').append(value);
            return this;
        }

        public ToStringHelper addValue(Object value, String name) {
            return add(name, value);
        }

        public ToStringHelper addBoolean(String name, boolean value) {
            return add(name, String.valueOf(value));
        }

        @Override
        public String toString() {
            return builder.toString() + '}';
        }
    }
}
