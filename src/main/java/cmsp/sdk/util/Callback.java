/*
 * Callback whose subclasses receive a single result through onResult.
 */
package cmsp.sdk.util;

public abstract class Callback<Arg> {
    public abstract void onResult(Arg arg);
}
