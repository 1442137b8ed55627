package cmsp.obmevo.task;

import cmsp.sdk.util.BiCallback;

/**
 * A paged photo list task that holds one listener. Setting a new one replaces the old, and null is
 * accepted.
 */
public class GetAlbumsTask extends PagedPhotoListTask implements PhotoCallbackHolder, PagingParams {

   public GetAlbumsTask(int filterSettings, int limit, int offset, int modifiedOnly, int orderBy) {
      super(filterSettings, limit, offset, modifiedOnly, orderBy);
   }

   private BiCallback<PhotoCallbackHolder, ObjectRef> listener;

   @Override
   public BiCallback<PhotoCallbackHolder, ObjectRef> getListener() {
      return listener;
   }

   @Override
   public void setListener(BiCallback<PhotoCallbackHolder, ObjectRef> listener) {
      this.listener = listener;
   }
}
