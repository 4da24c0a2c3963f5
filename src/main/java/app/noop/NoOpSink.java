package app.noop;

/**
 * Accepts any object and does nothing with it.
 */
public class NoOpSink {

    /**
     * Null is accepted too; the call never throws or changes state.
     */
    public static void consume(Object o) {}
}
