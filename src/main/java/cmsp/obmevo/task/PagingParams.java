/*
 * Exposes a task's offset, limit and type as plain ints.
 */
package cmsp.obmevo.task;

public interface PagingParams {
    int getOffset();
    int getLimit();
    int getType();
}
