package cmsp.obmevo.task;

import cmsp.sdk.util.BiCallback;

/**
 * The typed counterpart with mediaType. It holds one listener, and getListener returns null until
 * setListener is called.
 */
public class ObservableItem6 extends TypedPagedPhotoTask implements HavingListener, Switchable {

   public ObservableItem6(int filterSettings, int limit, int offset, int modifiedOnly, int mediaType, int orderBy) {
      super(filterSettings, limit, offset, modifiedOnly, mediaType, orderBy);
   }

   private BiCallback<HavingListener, ObjectRef> listener;

   @Override
   public BiCallback<HavingListener, ObjectRef> getListener() {
      return listener;
   }

   @Override
   public void setListener(BiCallback<HavingListener, ObjectRef> listener) {
      this.listener = listener;
   }
}
