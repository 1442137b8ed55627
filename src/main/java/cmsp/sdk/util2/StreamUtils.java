package cmsp.sdk.util2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	/**
	 * Reads to end of stream in 1 KB chunks. It never closes the stream, so closing stays with the
	 * caller.
	 */
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		while (true) {
			int count = inputStream.read(buffer, 0, buffer.length);
			if (count < 0) {
				break;
			}
			byteArrayOutputStream.write(buffer, 0, count);
		}

		return byteArrayOutputStream.toByteArray();
	}
}
