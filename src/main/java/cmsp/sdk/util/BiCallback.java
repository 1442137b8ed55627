/*
 * Callback whose subclasses receive two results at once through onResult.
 */
package cmsp.sdk.util;

public abstract class BiCallback<Arg0, Arg1> {
    public abstract void onResult(Arg0 arg0, Arg1 arg1);
}
