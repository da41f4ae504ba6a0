package almero.connector.commons.log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Stand-in for the host SDK: structured log entries, written to standard error as one line each. Debug
 * entries are written only when the system property "almero.log.debug" is true.
 */
public final class SimpleLogger {
    private final String name;

    private SimpleLogger(String name) {
        this.name = name;
    }

    public static SimpleLogger of(Class<?> type) {
        return new SimpleLogger(type.getSimpleName());
    }

    public Entry entry(String event) {
        return new Entry(event);
    }

    public final class Entry {
        private final String event;
        private final Map<String, Object> values = new LinkedHashMap<>();
        private TracingContext context;
        private String body;
        private int quietness;

        private Entry(String event) {
            this.event = event;
        }

        public Entry context(TracingContext context) {
            this.context = context;
            return this;
        }

        public Entry with(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Entry more(Map<String, ?> more) {
            values.putAll(more);
            return this;
        }

        public Entry body(String body) {
            this.body = body;
            return this;
        }

        /** Writes this entry one level lower. */
        public Entry quiet() {
            quietness = 1;
            return this;
        }

        /** Writes this entry as a debug entry. */
        public Entry veryQuiet() {
            quietness = 3;
            return this;
        }

        public void debug() {
            write(0, null);
        }

        public void info() {
            write(1, null);
        }

        public void warn() {
            write(2, null);
        }

        public void warn(Throwable error) {
            write(2, error);
        }

        public void error() {
            write(3, null);
        }

        public void error(Throwable error) {
            write(3, error);
        }

        /** Logs the entry as an error and returns the exception, made from its message, to throw. */
        public <T extends Throwable> T exception(Function<String, T> exception) {
            error();
            return exception.apply(message());
        }

        /** Logs the entry and its cause as an error and returns the exception to throw. */
        public <T extends Throwable> T exception(Throwable cause, BiFunction<String, Throwable, T> exception) {
            error(cause);
            return exception.apply(message(), cause);
        }

        private String message() {
            return values.isEmpty() ? event : event + " " + values;
        }

        private void write(int level, Throwable error) {
            int effective = Math.max(0, level - quietness);
            if (effective == 0 && !Boolean.getBoolean("almero.log.debug")) {
                return;
            }
            System.err.println(new String[] {"DEBUG", "INFO", "WARN", "ERROR"}[effective] + " " + name + " " + message()
                    + (context != null ? " " + context : "") + (body != null ? " " + body : "")
                    + (error != null ? " : " + error : ""));
        }
    }
}
