package cmsp.sdk.util;

/**
 * Callback with no arguments and no result; subclasses supply run.
 */
public abstract class Action {

    /**
     * Performs this operation.
     */
    public abstract void run();
}
