/*
 * Downloads one URL into a file on AsyncTask's background thread and creates the file's parent
 * folders first. The number of bytes copied so far is passed to an optional progress listener.
 * doInBackground catches any failure into error. onPostExecute then runs notifyResult on the main
 * thread, which calls the error listener or, if there was no error, the success listener with the
 * save path. describe lists the URL, path and reported length for error reports.
 */
package cmsp.sdk.download;

import cmsp.sdk.exception.UnknownException;
import cmsp.sdk.util.BiCallback;
import cmsp.sdk.util.PathUtils;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends BaseTask {
	
	public String getSavePath() {
		return savePath;
	}

	private String url;
	private String savePath;
	/**
	 * Set from the response header; URLConnection gives -1 when the server sends no length.
	 */
	private int contentLength = 0;
	public int getContentLength() {
		return contentLength;
	}

	protected BiCallback<DownloadTask, Object> successListener = null;
	private BiCallback<DownloadTask, Integer> progressListener = null;
	
	public DownloadTask(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}
	
	/**
	 * Returns this so the two listener setters can be chained after the constructor.
	 */
	public DownloadTask setSuccessListener(BiCallback<DownloadTask, Object> successListener) {
		this.successListener = successListener;
		return this;
	}

	protected BiCallback<DownloadTask, Exception> errorListener = null;
	
	public DownloadTask setErrorListener(BiCallback<DownloadTask, Exception> errorListener) {
		this.errorListener = errorListener;
		return this;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			// Any exception is kept in error rather than thrown, so the main thread can report it
			// from notifyResult.
			downloadFile(url);
		} catch(Exception ex) {
			error = ex;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressListener != null)
		{
			// The value is the running byte total, not a percentage.
			progressListener.onResult(this, progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		notifyResult(result);
	}

	protected void notifyResult(Void result) {
		// An error suppresses the success listener even when a file was partly written.
		if (error != null) //Error
		{
			if (errorListener != null)
				errorListener.onResult(this, error);
		}
		else if (successListener != null) //Success
		{
			successListener.onResult(this, savePath);
		}
	}
	
	private void downloadFile(String url) throws UnknownException, IOException {

		PathUtils path = new PathUtils(savePath);
		// Parent folders are made only when missing, so the FileOutputStream below can create the
		// file.
		if (!new File(path.getParent()).exists())
		{
			FileUtils.makeDirs(path.getParent());
		}
		
		int count;
		URL address = new URL(url);
		URLConnection connection = address.openConnection();
		connection.connect();
		contentLength = connection.getContentLength();
		// openStream opens its own connection, separate from the one above that was used only for
		// the length.
		// Both streams are closed also when a read or write fails.
		try (InputStream input = new BufferedInputStream(address.openStream(), 8192);
				OutputStream output = new FileOutputStream(savePath)) {

			byte data[] = new byte[1024];
			long total = 0;

			while ((count = input.read(data)) != -1) {
				total += count;
				// Progress is cumulative: with full 1024-byte reads it goes 1024, 2048, 3072, and
				// it is published before each chunk is written.
				publishProgress((int)total);
				output.write(data, 0, count);
			}

			output.flush();
		}
	}

	@Override
	public List<Pair<String, String>> describe() {
		
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		
		String prefix = getClass().getSimpleName() + ".";
		
		list.add(new Pair<String, String>(prefix + "url", url));
		list.add(new Pair<String, String>(prefix + "save_fullname", savePath));
		list.add(new Pair<String, String>(prefix + "lenght_of_file", contentLength + ""));
		
		return list;
	}
}
