/*
 * Function whose subclasses turn one TArg value into a TResult.
 */
package cmsp.sdk.util;

public abstract class Function<TArg, TResult> {
    public abstract TResult apply(TArg arg);
}
