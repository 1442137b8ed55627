/*
 * Wraps a single string value; CountedToken adds a count to it.
 */
package cmsp.obmevo.dao;

public class Token {

	private String value;

	public String getValue() {
		return value;
	}

	public Token(String value) {
		this.value = value;
	}

}
