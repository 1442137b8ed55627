package cmsp.obmevo.task;

import cmsp.sdk.util.BiCallback;

/**
 * A paged photo list task that holds one listener. Setting a new one replaces the old, and null is
 * accepted.
 */
public class ObservableItem5 extends PagedPhotoListTask implements HavingListener, Switchable {

   public ObservableItem5(int filterSettings, int limit, int offset, int modifiedOnly, int orderBy) {
      super(filterSettings, limit, offset, modifiedOnly, orderBy);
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
