/*
 * An item's like and comment counts, plus read and write access to its comment time.
 */
package cmsp.obmevo.dao;

public interface ItemStats {

  int likeCount();

  int commentCount();

  void setCommentTime(long commentTime);

  long commentTime();

}
