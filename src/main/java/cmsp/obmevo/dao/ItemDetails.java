/*
 * Read access to an item's like and comment counts and its three times.
 */
package cmsp.obmevo.dao;

public interface ItemDetails {

  int likeCount();

  int commentCount();

  long commentTime();

  long createdTime();

  long updatedTime();

}
