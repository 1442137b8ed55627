/*
 * Read access to an item's comment, created and updated times.
 */
package cmsp.obmevo.dao;

public interface ItemTimes {

  long commentTime();

  long createdTime();

  long updatedTime();

}
