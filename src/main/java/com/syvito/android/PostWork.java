package com.syvito.android;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One posting job of a social media service. The share screen runs post() on a background thread
 * and shows toString() as the progress text while it runs.
 */
public abstract class PostWork {

	private String progressText;

	public PostWork(String progressText) {
		this.progressText = progressText;
	}

	/** runs on a background thread */
	public abstract void post(PostItem item);

	@Override
	public String toString() {
		return progressText;
	}

	/**
	 * POSTs the fields and the files as multipart/form-data, each file under fileField. Returns
	 * the response body, or null on an I/O error.
	 */
	protected static String postMultipart(String url, Map<String, String> fields, String fileField, List<String> paths) {
		// The boundary separates the parts, so it must not occur in any field value or file
		// content.
		String boundary = "----syvito" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			for (Map.Entry<String, String> field : fields.entrySet()) {
				out.writeBytes("--" + boundary + "\r\n");
				// writeBytes keeps only the low byte of each char, so names need to be ASCII.
				// Values go out as UTF-8 instead.
				out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
				out.write(StringHelper.unnulled(field.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			if (paths != null) {
				for (String path : paths) {
					File file = new File(path);
					out.writeBytes("--" + boundary + "\r\n");
					out.writeBytes("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n");
					// Every file is labelled image/jpeg, whatever its content.
					out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.writeBytes("\r\n");
				}
			}
			// The closing boundary ends in "--", which marks the end of the body.
			out.writeBytes("--" + boundary + "--\r\n");
			out.close();
			// Reading the response sends the request. An HTTP error status makes getInputStream
			// throw, so it returns null like an I/O error.
			String response = StringHelper.convertToString(connection.getInputStream());
			LogHelper.debug(true, PostWork.class, "postMultipart", "url=", url, "code=", connection.getResponseCode());
			return response;
		} catch (IOException ex) {
			LogHelper.error(true, PostWork.class, "postMultipart", "url=", url, ex);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
