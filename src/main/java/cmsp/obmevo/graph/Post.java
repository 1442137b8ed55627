/*
 * Read-only view of a post's text, image, and like and comment totals.
 */
package cmsp.obmevo.graph;

public interface Post {
	public String getMessage();
	public Image getAttachment();
	public int getLikeCount();
	public int getCommentCount();
}
