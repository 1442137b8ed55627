/*
 * A paged photo task that passes a photo type on to its parent and holds one listener for its
 * results; setting a new listener replaces the old one, and null is accepted.
 */
package cmsp.obmevo.task;

import cmsp.sdk.util.BiCallback;

public class GetPhotosTask extends TypedPagedPhotoTask implements PhotoCallbackHolder, PagingParams {

   public GetPhotosTask(int taskCode, int offset, int limit, int likeLimit, int commentLimit, int photoType) {
      super(taskCode, offset, limit, likeLimit, commentLimit, photoType);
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
