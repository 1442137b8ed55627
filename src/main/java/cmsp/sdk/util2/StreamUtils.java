/*
 * Stream helpers used by FileUtils: reading a stream fully into bytes, copying a stream into a
 * file after creating its parent folders, and reading all lines from a reader into one string.
 */
package cmsp.sdk.util2;

import cmsp.sdk.exception.UnknownException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		while (true) {
			// Reads in 1,024-byte chunks until read returns -1. A read of 0 bytes just loops
			// again.
			int count = inputStream.read(buffer, 0, buffer.length);
			if (count < 0) {
				break;
			}
			byteArrayOutputStream.write(buffer, 0, count);
		}

		return byteArrayOutputStream.toByteArray();
	}

	public static void writeStreamToFile(InputStream in, String fullFileName) throws UnknownException, IOException
	{
		File file = new File(fullFileName);
		if (!file.exists() && file.getParent() != null)
		{
			FileUtils.makeDirs(file.getParent());
		}

		OutputStream out = new FileOutputStream(new File(fullFileName));
		try
		{
			// Guava copies without closing either stream. The caller keeps ownership of in, and
			// out is closed in the finally block.
			com.google.common.io.ByteStreams.copy(in, out);
			out.flush();
		}
		finally
		{
			out.close();
		}
	}

	public static String readText(BufferedReader br) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		String line;
		try
		{
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
				// Every line, including the last, gets the platform separator, so the text "a\nb"
				// reads back as "a\nb\n" on a device using "\n". The reader is closed even when
				// reading fails.
				sb.append(System.getProperty("line.separator"));
			}
		}
		finally
		{
			br.close();
		}
		return sb.toString();
	}
}
