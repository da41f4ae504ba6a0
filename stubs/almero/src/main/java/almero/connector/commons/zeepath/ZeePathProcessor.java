package almero.connector.commons.zeepath;

import java.util.function.Function;
import java.util.function.Supplier;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.source.ZeePath;

/**
 * Stand-in for the host SDK: parses a path into a reference and processes it; any failure of either step
 * is logged and gives the default result.
 */
public final class ZeePathProcessor<R, T> {
    private static final SimpleLogger log = SimpleLogger.of(ZeePathProcessor.class);

    private final String name;
    private final Function<ZeePath, R> parser;
    private final Function<R, T> processor;
    private final Supplier<T> defaultResult;

    private ZeePathProcessor(Builder<R, T> builder) {
        this.name = builder.name;
        this.parser = builder.parser;
        this.processor = builder.processor;
        this.defaultResult = builder.defaultResult;
    }

    public static <R, T> Builder<R, T> builder(String name) {
        return new Builder<>(name);
    }

    public T process(TracingContext ctx, ZeePath path) {
        try {
            return processor.apply(parser.apply(path));
        } catch (RuntimeException e) {
            log.entry(name + "_failed").context(ctx).with("path", path).error(e);
            return defaultResult.get();
        }
    }

    public static final class Builder<R, T> {
        private final String name;
        private Function<ZeePath, R> parser;
        private Function<R, T> processor;
        private Supplier<T> defaultResult;

        private Builder(String name) {
            this.name = name;
        }

        public Builder<R, T> parser(Function<ZeePath, R> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<R, T> processor(Function<R, T> processor) {
            this.processor = processor;
            return this;
        }

        public Builder<R, T> defaultResult(Supplier<T> defaultResult) {
            this.defaultResult = defaultResult;
            return this;
        }

        public ZeePathProcessor<R, T> build() {
            return new ZeePathProcessor<>(this);
        }
    }
}
