/*
 * Gives a task a listener that list parsers notify with each item's ObjectRef.
 */
package cmsp.obmevo.task;

import cmsp.sdk.util.BiCallback;

public interface PhotoCallbackHolder {
    void setListener(BiCallback<PhotoCallbackHolder, ObjectRef> listener);
    BiCallback<PhotoCallbackHolder, ObjectRef> getListener();
}
