/*
 * Posts error reports to receiveError.php, on the default host or on a given one. ErrorReportFile
 * sends a whole file, zipped, with its name as the Filename query parameter. ErrorReportBody sends
 * a plain-text JSON object describing content to store, marked with cmd=DebugInfo. Neither payload
 * parses a reply.
 */
package cmsp.arvixe.net;

import cmsp.arvixe.api.ApiPayload;
import cmsp.arvixe.api.PostRequest;
import cmsp.arvixe.api.ServerUrls;
import cmsp.sdk.util.Pair;
import cmsp.sdk.util2.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SendError API
 * 
 *
 */
public class ErrorReportRequest extends ApiRequest {



	public ErrorReportRequest(ApiPayload request) {
		super("receiveError.php", request);
	}

	public ErrorReportRequest(String host, ApiPayload request) {
		super(host, "receiveError.php", request);
	}

	/**
	 * Build through create; getBaseParams and readBytes both read file.
	 */
	public static class ErrorReportFile extends PostRequest {
		private File file;
		private Object tag;

		@Override
		public Object getBody() throws IOException {
			return readBytes();
		}

		@Override
		public List<Pair<String, String>> getBaseParams() {
			// Example: for a file named a.log the query gets the common params followed by
			// Filename=a.log.
			List<Pair<String, String>> list = ServerUrls.getCommonParams();
			list.add(new Pair("Filename", file.getName()));
			return list;
		}

		@Override
		public String getContentType() {
			return "application/x-zip-compressed";
		}

		public byte[] readBytes() throws IOException {
			return ZipUtils.zipFile(file);
		}

		public File getFile() {
			return file;
		}

		public static ErrorReportFile create(File file, Object tag) {
			ErrorReportFile body = new ErrorReportFile();
			body.file = file;
			body.tag = tag;
			return body;
		}

		// This post has no response
		@Override
		public void parseBody(byte[] body) {

		}
		@Override
		public List<Pair<String, String>> getExtraParams() {
			String tag = getClass().getSimpleName();
			List<Pair<String, String>> list = super.describeRequest();
			list.add(new Pair(tag + ".ResponseData", null));
			return list;
		}
	}

	/**
	 * Build through create, which fills every field that serializeJson writes.
	 */
	public static class ErrorReportBody extends PostRequest {
		private boolean append;
		private String content;
		private String fileName;
		private String subPath;
		private String firstInfo;

		@Override
		public Object getBody() throws JSONException {
			return serializeJson();
		}

		@Override
		public List<Pair<String, String>> getBaseParams() {
			List<Pair<String, String>> list = ServerUrls.getCommonParams();
			list.add(new Pair("cmd", "DebugInfo"));
			return list;
		}

		@Override
		public String getContentType() {
			return "text/plain";
		}

		/**
		 * JSONObject.put drops a key whose value is null, so only Append and Platform are sure to
		 * appear.
		 */
		public String serializeJson() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("Filename", fileName);
			obj.put("Content", content);
			obj.put("SubPath", subPath);
			obj.put("Append", append);
			obj.put("FirstInfo", firstInfo);
			obj.put("Platform", "Android");
			return obj.toString();
		}

		/**
		 * isAppend becomes the Append flag and firstInfo the FirstInfo field.
		 */
		public static ErrorReportBody create(String fileName, String content,String subPath,
									  boolean isAppend,String firstInfo) {
			ErrorReportBody body = new ErrorReportBody();
			body.fileName = fileName;
			body.content = content;
			body.subPath = subPath;
			body.append = isAppend;
			body.firstInfo = firstInfo;
			return body;
		}

		// This post has no response
		@Override
		public void parseBody(byte[] body) {

		}

		@Override
		public List<Pair<String, String>> getExtraParams() {
			return super.describeRequest();
		}
	}
}
