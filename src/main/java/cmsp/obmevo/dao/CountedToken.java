/*
 * Pairs a token value with an integer count.
 */
package cmsp.obmevo.dao;

public class CountedToken extends Token {

	private int count;

	public int getCount() {
		return count;
	}

	public CountedToken(String value, int count) {
		super(value);
		this.count = count;
	}

}
