package cmsp.sdk.util2;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HashUtils {
	/**
	 * Lower-case hex digest of the UTF-8 bytes of value with the named algorithm, e.g. "SHA-256".
	 * Returns null for a null value or an unknown algorithm.
	 */
	public static String hash(String value, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
