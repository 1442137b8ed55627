package cmsp.obmevo.task;

import cmsp.sdk.util.BiCallback;

/**
 * A paged album list task that holds one listener. Setting a new one replaces the old, and null is
 * accepted.
 */
public class GetAlbumsTask extends AlbumPageTask implements PhotoCallbackHolder, PagingParams {

   public GetAlbumsTask(int taskCode, int offset, int limit, int likeLimit, int commentLimit) {
      super(taskCode, offset, limit, likeLimit, commentLimit);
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
